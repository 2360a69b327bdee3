/*
 * Puts two files in the public download folder and opens DownloadListActivity. It then deletes
 * both files through the rows' delete controls, checking the folder, the adapter count and the
 * empty state after each delete.
 */
package com.evneno.singh.ringtone.songs.freenew

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.DownloadListActivity
import com.evneno.singh.ringtone.songs.freenew.util.util
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class DownloadListActivityTest : AppTest() {

    @Test
    fun listsTheDownloadsDeletesOneAndShowsNoRecordsWhenNoneIsLeft() {
        val folder = File(util.downloadMusicPath(app)).apply { mkdirs() }
        File(folder, "Morning Bell.mp3").writeText("1")
        File(folder, "Soft Chime.mp3").writeText("2")
        val activity = Robolectric.buildActivity(DownloadListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(2, list.adapter!!.itemCount)

        val first = row(list, 0)
        // The row order follows the activity's listing, so the file that should survive is found
        // by excluding the first row's name.
        val kept = folder.list()!!.single { it != first.itemView.findViewById<TextView>(R.id.name).text }
        first.itemView.findViewById<View>(R.id.delete).performClick()
        assertEquals(listOf(kept), folder.list()!!.toList())
        assertEquals(1, list.adapter!!.itemCount)

        // The remaining file is now at position 0, so this click deletes the last one.
        row(list, 0).itemView.findViewById<View>(R.id.delete).performClick()
        assertEquals(0, folder.list()!!.size)
        // With nothing left, the no-records text is expected to show.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_norecords).visibility)
    }
}
