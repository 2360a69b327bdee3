/*
 * Runs RingToneActivity under Robolectric the way a tapped list row opens it, with a fake media
 * player and a fake MediaStore provider. Each test seeds two songs, opens the player, waits for
 * the first title, and then drives buttons, the favourite icon, the download dialog or the set-as
 * menu. Results are checked through view text and icon resource ids, files on disk, toasts,
 * started intents, system settings, server request counts and the rows returned by flagged().
 */
package com.evneno.singh.ringtone.songs.freenew

import android.Manifest
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.RingToneActivity
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.util
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class RingToneActivityTest : AppTest() {

    /** MediaStore's provider, which a device has: it keeps the one tone written through it. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * A temp file that receives whatever the app writes through openFile, so a test can read
         * the bytes back.
         */
        val tone: File = File.createTempFile("tone", ".mp3")
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1)
        override fun getType(uri: Uri) = "audio/mpeg"
        /**
         * Opens the same temp file in any requested mode, so the tone written and the tone read
         * are one file.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(tone, ParcelFileDescriptor.parseMode(mode))
        /**
         * query returns null, so no existing media row is ever found.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    private val songs by lazy { arrayOf(song("101", "Morning Bell"), song("102", "Soft Chime")) }

    @Before
    fun playAnyTrack() {
        // Every source reports 1500 ms of duration and no preparation delay, so tracks prepare at
        // once and the duration label reads 0:01, with 1.5 s cut to whole seconds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        // The permission is granted up front, so downloads and shares go ahead without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        saveSongs(*songs)
    }

    /** The player as RingListActivity opens it on a tapped row. */
    private fun open(vararg list: Datum = songs): RingToneActivity {
        // Same extras as the list screen sends: the first song's id, position 0, the full list and
        // a non-favourites origin.
        val intent = Intent(app, RingToneActivity::class.java).putExtra("ringid", list[0].id).putExtra("pos", 0)
            .putExtra("list", arrayListOf(*list)).putExtra("isFav", false)
        val activity = Robolectric.buildActivity(RingToneActivity::class.java, intent).setup().get()
        // The title showing the first song's name marks the end of loading.
        waitFor { text(activity, R.id.lbl_count) == list[0].name }
        return activity
    }

    private fun text(activity: RingToneActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun icon(activity: RingToneActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    private fun click(activity: RingToneActivity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun playerFetchesEachTrackOncePlaysItAndMovesBetweenTracks() {
        val activity = open()
        // The fetched track is stored under the app's file path, named by its id.
        assertArrayEquals(TRACK, File(SP.getFilePATH(app), "101").readBytes())
        assertEquals("0:01", text(activity, R.id.tv_duration))
        assertEquals(R.drawable.ic_pause, icon(activity, R.id.btn_play))
        waitFor { flagged().any { it.id == "101" && it.a_view == 1 } }
        // Moving the main looper clock on by one second runs the delayed work that leads to the
        // full-view flag for 101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { flagged().any { it.id == "101" && it.a_fullview == 1 } }

        // Keeps the first track's progress runnable so the test can check it is removed from
        // mHandler after next, leaving no stale updates.
        val firstTrackUpdates = ReflectionHelpers.getField<Runnable>(activity, "mRunnable")
        click(activity, R.id.btn_next)
        waitFor { ReflectionHelpers.getField<Runnable>(activity, "mRunnable") !== firstTrackUpdates }
        assertFalse(ReflectionHelpers.getField<Handler>(activity, "mHandler").hasCallbacks(firstTrackUpdates))
        assertEquals("Soft Chime", text(activity, R.id.lbl_count))
        click(activity, R.id.btn_prev)
        waitFor { text(activity, R.id.lbl_count) == "Morning Bell" }
        // Two requests only: next fetches 102, and going back to 101 reuses the stored file, so
        // each track is fetched once.
        assertEquals(2, server.requestCount)

        // Play toggles between the pause and play icons; the pause icon means playing.
        click(activity, R.id.btn_play)
        assertEquals(R.drawable.ic_play, icon(activity, R.id.btn_play))
        click(activity, R.id.btn_play)
        assertEquals(R.drawable.ic_pause, icon(activity, R.id.btn_play))
    }

    @Test
    fun favouriteIsAddedThenRemoved() {
        val activity = open()
        waitFor { icon(activity, R.id.ivfavorite) == R.drawable.ic_baseline_favorite_border_24 }
        click(activity, R.id.ivfavorite)
        // The count goes from 2 to 3 on adding and back to 2 on removing, and only 101 carries the
        // favourite flag.
        waitFor { text(activity, R.id.fav_cnt) == "3" }
        assertEquals(R.drawable.ic_baseline_favorite_24, icon(activity, R.id.ivfavorite))
        assertEquals(listOf("101"), flagged().filter { it.a_favourite == 1 }.map { it.id })

        click(activity, R.id.ivfavorite)
        waitFor { text(activity, R.id.fav_cnt) == "2" }
        assertEquals(R.drawable.ic_baseline_favorite_border_24, icon(activity, R.id.ivfavorite))
    }

    private fun download(activity: RingToneActivity) {
        click(activity, R.id.ivdownload)
        // The download only starts after the dialog's watch button is pressed; the toast marks the
        // end.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.watch).performClick()
        waitFor { ShadowToast.shownToastCount() > 0 }
    }

    @Test
    fun downloadSavesTheTrackInTheMusicFolderAndCountsIt() {
        val activity = open()
        download(activity)
        val folder = util.downloadMusicPath(app)
        assertEquals("Download successfully at :$folder", ShadowToast.getTextOfLatestToast())
        // The file is named after the song, with .mp3 appended, inside the music folder.
        assertArrayEquals(TRACK, File(folder, "Morning Bell.mp3").readBytes())
        waitFor { text(activity, R.id.download_cnt) == "4" }
        assertTrue(flagged().single().a_download == 1)
    }

    @Test
    fun downloadRefusesANameThatLeavesTheFolder() {
        // A name of ../Escape would resolve outside the music folder; nothing may be written there
        // or inside the folder, and the IOException text is shown.
        val activity = open(song("103", "../Escape"))
        download(activity)
        val folder = File(util.downloadMusicPath(app))
        assertFalse(File(folder.parentFile, "Escape.mp3").exists())
        assertEquals(0, folder.list()!!.size)
        assertEquals("java.io.IOException: Invalid file name", ShadowToast.getTextOfLatestToast())
    }

    private fun setAs(activity: RingToneActivity, option: Int) {
        // The settings menu opens a dialog of four options; position 0 sets the ringtone and
        // position 3 shares.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(4, options.adapter!!.itemCount)
        row(options, option).itemView.performClick()
    }

    @Test
    fun setAsRingtoneWritesTheToneThroughMediaStoreAndMakesItTheDefault() {
        // Registering under the media authority routes the app's MediaStore writes to
        // MediaStoreProvider.
        val mediaStore = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val activity = open()
        setAs(activity, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == "Ringtone set successfully" }
        // The default ringtone setting holds the URI returned by the provider's insert.
        assertEquals("content://media/external/audio/media/1",
            Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        assertArrayEquals(TRACK, mediaStore.tone.readBytes())
        waitFor { flagged().any { it.a_settone == 1 } }
    }

    @Test
    fun shareOffersTheToneInAChooser() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val activity = open()
        setAs(activity, 3)
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://media/external/audio/media/1", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        waitFor { flagged().any { it.a_share == 1 } }
    }

    @Test
    fun shareBelowAndroid10OffersTheWrittenFile() {
        val activity = open()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to P to take the pre-Android 10 path and is restored in finally, so
        // later tests see the real level; no provider is registered here.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            setAs(activity, 3)
            waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared URI is a file path, and that file holds the track's bytes.
        assertArrayEquals(TRACK, File(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).readBytes())
    }
}
