/*
 * Opens GalleryActivity with fromactivity set to gallery against the mock API. It checks the
 * wallpaper title, the image count, that the first fetch of the day is reused, and the empty
 * state.
 */
package com.evneno.singh.ringtone.songs.freenew

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.GalleryActivity
import com.evneno.singh.ringtone.songs.freenew.model.Data
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.util
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class GalleryActivityTest : AppTest() {

    private fun open() = Robolectric.buildActivity(
        GalleryActivity::class.java,
        Intent(app, GalleryActivity::class.java).putExtra("fromactivity", "gallery")
    ).setup().get()

    /**
     * This is null while no adapter is set, so waitFor keeps looping until the images arrive.
     */
    private fun images(activity: GalleryActivity) = activity.findViewById<RecyclerView>(R.id.recyclerview).adapter?.itemCount

    @Test
    fun firstCallOfTheDayShowsAndKeepsTheImagesLaterOpensReadThem() {
        // Both image URLs point at the mock server, which answers their GETs without counting them
        // as calls.
        apiAnswer = answer(Data("1", server.url("/files/1.png").toString(), "1"), Data("2", server.url("/files/2.png").toString(), "2"))
        val activity = open()
        assertEquals(app.getString(R.string.wallpaper), activity.findViewById<Toolbar>(R.id.toolbar).title)
        waitFor { images(activity) == 2 }
        // Once the answer is shown, today is saved as the image call date.
        assertEquals(util.getcurrentDate(), SP.get(app).getLastApiDateImg(app))

        val again = open()
        waitFor { images(again) == 2 }
        // The second open on the same day reads the saved list, so the server still counts only
        // one POST.
        assertEquals(1, calls)
    }

    @Test
    fun noImagesShowsNoRecords() {
        apiAnswer = answer()
        val activity = open()
        // The progress bar going away marks the call as finished, even with no rows.
        waitFor { activity.findViewById<View>(R.id.progressbar).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_norecords).visibility)
    }
}
