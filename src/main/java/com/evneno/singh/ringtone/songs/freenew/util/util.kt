/*
 * Stateless helpers shared by all screens. They cover a network check and its dialog, the date
 * stamps that SP stores, header maps for API calls, the public music folder for downloads, and one
 * log line per event.
 */
package com.evneno.singh.ringtone.songs.freenew.util

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.util.Log
import com.evneno.singh.ringtone.songs.freenew.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The helpers every screen shares. decrypt is a stand-in: the app's hidden strings pass through it
 * and it hands the given text back as it is; no decoder is written here.
 */
object util {

    fun decrypt(value: String, key: String): String = value

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, as when there is no network at all, counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showNetworkDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.app_name))
            .setMessage("No internet connection. Please check your connection and try again.")
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * The day and the hour that SP's saved call date and hour are compared with. The hour carries
     * its day, so the same hour of another day counts as a new hour.
     */
    fun getcurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Locale.US keeps the digits Western whatever the device language, and HH is the 24-hour
     * clock, so 2:30 pm gives the date followed by 14.
     */
    fun getcurrentHour(): String = SimpleDateFormat("yyyy-MM-dd HH", Locale.US).format(Date())

    /**
     * OkHttp refuses a header without a name, so a blank name sends no header.
     */
    fun setHeaders(name: String, value: String): HashMap<String, String> {
        val headers = HashMap<String, String>()
        // An empty name gives an empty map.
        if (name.isNotEmpty()) {
            headers[name] = value
        }
        return headers
    }

    fun AddAppHeader(headers: HashMap<String, String>): Map<String, String> {
        // This changes the given map and returns that same map, so the caller's map gains the
        // entry too; any existing Accept value is replaced.
        headers["Accept"] = "application/json"
        return headers
    }

    /**
     * The folder is named after the app and sits under the shared Music directory; it is not
     * created here.
     */
    fun downloadMusicPath(context: Context): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
            context.getString(R.string.app_name)).path

    fun logevent(id: Int, name: String, type: String) {
        // This only writes to logcat under the tag event; for example, (5, "Bell", "download")
        // logs "download: 5 Bell".
        Log.i("event", "$type: $id $name")
    }
}
