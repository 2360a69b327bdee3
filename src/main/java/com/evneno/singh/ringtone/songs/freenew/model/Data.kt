/*
 * One image entry in an ImgDataVO response; each field defaults to an empty string when its JSON
 * key is absent.
 */
package com.evneno.singh.ringtone.songs.freenew.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("imageurl")
        val imageurl: String = "",
        @SerializedName("sequence")
        val sequence: String = ""
) : Serializable
