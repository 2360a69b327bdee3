/*
 * Reads and writes cached ringtone rows. getSendRingData returns only rows with at least one a_
 * column equal to 1, projected into SendDataVo, so the columns it selects must keep matching that
 * class's properties.
 */
package com.evneno.singh.ringtone.songs.freenew.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.evneno.singh.ringtone.songs.freenew.model.SendDataVo

@Dao
interface RingDao {


    /**
     * A row with the same id is replaced whole, so its a_ columns take the values of the incoming
     * object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(songs: List<Datum>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(song: Datum)

    @Delete
    suspend fun delete(song: Datum)

    @Query("SELECT * FROM ringtones")
    suspend fun getAll(): List<Datum>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM ringtones WHERE id = :id")
    suspend fun getRing(id: String): Datum?

    @Query("SELECT id,a_download,a_favourite,a_view,a_fullview,a_settone,a_notification,a_alarm,a_share FROM ringtones where a_download = 1 or a_favourite=1 or a_view=1 or a_fullview=1 or a_settone=1 or a_notification=1 or a_alarm=1 or a_share=1")
    suspend fun getSendRingData(): List<SendDataVo>
}
