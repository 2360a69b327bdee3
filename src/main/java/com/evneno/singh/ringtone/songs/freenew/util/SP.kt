/*
 * One shared SP instance reads and writes a single private SharedPreferences file. Every call
 * opens that file through the given context, so the object itself keeps no state. Dates are the
 * strings util produces. The wallpaper list is stored as Gson JSON.
 */
package com.evneno.singh.ringtone.songs.freenew.util

import android.content.Context
import android.content.SharedPreferences
import com.evneno.singh.ringtone.songs.freenew.model.Data
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The app's preferences: when the song and image APIs were last called, and the wallpaper list
 * kept between days.
 */
class SP private constructor() {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("ringtone_prefs", Context.MODE_PRIVATE)

    /**
     * Keeps the hour beside the date, since MainActivity's hourly upload reads the hour.
     */
    fun saveApiCallDate(context: Context, date: String) {
        // apply writes both keys in one edit in the background, so the saved date and hour are
        // never out of step.
        prefs(context).edit().putString(API_DATE, date).putString(API_HOUR, util.getcurrentHour()).apply()
    }

    /**
     * Before the first save this returns the empty default.
     */
    fun getlastApicallDate(context: Context): String? = prefs(context).getString(API_DATE, "")

    fun getlastApicallHour(context: Context): String? = prefs(context).getString(API_HOUR, "")

    fun saveApiCallDateImg(context: Context, date: String) {
        prefs(context).edit().putString(IMG_DATE, date).apply()
    }

    fun getLastApiDateImg(context: Context): String? = prefs(context).getString(IMG_DATE, "")

    fun saveImg(context: Context, list: List<Data>) {
        prefs(context).edit().putString(IMAGES, Gson().toJson(list)).apply()
    }

    /**
     * With nothing stored, "[]" parses to an empty list. The TypeToken carries the element type,
     * so entries come back as Data objects rather than maps.
     */
    fun getImg(context: Context): ArrayList<Data> =
        Gson().fromJson(prefs(context).getString(IMAGES, "[]"), object : TypeToken<ArrayList<Data>>() {}.type)

    companion object {
        private const val API_DATE = "api_date"
        private const val API_HOUR = "api_hour"
        private const val IMG_DATE = "img_date"
        private const val IMAGES = "images"
        private val instance = SP()

        // The context is ignored; every caller gets the same instance.
        fun get(context: Context): SP = instance

        /**
         * The folder where fetched tracks are kept under their id; made here, since playSong only
         * looks inside a folder that lists.
         */
        fun getFilePATH(context: Context): String {
            val folder = File(context.cacheDir, "songs")
            // mkdirs does nothing when the folder already exists, so calling this on every use is
            // harmless.
            folder.mkdirs()
            return folder.path
        }
    }
}
