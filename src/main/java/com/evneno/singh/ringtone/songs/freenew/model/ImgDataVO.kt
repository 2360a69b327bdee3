/*
 * Gson target for getImgData: a status code, a message and the list of image entries, each with an
 * empty default.
 */
package com.evneno.singh.ringtone.songs.freenew.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImgDataVO(
        @SerializedName("data")
        val `data`: List<Data> = listOf(),

        @SerializedName("message")
        val message: String = "",

        @SerializedName("statuscode")
        val statuscode: Int = 0
) : Serializable
