/*
 * Lists the files in the app's download music directory in a RecyclerView, or shows a no-records
 * message when the directory is empty, then shows a full-screen ad. setdata rereads the directory
 * every time it runs. delete removes a file by its position in the most recent listing and then
 * calls setdata again, so the position must index the array from the latest setdata call.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.adapter.DownloadListAdapter
import com.evneno.singh.ringtone.songs.freenew.util.fbutil
import com.evneno.singh.ringtone.songs.freenew.util.util
import java.io.File

class DownloadListActivity : AppCompatActivity() {
    var recyclerView: RecyclerView? = null
    private var files: Array<File>? = null
    private lateinit var adapter: DownloadListAdapter
    private lateinit var tvnorecords: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_download_list)

            tvnorecords = findViewById(R.id.tv_norecords)
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            recyclerView = findViewById(R.id.recyclerview)
            toolbar.setTitle(getString(R.string.download_list))

            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            setdata()

            fbutil.showFullFB(this@DownloadListActivity) {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setdata() {
        val pathDir = util.downloadMusicPath(this)
        val file = File(pathDir)
        // Creates the directory on first use so that listFiles has a directory to read.
        file.mkdirs()
        files = file.listFiles()
        if (files!!.isNotEmpty()) {
            adapter = DownloadListAdapter(files, this)
            recyclerView!!.adapter = adapter
        } else {
            tvnorecords.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }

    }

    /**
     * Up navigation acts like the back button and leaves this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return super.onSupportNavigateUp()
    }

    fun delete(position: Int) {
        if (files != null) {
            // Example: with three files listed, position 1 deletes the second file; setdata then
            // lists the two remaining files and installs a new adapter for them.
            files!![position].delete()
            setdata()
        }
    }


}
