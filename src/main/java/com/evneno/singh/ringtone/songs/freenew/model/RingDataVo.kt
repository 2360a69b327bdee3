/*
 * Gson target for getSongData, holding a status code, a message and the Datum list, which can also
 * travel in a Parcel.
 */
package com.evneno.singh.ringtone.songs.freenew.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RingDataVo private constructor(parcel: Parcel) : Parcelable {

    @Expose
    @SerializedName("data")
    var data: ArrayList<Datum> = ArrayList()


    @Expose
    @SerializedName("statuscode")
    var statuscode: Int = 0


    @Expose
    @SerializedName("message")
    var message: String? = null


    /**
     * The write order statuscode, message, data must match the read order in init.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statuscode)
        dest.writeValue(message)
        dest.writeList(data)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only CREATOR calls the private constructor.
     */
    companion object CREATOR : Parcelable.Creator<RingDataVo> {
        override fun createFromParcel(parcel: Parcel): RingDataVo {
            return RingDataVo(parcel)
        }

        override fun newArray(size: Int): Array<RingDataVo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Runs after the property initializers above it, so readList appends into the fresh empty
     * list; a null message written by writeValue reads back as null.
     */
    init {
        statuscode = parcel.readValue(Int::class.java.classLoader) as Int
        message = parcel.readValue(String::class.java.classLoader) as String?
        parcel.readList(data, Datum::class.java.classLoader)
    }
}
