/*
 * Reads the status folder once in onCreate and keeps only plain files. It hands them to the inner
 * StatusAdapter, or shows the no-records text when there are none. The adapter is an inner class,
 * so a row tap can call the activity's save. save copies the file into this app's external files
 * folder and toasts the path. The list is never reread, so files that arrive later only show after
 * the screen is opened again.
 */
package com.evneno.singh.ringtone.songs.freenew.statusdownload

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.R
import java.io.File

/**
 * Lists the statuses that the messaging app keeps in its .Statuses media folder on external
 * storage; a tap saves that status into this app's Status folder.
 */
class StatusHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_list)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = "Status"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // listFiles gives null when the folder is missing or unreadable. orEmpty turns that, like
        // a folder holding only subfolders, into the no-records case.
        val statuses = File(Environment.getExternalStorageDirectory(), STATUS_FOLDER).listFiles()
            ?.filter { it.isFile }.orEmpty()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        if (statuses.isNotEmpty()) {
            recyclerView.adapter = StatusAdapter(statuses)
        } else {
            findViewById<View>(R.id.tv_norecords).visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    fun save(status: File) {
        // getExternalFilesDir(null) is this app's own folder on shared storage. The Status
        // subfolder need not exist, because copyTo creates the target's parent folders.
        val folder = File(getExternalFilesDir(null), "Status")
        // With overwrite set to true, an earlier copy with the same name is replaced instead of
        // raising FileAlreadyExistsException.
        status.copyTo(File(folder, status.name), true)
        Toast.makeText(this, "Status saved at :" + folder.path, Toast.LENGTH_LONG).show()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    inner class StatusAdapter(private val statuses: List<File>) : RecyclerView.Adapter<StatusAdapter.MyViewHolder>() {

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var title: TextView = itemView.findViewById(R.id.title)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item, viewGroup, false)
            return MyViewHolder(v)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.title.text = statuses[position].name
            // A tap saves the file at the bound position under its own name.
            holder.itemView.setOnClickListener { save(statuses[position]) }
        }

        override fun getItemCount(): Int = statuses.size
    }

    companion object {
        /**
         * This path is resolved against the external storage root.
         */
        private const val STATUS_FOLDER = "WhatsApp/Media/.Statuses"
    }
}
