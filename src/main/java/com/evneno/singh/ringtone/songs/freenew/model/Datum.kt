/*
 * One ringtone, parsed by Gson from the data list of a RingDataVo and stored as a row of the
 * ringtones table keyed by id. Each field's JSON key and column name are the same string.
 */
package com.evneno.singh.ringtone.songs.freenew.model

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets RingDataVo write Datum objects into a Parcel through writeList.
 */
@Entity(tableName = "ringtones")
class Datum : Serializable {

    /**
     * The a_ columns are Int flags; RingDao.getSendRingData selects a row when any of them equals
     * 1, and insertAll or update overwrite them with whatever the object holds.
     */
    @ColumnInfo(name = "a_alarm")
    @SerializedName("a_alarm")
    var a_alarm: Int = 0

    @ColumnInfo(name = "a_download")
    @SerializedName("a_download")
    var a_download: Int = 0

    @ColumnInfo(name = "a_favourite")
    @SerializedName("a_favourite")
    var a_favourite: Int = 0

    @ColumnInfo(name = "a_fullview")
    @SerializedName("a_fullview")
    var a_fullview: Int = 0

    @ColumnInfo(name = "a_notification")
    @SerializedName("a_notification")
    var a_notification: Int = 0

    @ColumnInfo(name = "a_settone")
    @SerializedName("a_settone")
    var a_settone: Int = 0

    @ColumnInfo(name = "a_share")
    @SerializedName("a_share")
    var a_share: Int = 0

    @ColumnInfo(name = "a_view")
    @SerializedName("a_view")
    var a_view: Int = 0

    @ColumnInfo(name = "download")
    @SerializedName("download")
    var download: String? = null


    @ColumnInfo(name = "duration")
    @SerializedName("duration")
    var duration: Int = 0

    @ColumnInfo(name = "favourite")
    @SerializedName("favourite")
    var favourite: String? = null

    @ColumnInfo(name = "imageurl")
    @SerializedName("imageurl")
    var imageurl: String? = null

    @ColumnInfo(name = "name")
    @SerializedName("name")
    var name: String? = null

    @ColumnInfo(name = "ringurl")
    @SerializedName("ringurl")
    var ringurl: String? = null

    @ColumnInfo(name = "sequence")
    @SerializedName("sequence")
    var sequence: String? = null

    /**
     * Primary key; a record arriving without an id keeps the empty default, so two such records
     * overwrite each other on insertAll.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    @SerializedName("id")
    var id: String = ""

}
