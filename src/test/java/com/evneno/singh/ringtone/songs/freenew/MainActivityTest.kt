/*
 * Launches MainActivity against the mock API and checks what a user meets. That covers the
 * toolbar, seven drawer entries, six dashboard tiles and a banner ad. It also covers the intent
 * each tile and drawer entry starts, back closing the drawer before the rating dialog, and the
 * upload of flagged songs. Started intents are read from Robolectric's record instead of running
 * the target screens. Drawer animations are pushed forward by drawing frames.
 */
package com.evneno.singh.ringtone.songs.freenew

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.DownloadListActivity
import com.evneno.singh.ringtone.songs.freenew.activity.GalleryActivity
import com.evneno.singh.ringtone.songs.freenew.activity.MainActivity
import com.evneno.singh.ringtone.songs.freenew.activity.RingListActivity
import com.evneno.singh.ringtone.songs.freenew.activity.SelectImageActivity
import com.evneno.singh.ringtone.songs.freenew.statusdownload.StatusHomeActivity
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.util
import com.facebook.ads.AdView
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The drawer slides shut as frames are drawn. */
    private fun closes(activity: MainActivity, drawer: DrawerLayout): Boolean {
        // A 1 by 1 canvas is enough, since drawing only has to drive the drawer's slide, not
        // produce pixels.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // DrawerLayout advances its slide from computeScroll while drawing, so idling alone would
        // leave it open. Forty 20 ms steps give the close 800 ms of looper time, with a frame for
        // each step.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            activity.window.decorView.draw(canvas)
        }
        return !drawer.isDrawerOpen(GravityCompat.START)
    }

    @Test
    fun startShowsToolbarDrawerTilesAndBanner() {
        val activity = start()
        assertEquals(app.getString(R.string.app_name), activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.size() == 7)
        val tiles = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        // Names are read from bound rows in adapter order, so the expected list also fixes the
        // tile order.
        val names = (0 until tiles.adapter!!.itemCount).map {
            row(tiles, it).itemView.findViewById<TextView>(R.id.name).text.toString()
        }
        assertEquals(listOf("Ringtones", "Editor", "Favourites", "Wallpaper", "Status", "More Apps"), names)
        // fbutil.loadbanner90 adds the AdView as the container's child, so it is expected at index
        // 0.
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.banner_container).getChildAt(0) is AdView)
    }

    @Test
    fun eachTileOpensItsScreen() {
        val activity = start()
        val tiles = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        val opened = (0..5).map {
            row(tiles, it).itemView.performClick()
            // nextStartedActivity removes the intent it returns, so after each click it yields the
            // intent that click started.
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(RingListActivity::class.java.name, opened[0].component!!.className)
        // Ringtones and Favourites both open with isFav. Each default is set opposite to the
        // expected value, so a missing extra fails the check.
        assertFalse(opened[0].getBooleanExtra("isFav", true))
        assertEquals(SelectImageActivity::class.java.name, opened[1].component!!.className)
        assertTrue(opened[2].getBooleanExtra("isFav", false))
        assertEquals(GalleryActivity::class.java.name, opened[3].component!!.className)
        assertEquals(StatusHomeActivity::class.java.name, opened[4].component!!.className)
        // More Apps opens a view intent instead of a screen of this app.
        assertEquals(Intent.ACTION_VIEW, opened[5].action)
    }

    @Test
    fun ringtonesTileWithoutConnectionToasts() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes util.isConnected false for the whole test, and it is set
        // before the activity starts.
        shadowOf(manager).setActiveNetworkInfo(null)
        val activity = start()
        row(activity.findViewById(R.id.recyclerview_dashboard), 0).itemView.performClick()
        // Nothing is started; the tile only shows a toast.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun drawerItemsOpenTheirScreenAndCloseTheDrawer() {
        val activity = start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val opened = listOf(R.id.nav_downlaod, R.id.nav_share, R.id.nav_send).map {
            // The drawer is opened without animation, so each entry starts from a fully open
            // drawer.
            drawer.openDrawer(GravityCompat.START, false)
            // Runs the menu entry as if it had been tapped.
            menu.performIdentifierAction(it, 0)
            assertTrue(closes(activity, drawer))
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(DownloadListActivity::class.java.name, opened[0].component!!.className)
        // Share goes through a chooser intent, while Send opens a view intent.
        assertEquals(Intent.ACTION_CHOOSER, opened[1].action)
        assertEquals(Intent.ACTION_VIEW, opened[2].action)
    }

    @Test
    fun backClosesTheDrawerThenAsksForARating() {
        val activity = start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // While the drawer is open, back only closes it, and no rating dialog appears yet.
        activity.onBackPressed()
        assertTrue(closes(activity, drawer))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        activity.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button opens this package's store page through the market scheme, and the
        // activity stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted before the started intent is read.
        idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The negative button is expected to finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resumeUploadsFlagsOnceAnHourAndSavesTheAnswer() {
        // Row 101 has a pending download flag and row 102 has none. The answer carries songs 101
        // to 103.
        saveSongs(song("101", "Morning Bell").apply { a_download = 1 }, song("102", "Soft Chime"))
        apiAnswer = answer(song("101", "Morning Bell"), song("102", "Soft Chime"), song("103", "Retro Beep"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The saved hour marks the upload as done. It equals util.getcurrentHour as long as the
        // hour has not rolled over in the meantime.
        waitFor { SP.get(app).getlastApicallHour(app) == util.getcurrentHour() }
        val form = server.takeRequest().body.readUtf8()
        // The body is form encoded, so data[0][id] appears as data%5B0%5D%5Bid%5D. Only 101, the
        // flagged row, is sent.
        assertTrue(form, form.contains("data%5B0%5D%5Bid%5D=101") && form.contains("data%5B0%5D%5Bdownload%5D=1"))
        assertFalse(form.contains("=102"))
        // After the answer is saved, no row is flagged any more.
        assertEquals(emptyList<Any>(), flagged())

        // Row 102 gets a new flag within the same hour.
        saveSongs(song("102", "Soft Chime").apply { a_share = 1 })
        activity.pause().resume()
        // A fixed pause is used because nothing is expected to change for waitFor to watch. The
        // call count stays at 1 because this hour's upload is already recorded.
        Thread.sleep(300)
        assertEquals(1, calls)
    }

    @Test
    fun uploadAnswered202ToastsNoMoreSongs() {
        saveSongs(song("101", "Morning Bell").apply { a_view = 1 })
        // With the default 202 answer, the upload ends with the toast, and the flagged row stays
        // flagged.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "No more songs" }
        assertEquals(1, flagged().size)
    }
}
