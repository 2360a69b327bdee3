/*
 * Row of the favourite table: only a ringtone id, which is its primary key.
 */
package com.evneno.singh.ringtone.songs.freenew.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favourite")
class FavouriteVo(
        @PrimaryKey
        @ColumnInfo(name = "id")
        var id: String = "")
