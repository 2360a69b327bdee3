/*
 * Binds each Data entry to a gallery tile whose image Glide fetches from the entry's imageurl. The
 * list is held by reference, so a caller that changes it must notify the adapter.
 */
package com.evneno.singh.ringtone.songs.freenew.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.model.Data

/**
 * The wallpapers, an image each, loaded from its imageurl.
 */
class GalleryAdapter(private val pContext: Context, private val list: ArrayList<Data>) :
    RecyclerView.Adapter<GalleryAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.gallery_item, viewGroup, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Glide ties the request to pContext. On a recycled holder it cancels the view's earlier
        // request before loading the new URL.
        Glide.with(pContext).load(list[position].imageurl).into(holder.image)
    }

    override fun getItemCount(): Int = list.size
}
