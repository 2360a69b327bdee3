// The app's start with Robolectric as its host: App, then MainActivity, created as a phone creates
// them at launch. The screen they show is written to target/start.png.
package com.evneno.singh.ringtone.songs.freenew

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.evneno.singh.ringtone.songs.freenew.activity.MainActivity
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist before anything is drawn.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances the main looper one second of fake time, so posted and delayed work such as
        // layout finishes before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode gives real pixels,
        // PNG ignores the quality of 100, and the target folder must already exist in the working
        // directory.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
