/*
 * Binds each File in the given array to a row showing its name. Tapping the row's delete control
 * hands that row's position to DownloadListActivity.delete. The activity owns the removal, and the
 * adapter only reads the array it was given.
 */
package com.evneno.singh.ringtone.songs.freenew.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.activity.DownloadListActivity
import java.io.File

/**
 * The downloaded files by name, each with a delete control that DownloadListActivity carries out.
 */
class DownloadListAdapter(private val files: Array<File>?, private val activity: DownloadListActivity) :
    RecyclerView.Adapter<DownloadListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name)
        var delete: View = itemView.findViewById(R.id.delete)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.download_item, viewGroup, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = files!![position].name
        // The listener keeps the position from bind time, so the activity's delete receives an
        // index into the same array the adapter holds.
        holder.delete.setOnClickListener { activity.delete(position) }
    }

    /**
     * A null array gives a count of 0, so the list shows no rows.
     */
    override fun getItemCount(): Int = files?.size ?: 0
}
