package com.evneno.singh.ringtone.songs.freenew

import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsSixTiles() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        assertEquals(6, grid.adapter!!.itemCount)
        println("DBG rv ${grid.width}x${grid.height} children=${grid.childCount} lm=${grid.layoutManager} parent=${(grid.parent as android.view.View).height} decor=${activity.window.decorView.height}")
        val c = grid.getChildAt(0); if (c != null) println("DBG child ${c.width}x${c.height}")
    }
}
