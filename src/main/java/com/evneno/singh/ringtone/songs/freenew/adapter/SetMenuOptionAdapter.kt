package com.evneno.singh.ringtone.songs.freenew.adapter

import android.content.Context
import com.evneno.singh.ringtone.songs.freenew.activity.RingToneActivity

/**
 * The set-as dialog's options; a tap runs the option through RingToneActivity.onOptionItemclick.
 */
class SetMenuOptionAdapter(context: Context?, names: ArrayList<String>, icons: ArrayList<Int>) :
    MenuAdapter(names, icons, { (context as RingToneActivity).onOptionItemclick(it) })
