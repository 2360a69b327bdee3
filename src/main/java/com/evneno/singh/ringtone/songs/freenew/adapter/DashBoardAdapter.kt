package com.evneno.singh.ringtone.songs.freenew.adapter

import android.content.Context
import com.evneno.singh.ringtone.songs.freenew.activity.MainActivity

/**
 * The dashboard's tiles; a tap opens the tile's screen through MainActivity.onItemclick.
 */
class DashBoardAdapter(context: Context?, names: ArrayList<String>?, icons: ArrayList<Int>) :
    MenuAdapter(names, icons, { (context as MainActivity).onItemclick(it) })
