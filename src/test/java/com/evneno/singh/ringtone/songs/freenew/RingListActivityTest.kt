/*
 * Runs RingListActivity under Robolectric against AppTest's test server and database, checking
 * where the list comes from. The server is used on the first open of a day, the database on later
 * opens or after a failed call, and the favourites table when isFav is set. Each test seeds rows
 * with saveSongs, opens the screen, then polls with waitFor until the titles read by names match,
 * because loading finishes after setup returns.
 */
package com.evneno.singh.ringtone.songs.freenew

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.RingListActivity
import com.evneno.singh.ringtone.songs.freenew.activity.RingToneActivity
import com.evneno.singh.ringtone.songs.freenew.database.AppDatabase
import com.evneno.singh.ringtone.songs.freenew.model.FavouriteVo
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.util
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RingListActivityTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so loading has already begun
     * when the activity is returned; isFav picks the favourites list.
     */
    private fun open(isFav: Boolean = false) = Robolectric.buildActivity(
        RingListActivity::class.java,
        Intent(app, RingListActivity::class.java).putExtra("isFav", isFav)
    ).setup().get()

    /**
     * Binds every adapter position through row and reads its title, so the result follows the
     * adapter's current, possibly filtered, contents.
     */
    private fun names(activity: RingListActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        return (0 until list.adapter!!.itemCount).map {
            row(list, it).itemView.findViewById<TextView>(R.id.title).text.toString()
        }
    }

    @Test
    fun firstCallOfTheDayShowsTheServersRowsAndTapOpensThePlayer() {
        saveSongs(song("101", "Morning Bell").apply { a_favourite = 1 })
        apiAnswer = answer(song("101", "Morning Bell"), song("102", "Soft Chime"))
        val activity = open()
        waitFor { names(activity) == listOf("Morning Bell", "Soft Chime") }
        // The latest dialog is the wait dialog, which must be closed once rows arrive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(util.getcurrentDate(), SP.get(app).getlastApicallDate(app))
        // The request body is form-encoded, so this is data[0][favourite]=1: the stored favourite
        // flag of row 101 is sent with the call.
        assertEquals(true, server.takeRequest().body.readUtf8().contains("data%5B0%5D%5Bfavourite%5D=1"))
        // Flagged rows are expected to be gone once the upload has succeeded.
        waitFor { flagged().isEmpty() }

        // Position 1 is Soft Chime, so the player must get id 102 along with the whole two-row
        // list.
        row(activity.findViewById(R.id.recyclerview), 1).itemView.performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(RingToneActivity::class.java.name, player.component!!.className)
        assertEquals("102", player.getStringExtra("ringid"))
        assertEquals(2, (player.getSerializableExtra("list") as ArrayList<*>).size)
    }

    @Test
    fun offlineListClosesItsWaitAndShowsTheNetworkDialog() {
        // With no active network, the screen treats the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        // Two dialogs in order: the wait dialog, already closed, then the network dialog, still
        // showing.
        assertEquals(listOf(false, true), ShadowDialog.getShownDialogs().map { it.isShowing })
    }

    @Test
    fun laterCallsOfTheDayReadTheDatabase() {
        saveSongs(song("101", "Morning Bell"))
        // Storing today's date as the last call date makes the screen skip the server, so calls
        // stays 0.
        SP.get(app).saveApiCallDate(app, util.getcurrentDate())
        val activity = open()
        waitFor { names(activity) == listOf("Morning Bell") }
        assertEquals(0, calls)
    }

    @Test
    fun failedCallShowsTheStoredRows() {
        saveSongs(song("101", "Morning Bell"), song("102", "Soft Chime"))
        // With the server stopped, the call fails and the stored rows are shown instead.
        server.shutdown()
        val activity = open()
        waitFor { names(activity) == listOf("Morning Bell", "Soft Chime") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndEmptyRestores() {
        saveSongs(song("101", "Morning Bell"), song("102", "Soft Chime"))
        SP.get(app).saveApiCallDate(app, util.getcurrentDate())
        val activity = open()
        waitFor { names(activity).size == 2 }
        val search = activity.findViewById<SearchView>(R.id.searchview)
        // The uppercase query still matches Morning Bell, which shows that matching ignores case;
        // false filters on text change without submitting.
        search.setQuery("BELL", false)
        waitFor { names(activity) == listOf("Morning Bell") }
        search.setQuery("", false)
        waitFor { names(activity) == listOf("Morning Bell", "Soft Chime") }
    }

    @Test
    fun favouritesListShowsTheFavouriteRowsWithoutTheServer() {
        saveSongs(song("101", "Morning Bell"), song("102", "Soft Chime"))
        // Only 102 is marked favourite, so the favourites list must show just Soft Chime.
        runBlocking { AppDatabase.getDatabase()!!.favDao().insert(FavouriteVo("102")) }
        val activity = open(isFav = true)
        waitFor { names(activity) == listOf("Soft Chime") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, calls)
    }
}
