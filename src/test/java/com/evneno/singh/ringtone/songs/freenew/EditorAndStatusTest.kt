/*
 * Drives SelectImageActivity through the for-result intents that Robolectric records instead of
 * opening a real picker. Drives StatusHomeActivity through a status folder created on
 * Robolectric's external storage.
 */
package com.evneno.singh.ringtone.songs.freenew

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.SelectImageActivity
import com.evneno.singh.ringtone.songs.freenew.statusdownload.StatusHomeActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

class EditorAndStatusTest : AppTest() {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editorShowsThePickedImage() {
        val activity = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.pick).performClick()
        // No picker actually opens. Robolectric records the intent, and receiveResult later
        // answers it with the same request code.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", picker.intent.type)

        val picked = File(app.cacheDir, "picked.png")
        // The file is a real 8 by 8 PNG, so there is an image for setImageURI to decode.
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // A non-null drawable shows that the file URI was loaded into the view.
        assertNotNull(activity.findViewById<ImageView>(R.id.image).drawable)
    }

    @Test
    fun statusListsTheSavedStatusesAndSavesATappedOne() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { mkdirs() }
        File(statuses, "one.jpg").writeText("first")
        File(statuses, "two.mp4").writeText("second")
        val activity = Robolectric.buildActivity(StatusHomeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(2, list.adapter!!.itemCount)

        // Position 1 is used without knowing which file it holds, so the name is read back from
        // the bound row.
        val status = row(list, 1)
        status.itemView.performClick()
        val name = status.itemView.findViewById<TextView>(R.id.title).text.toString()
        val saved = File(activity.getExternalFilesDir(null), "Status")
        // Comparing contents proves the file was copied, not merely that a file with that name
        // exists.
        assertEquals(File(statuses, name).readText(), File(saved, name).readText())
        // The toast text ends with the destination folder's path.
        assertEquals("Status saved at :" + saved.path, ShadowToast.getTextOfLatestToast())
    }
}
