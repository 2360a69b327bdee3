/*
 * Base class for the icon-and-name grids. Subclasses only choose the onTap handler, and each bound
 * row reports its position through it. The icons list sets how many rows there are, so names must
 * be non-null and have an entry for every icon.
 */
package com.evneno.singh.ringtone.songs.freenew.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.R

/**
 * An entry per icon, with its name under it; a tap hands the entry's position to onTap.
 */
open class MenuAdapter(
    private val names: ArrayList<String>?,
    private val icons: ArrayList<Int>,
    private val onTap: (Int) -> Unit
) : RecyclerView.Adapter<MenuAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var name: TextView = itemView.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.menu_item, viewGroup, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.icon.setImageResource(icons[position])
        holder.name.text = names!![position]
        // The lambda captures the bind-time position, and that index is what onTap receives.
        holder.itemView.setOnClickListener { onTap(position) }
    }

    /**
     * The count comes from icons alone, so icons must never be longer than names.
     */
    override fun getItemCount(): Int = icons.size
}
