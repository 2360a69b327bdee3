/*
 * Wraps the ring and favourite DAOs of AppDatabase's shared instance. The query helpers are
 * suspend functions and run inside the caller's coroutine. The flag setters and the favourite
 * toggle work differently: they change the given Datum in memory, then write it on IO within the
 * activity's lifecycleScope and call back into RingToneActivity. The a_ flags set here are what
 * getSendData later returns for upload.
 */
package com.evneno.singh.ringtone.songs.freenew.database

import androidx.lifecycle.lifecycleScope
import com.evneno.singh.ringtone.songs.freenew.activity.RingToneActivity
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.evneno.singh.ringtone.songs.freenew.model.FavouriteVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's one door to Room. The list calls suspend and run from coroutines on Dispatchers.IO;
 * RingToneActivity's calls come from the main thread, so each does its database work on IO and
 * then refreshes the player through the activity's own methods.
 */
object DBOperation {

    /**
     * getDatabase() is forced with !!, so the database must exist before any call here.
     */
    private fun ringDao() = AppDatabase.getDatabase()!!.ringDao()

    private fun favDao() = AppDatabase.getDatabase()!!.favDao()

    suspend fun saveRings(list: List<Datum>) = ringDao().insertAll(list)

    /**
     * The DAO result is copied into a new ArrayList, so callers get a list they can change.
     */
    suspend fun getRings() = ArrayList(ringDao().getAll())

    /**
     * The favourite table holds only ids; the rows come from the ringtones table.
     */
    suspend fun getFavourites() = ArrayList(favDao().getAll().mapNotNull { ringDao().getRing(it.id) })

    suspend fun getSendData() = ringDao().getSendRingData()

    fun addViewCount(activity: RingToneActivity, song: Datum) = setFlag(activity, song) { a_view = 1 }

    fun addFullViewCount(activity: RingToneActivity, song: Datum) = setFlag(activity, song) { a_fullview = 1 }

    fun addDownloadCount(activity: RingToneActivity, song: Datum) =
        setFlag(activity, song, { activity.setDownloadTextCount() }) { a_download = 1 }

    fun addSetToneCount(activity: RingToneActivity, song: Datum) = setFlag(activity, song) { a_settone = 1 }

    fun addAlarmCount(activity: RingToneActivity, song: Datum) = setFlag(activity, song) { a_alarm = 1 }

    fun addNotificationCount(activity: RingToneActivity, song: Datum) =
        setFlag(activity, song) { a_notification = 1 }

    fun addShareCount(activity: RingToneActivity, song: Datum) = setFlag(activity, song) { a_share = 1 }

    /**
     * song.flag() runs on the caller's thread before the launch, so the in-memory Datum shows the
     * flag at once. The update and then refresh run afterwards on an IO thread, never on the main
     * thread.
     */
    private fun setFlag(activity: RingToneActivity, song: Datum, refresh: () -> Unit = {}, flag: Datum.() -> Unit) {
        song.flag()
        activity.lifecycleScope.launch(Dispatchers.IO) {
            ringDao().update(song)
            refresh()
        }
    }

    fun addOrRemoveFav(activity: RingToneActivity, song: Datum) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // A null from isFav means the song has no favourite row, so the toggle inserts one;
            // otherwise it deletes the row with that id.
            if (favDao().isFav(song.id) == null) {
                favDao().insert(FavouriteVo(song.id))
                song.a_favourite = 1
                activity.setFavFilled()
            } else {
                favDao().delete(FavouriteVo(song.id))
                song.a_favourite = 0
                activity.setFavNotFilled()
            }
            // The ring row is written after the favourite table changes, so the stored a_favourite
            // matches the table.
            ringDao().update(song)
            // The count refresh comes last, still on the IO thread, once both tables are written.
            activity.setFavTextCount()
        }
    }

    fun setFavUI(activity: RingToneActivity, song: Datum) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // This only reads the favourite table to pick the icon; no row is changed.
            if (favDao().isFav(song.id) == null) activity.setFavNotFilled() else activity.setFavFilled()
        }
    }
}
