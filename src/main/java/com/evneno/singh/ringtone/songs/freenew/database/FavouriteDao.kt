/*
 * Keeps favourite ringtone ids in the favourite table, with calls to add, test, remove and list
 * them.
 */
package com.evneno.singh.ringtone.songs.freenew.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evneno.singh.ringtone.songs.freenew.model.FavouriteVo

@Dao
interface FavouriteDao {

    /**
     * REPLACE makes adding an id that is already stored harmless.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fav: FavouriteVo)

    /**
     * Returns the id when present, else null; it is not suspend, so it must be called off the main
     * thread, since the database builder does not allow main-thread queries.
     */
    @Query("Select id from favourite where id=:favid ")
    fun isFav(favid: String): String?

    @Delete
    suspend fun delete(fav: FavouriteVo)

    @Query("SELECT * FROM favourite")
    suspend fun getAll(): List<FavouriteVo>


}
