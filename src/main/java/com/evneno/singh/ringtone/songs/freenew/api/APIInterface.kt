/*
 * Declares the Retrofit calls: two form-encoded POSTs to an endpoint named on each call, decoded
 * by Gson into RingDataVo or ImgDataVO, and a GET that returns a file's raw bytes.
 */
package com.evneno.singh.ringtone.songs.freenew.api

import com.evneno.singh.ringtone.songs.freenew.model.ImgDataVO
import com.evneno.singh.ringtone.songs.freenew.model.RingDataVo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface APIInterface {

    /**
     * With encoded set to false, Retrofit URL-encodes each map key and value as a form field; a
     * relative apiname resolves against the client's base URL.
     */
    @FormUrlEncoded
    @POST
    fun getSongData(
        @HeaderMap headers: Map<String, String>,
        @Url apiname: String,
        @FieldMap(encoded =false)  paramMap:Map<String,@JvmSuppressWildcards Any?>
    ): Call<RingDataVo>
    @FormUrlEncoded
    @POST
    fun getImgData(
        @HeaderMap headers: Map<String, String>,
        @Url apiname: String,
        @FieldMap(encoded =false)  paramMap:Map<String,@JvmSuppressWildcards Any?>
    ): Call<ImgDataVO>

    @GET
    @Headers("Accept-Encoding: *", "Content-Type: audio/mpeg")
    fun filedownload(

        @Url fileUrl: String?
    ): Call<ResponseBody>

}
