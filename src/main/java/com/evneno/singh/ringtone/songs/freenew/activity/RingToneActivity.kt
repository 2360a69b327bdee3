/*
 * Plays a list of ringtone tracks passed in the launching intent and lets the user favourite,
 * download, set as ringtone, alarm or notification tone, or share the current one. onCreate picks
 * the starting index from the "ringid" extra. playSong then uses a cached copy of the track or
 * fetches it through Retrofit in download, and mplay prepares the single MediaPlayer, whose
 * prepared listener starts playback and the one-second seekbar loop. Every action reads the shared
 * index currenttrack, and isdownloading blocks track changes while a fetch is pending. Tone
 * actions pass through the storage-permission and write-settings checks, then the setting dialog,
 * and after a rewarded ad they run DownloadFileAsync with a type code that onPostExecute
 * dispatches on.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnCompletionListener
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.adapter.SetMenuOptionAdapter
import com.evneno.singh.ringtone.songs.freenew.api.APIClient
import com.evneno.singh.ringtone.songs.freenew.api.APIInterface
import com.evneno.singh.ringtone.songs.freenew.database.DBOperation
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.evneno.singh.ringtone.songs.freenew.util.RewardCallBack
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.fbutil
import com.evneno.singh.ringtone.songs.freenew.util.util
import com.bumptech.glide.Glide
import com.facebook.ads.AdView

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own listener for player completion and buffering, for view clicks and for
 * seekbar changes, so every callback lands in the methods below.
 */
class RingToneActivity : AppCompatActivity(), OnCompletionListener, OnBufferingUpdateListener, View.OnClickListener,
    OnSeekBarChangeListener {
    /**
     * One player serves every track: mplay resets it before each new data source, and onDestroy
     * releases it.
     */
    private var mp: MediaPlayer? = null
    private var img: ImageView? = null
    private var play: ImageView? = null
    private var next: ImageView? = null
    private var back: ImageView? = null
    private lateinit var apiprogressbar: ProgressBar
    private var mDuration: TextView? = null
    private var mPass: TextView? = null
    /**
     * The handler is created in onCreate on the main thread, so the seekbar runnable posted to it
     * updates views on the UI thread.
     */
    private var mHandler: Handler? = null
    /**
     * Kept so that the running tick loop can be removed before a new one is made or when the
     * screen is left.
     */
    private var mRunnable: Runnable? = null
    /**
     * Filled from the "list" intent extra; currenttrack indexes into it and every per-track action
     * reads the entry at that index.
     */
    var arr_songlist: ArrayList<Datum> = ArrayList()
    /**
     * Set in onCreate to the last index whose id equals the "ringid" extra; stays 0 when no entry
     * matches.
     */
    private var currenttrack = 0
    private var ivdownload: ImageView? = null
    private lateinit var ivfavorite: ImageView
    private var isfav = false
    private lateinit var fav_cnt: TextView
    private lateinit var download_cnt: TextView
    /**
     * True from the start of download until its response or failure arrives; next and previous are
     * ignored meanwhile, so currenttrack cannot move under a pending fetch.
     */
    private var isdownloading = false
    /**
     * The cached file for the current track, named by its id under the folder from SP; null when
     * that folder cannot be listed.
     */
    var audiofile: File? = null
    var mContext: Context? = null
    private var manager: AudioManager? = null
    /**
     * Set when the user is sent to the system write-settings screen, so that onResume opens the
     * set-as dialog on return once the permission is granted; setting() clears it.
     */
    private var isFromSetting = false
    private var setAsDialog: Dialog? = null
    private var seekbar: AppCompatSeekBar? = null
    private var lblCount: TextView? = null
    private var adView: AdView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ring)
        try {
            mContext = this
            val ringid = intent.getStringExtra("ringid")
            // The list must arrive as a serialized ArrayList of Datum; if the extra is missing the
            // cast throws, the catch below runs and the rest of setup is skipped.
            this.arr_songlist = intent.getSerializableExtra("list") as ArrayList<Datum>
            for ((index, song) in this.arr_songlist.withIndex()) {
                if (ringid == song.id) {
                    this.currenttrack = index
                }
            }
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.app_name)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            play = findViewById(R.id.btn_play)
            img = findViewById(R.id.img)
            next = findViewById(R.id.btn_next)
            back = findViewById(R.id.btn_prev)
            apiprogressbar = findViewById(R.id.apiprogressbar)
            mDuration = findViewById(R.id.tv_duration)
            mPass = findViewById(R.id.tv_pass)
            manager = getSystemService(AUDIO_SERVICE) as AudioManager
            lblCount = findViewById(R.id.lbl_count)
            ivdownload = findViewById(R.id.ivdownload)
            ivfavorite = findViewById(R.id.ivfavorite)
            download_cnt = findViewById(R.id.download_cnt)
            fav_cnt = findViewById(R.id.fav_cnt)
            seekbar = findViewById(R.id.seekbar)
            isfav = intent.getBooleanExtra("isFav",false)
            // The player and the handler must exist before setListener, which dereferences mp with
            // !!.
            mp = MediaPlayer()
            mHandler = Handler()
            // Runs only after every view lookup above, since it dereferences each view with !!.
            setListener()

            // The audio attributes or stream type are set here, before any data source is given to
            // the player.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mp!!.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
            } else {
                @Suppress("DEPRECATION")
                mp!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }

            // Shown until the prepared listener in mplay or the response handler in download hides
            // it.
            apiprogressbar.visibility = View.VISIBLE
            playSong()

            // Kept so that onDestroy can destroy the banner.
            adView=fbutil.loadbanner90(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListener() {
        mp!!.setOnBufferingUpdateListener(this)
        mp!!.setOnCompletionListener(this)
        play!!.setOnClickListener(this)
        back!!.setOnClickListener(this)
        next!!.setOnClickListener(this)
        ivdownload!!.setOnClickListener(this)
        ivfavorite.setOnClickListener(this)
        seekbar!!.setOnSeekBarChangeListener(this)
    }

    /**
     * pass is the time remaining, so duration - pass equals the current position; for a 30000 ms
     * track at 12000 ms, pass is 18000 and the labels read 0:12 and 0:30. A full-view count is
     * added whenever the two formatted strings match, that is when the position falls within the
     * last displayed second.
     */
    private fun getAudioStats() {
        try {
            val duration = mp!!.duration
            val pass = duration - mp!!.currentPosition
            mPass!!.text = millisecondsToTime((duration - pass).toLong())
            mDuration!!.text = millisecondsToTime(duration.toLong())

            if (millisecondsToTime((duration - pass).toLong()) == millisecondsToTime(duration.toLong())) {
                val song = arr_songlist[currenttrack]
                DBOperation.addFullViewCount(this, song)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Integer division drops the milliseconds, so 125400 ms gives 125 s, which is 2 minutes and 5
     * seconds, shown as "2:05". The seconds value is always 0 to 59, so it has at most two digits
     * and single digits get a leading zero.
     */
    private fun millisecondsToTime(milliseconds: Long): String {
        val duration: Long = milliseconds / 1000
        val minutes = (duration / 60)
        var second: String = (duration % 60).toString()
        if (second.length >= 2) {
            second = second.substring(0, 2)
        } else {
            second = "0$second"
        }
        return "$minutes:$second"
    }

    /**
     * The seekbar is measured in whole seconds, so a 30500 ms track gets a max of 30. Any earlier
     * runnable is removed first, which leaves only one tick loop running per track.
     */
    private fun initializeSeekBar() {
        try {
            seekbar!!.max = mp!!.duration / 1000
            mRunnable?.let { mHandler!!.removeCallbacks(it) }
            mRunnable = Runnable {

                try {
                    if(mp!=null) {
                        // Position is also in whole seconds, to match the max set above.
                        val mCurrentPosition = mp!!.currentPosition / 1000
                        seekbar!!.progress = mCurrentPosition
                        getAudioStats()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

                // The runnable reposts itself every 1000 ms. It only stops when removeCallbacks
                // runs in onBackPressed, onDestroy or here, before the next track's runnable.
                mHandler!!.postDelayed(mRunnable!!, 1000)
            }
            // The first tick comes one second after playback starts; each tick then posts the next
            // one.
            mHandler!!.postDelayed(mRunnable!!, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The buffered percent is scaled to the seekbar's second-based max, multiplying before
     * dividing to keep precision; 50 % of a max of 30 gives 15.
     */
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        seekbar!!.secondaryProgress = percent * seekbar!!.max / 100
    }

    /**
     * Playback pauses only if it is running, and the button is switched to the play icon so that
     * onResume or a tap can resume it.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (mp != null && mp!!.isPlaying) {
                mp!!.pause()
                play!!.setImageResource(R.drawable.ic_play)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Only a fetched track is started: until then the player holds none, and starting it
        // errs into onCompletion, which calls onResume again.
        if(mp!=null && audiofile?.exists() == true) {
            if (!mp!!.isPlaying) {
                mp!!.start()
                play!!.setImageResource(R.drawable.ic_pause)
            }
        }

        // This is the return path from the write-settings screen opened in
        // onRequestPermissionsResult or the options menu. If the permission is still missing, the
        // flag stays set and the check repeats on the next resume.
        if (isFromSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                setting()
            }
        }
        // Refreshes the favourite state on every resume, including the calls made from
        // onCompletion.
        setfavicon()
    }

    /**
     * Completion calls onResume, which starts the stopped player again, so the current track
     * loops; the write-settings check and favourite refresh run again as well.
     */
    override fun onCompletion(mp: MediaPlayer) {
        try {
            onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Next and previous move one step only inside the list bounds and only when no fetch is
     * pending, but the favourite refresh runs in every case.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> try {
                // With 5 tracks and currenttrack at 4 this is false, so the index stays at the
                // last track.
                if (currenttrack < arr_songlist.size - 1 && !isdownloading) {
                    currenttrack += 1
                    playSong()
                }
                setfavicon()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.btn_prev -> try {
                if (currenttrack > 0 && !isdownloading) {
                    currenttrack -= 1
                    playSong()
                }
                setfavicon()
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Toggles between pause and start on the same player and sets the icon to match the
            // new state.
            R.id.btn_play -> try {
                if (mp != null) {
                    if (mp!!.isPlaying) {
                        mp!!.pause()
                        play!!.setImageResource(R.drawable.ic_play)
                    } else {
                        mp!!.start()
                        play!!.setImageResource(R.drawable.ic_pause)
                    }
                }
                setfavicon()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            // Acts on the song at currenttrack only.
            R.id.ivfavorite -> {
                val song = arr_songlist[currenttrack]
                DBOperation.addOrRemoveFav(this, song)
            }

            // Asks before downloading. The "watch" button closes the dialog and shows a
            // full-screen ad, and the download starts only from the ad's RewardCallBack.callback,
            // so without that callback nothing is fetched.
            R.id.ivdownload -> {
                val dialog: Dialog = Dialog(this)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.ask_download_dilaog)
                dialog.setCancelable(false)
                fbutil.shownativeBannerAd_FB(this, dialog)
                dialog.findViewById<View>(R.id.watch).setOnClickListener {
                    dialog.dismiss()
                    fbutil.showFullFB(this,object:RewardCallBack{
                        override fun callback() {
                            SetAsDownloadTone()
                        }
                    })

                }
                dialog.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
    }

    /**
     * Runs after every player button and on each resume, so the favourite state follows
     * currenttrack.
     */
    private fun setfavicon() {
        val song = arr_songlist[currenttrack]
        DBOperation.setFavUI(this, song)
    }

    /**
     * Only drags by the user seek; the runnable's own progress updates arrive with fromUser false.
     * Progress is in seconds, so dragging to 12 seeks to 12000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        mp?.let {
            if (fromUser)
                it.seekTo(progress * 1000)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; the write-settings permission is checked separately
     * through Settings.System.canWrite.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each request asks for one permission, so only the first result is read.
     * PERMISSION_REQUEST_CODE continues the options-menu path toward the set-as dialog;
     * DOWNLOAD_TONE continues the download button's path.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(mContext)) {
                            setting()
                        } else {
                            // Sends the user to the system screen where WRITE_SETTINGS is granted
                            // for this package; onResume picks up the result through
                            // isFromSetting.
                            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivityForResult(intent, SETTING_DIALOG)
                            isFromSetting = true
                        }
                    } else {
                        setting()
                    }
                }
            DOWNLOAD_TONE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadFileAsync(DOWNLOAD_TONE).execute()
            }
        }
    }

    /**
     * A network connection is required even when the track is already cached. The cache file is
     * named by the track id in the SP folder; when it exists it plays at once, otherwise download
     * fetches it first.
     */
    private fun playSong() {
        try {
            if (util.isConnected(this)) {
                // Guards against an index past the end of the list.
                if (arr_songlist.size > currenttrack) {
                    audiofile = null
                    val filePATH = SP.getFilePATH(this)
                    // A null listing means the folder is missing or unreadable; audiofile then
                    // stays null and the track is fetched.
                    if (File(filePATH).listFiles() != null) {
                        audiofile = File(filePATH + File.separator + arr_songlist[currenttrack].id)
                    }
                    if (audiofile != null && audiofile!!.exists()) {
                        mplay()
                    } else {
                        download()
                    }
                }
            } else {
                util.showNetworkDialog(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills in the artwork, name and counts, then loads the cached file. Starting playback, the
     * seekbar loop and hiding the progress bar all happen in the prepared listener, not after
     * prepare() returns.
     */
    private fun mplay() {
        apiprogressbar.visibility = View.VISIBLE
        try {
            if (arr_songlist[currenttrack].imageurl != null && arr_songlist[currenttrack].imageurl!!.isNotEmpty()) {
                Glide.with(this).load(arr_songlist[currenttrack].imageurl).into(img!!)
            }
            play!!.setImageResource(R.drawable.ic_pause)
            lblCount!!.text = arr_songlist[currenttrack].name + ""
            setDownloadTextCount()
            setFavTextCount()
            seekbar!!.progress = 0

            // Returns the player to its idle state so that a new data source can be set when
            // switching tracks.
            mp!!.reset()
            mp!!.setDataSource(audiofile!!.path)
            mp!!.prepare()
            mp!!.setOnPreparedListener {
                it.start()
                initializeSeekBar()
                getAudioStats()
                apiprogressbar.visibility = View.GONE
            }
            val song = arr_songlist[currenttrack]
            // A view count is added each time this method gets this far without an exception.
            DBOperation.addViewCount(this, song)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only shows a toast; the caller goes on whether or not a connection exists.
     */
    private fun checkInternet() {
        if (!util.isConnected(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Below Q, any MediaStore row with the same DATA path is removed and the values are inserted
     * again, giving ringUri; from Q on, ringUri comes from the insert in DownloadFileAsync. The
     * URI is then made the system default for the given type, counted in DBOperation and logged.
     */
    @SuppressLint("WrongConstant")
    fun saveas(type: Int, ringUri: Uri?, filepath: String?, values: ContentValues) {
        var ringUri = ringUri
        try {
            checkInternet()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                var uri = MediaStore.Audio.Media.getContentUriForPath(filepath.toString())
                if (uri != null) {
                    // Matches the row whose DATA equals the path just written, so saving the same
                    // path again replaces the row rather than adding a second one.
                    val where = MediaStore.MediaColumns.DATA + "=\"" + filepath + "\""
                    contentResolver.delete(uri, where, null)
                    ringUri = contentResolver.insert(uri, values)
                }
                if (filepath != null && ringUri == null) {
                    uri = MediaStore.Audio.Media.getContentUriForPath(filepath)
                    if (uri != null) {
                        contentResolver.insert(uri, values)
                    }
                }
            }
            // Only RING_TONE, ALARM_TONE and NOTIFICATION_TONE have a branch; any other type
            // reaches only the update below.
            when (type) {
                RING_TONE -> {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                    // Changing a system default tone needs the write-settings permission, which is
                    // why the menu path checks Settings.System.canWrite before the dialog is
                    // shown.
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringUri)
                    val song = arr_songlist[currenttrack]
                    DBOperation.addSetToneCount(this, song)

                    setlog("set rintone")
                    Toast.makeText(this, "Ringtone set successfully", Toast.LENGTH_LONG).show()
                }

                ALARM_TONE -> {
                    values.put(MediaStore.Audio.Media.IS_ALARM, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_ALARM, ringUri)

                    Toast.makeText(this, "Alarm tone set successfully", Toast.LENGTH_LONG).show()
                    setlog("set Alarm")
                    val song = arr_songlist[currenttrack]
                    DBOperation.addAlarmCount(this, song)
                }

                NOTIFICATION_TONE -> {
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_NOTIFICATION, ringUri)
                    Toast.makeText(this,
                        "Notification tone set successfully",
                        Toast.LENGTH_LONG).show()
                    val song = arr_songlist[currenttrack]
                    DBOperation.addNotificationCount(this, song)

                    setlog("set notification")
                }

            }
            // The row was inserted before the flag was put, so the flag is stored now.
            ringUri?.let { contentResolver.update(it, values, null, null) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From M on, storage permission is requested first, and the download then continues in
     * onRequestPermissionsResult under the DOWNLOAD_TONE request code.
     */
    private fun SetAsDownloadTone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                DownloadFileAsync(DOWNLOAD_TONE).execute()
            } else {
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(this, permissions, DOWNLOAD_TONE)
            }
        } else {
            DownloadFileAsync(DOWNLOAD_TONE).execute()
        }
    }

    /**
     * type picks both where the audio is written and what onPostExecute does next. ringUri is set
     * only by the MediaStore insert from Q on; filepath is set by the download branch and by
     * configAudioStreamPath.
     */
    inner class DownloadFileAsync(private val type: Int) :
        AsyncTask<String?, String?, String?>() {
        private var saveFile: File? = null
        private var ringUri: Uri? = null
        /**
         * Filled in doInBackground and handed to saveas for the insert and the later update.
         */
        val values = ContentValues()
        private var dialog: Dialog? = null
        private var title: TextView? = null
        var filepath: String? = null

        /**
         * The dialog cannot be cancelled, and its title stays hidden until the first progress
         * value arrives.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog = Dialog(this@RingToneActivity)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.save_ringtone_dialog)
            title = dialog!!.findViewById(R.id.title)
            title!!.setVisibility(View.GONE)
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        /**
         * Reads the current track from the background thread, connects once to learn the content
         * length, then opens a second stream for the data. Returns the exception text on failure
         * or null on success, and onPostExecute branches on that.
         */
        override fun doInBackground(vararg aurl: String?): String? {
            try {
                val url = URL(arr_songlist[currenttrack].ringurl)
                val connection = url.openConnection()
                connection.connect()
                // The length is -1 when the server does not send it; downloadStream then publishes
                // no progress.
                val lengthOfFile = connection.contentLength
                val input = BufferedInputStream(url.openStream())

                if (type == DOWNLOAD_TONE) {
                    val mainfolder = File(util.downloadMusicPath(this@RingToneActivity))
                    mainfolder.mkdirs()

                    // The saved file is named after the track name with ".mp3" added, inside the
                    // download folder from util.
                    filepath = mainfolder.path + File.separator + arr_songlist[currenttrack].name +
                            ".mp3"
                    // Rejects names that resolve outside the folder; a name "a/b" gives the parent
                    // folder/a, which is not the folder, so an IOException is returned as the
                    // error text.
                    if (!isDirectChild(mainfolder.path, File(filepath))) {
                        input.close()
                        throw IOException("Invalid file name")
                    }
                    // An already downloaded file is kept as it is
                    if(!File(filepath).exists()) {
                        val output = FileOutputStream(File(filepath))
                        downloadStream(output, input, lengthOfFile)
                    }
                    input.close()
                } else {
                    // A timestamp name gives every tone save its own file or MediaStore row.
                    val fileName = "" + System.currentTimeMillis()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileName.mp3")
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
                    values.put(MediaStore.MediaColumns.TITLE, getString(R.string.app_name))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name))

                    var audioOutStream: OutputStream? = null
                    // From Q on, a MediaStore row is inserted under Music/<app name>/ with
                    // IS_MUSIC false, and the audio is written through the output stream of that
                    // row.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Audio.AudioColumns.DURATION, arr_songlist[currenttrack].duration)
                        values.put(MediaStore.Audio.Media.RELATIVE_PATH,
                            Environment.DIRECTORY_MUSIC + "/" + getString(R.string.app_name) + "/"
                        )
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false)
                        ringUri =
                            contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                values)
                        // If the insert returns null, audioOutStream stays null and downloadStream
                        // reads the input without writing it anywhere.
                        if (ringUri != null) {
                            audioOutStream = contentResolver.openOutputStream(ringUri!!)
                        }
                    } else {
                        // Below Q, the file goes to the public Downloads/<app name>/ folder, and
                        // its path is recorded in DATA for saveas.
                        audioOutStream = configAudioStreamPath(File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" +
                                    getString(R.string.app_name)), fileName)
                    }
                    downloadStream(audioOutStream, input, lengthOfFile)

                    // Only the below-Q path has set filepath by now; if that file does not exist,
                    // filepath and DATA are repointed to the app's own external Downloads folder.
                    if(filepath!=null){
                       val f = File(filepath)
                        if(!f.exists() && f.length()==0L) {
                            audioOutStream = configAudioStreamPath(
                                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!, fileName
                            )
                            downloadStream(audioOutStream, input, lengthOfFile)
                        }
                    }
                    input.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return e.toString()
            }
            return null
        }

        /**
         * Besides opening the file, this sets filepath and the DATA column as side effects, so
         * saveas and the share intent use the same path.
         */
        private fun configAudioStreamPath(dir: File, fileName: String):FileOutputStream {
            dir.mkdirs()
            filepath = dir.path + File.separator + fileName + ".mp3"
            values.put(MediaStore.MediaColumns.DATA, filepath)
            return FileOutputStream(File(filepath))
        }

        /**
         * Copies 1 KB at a time and publishes a whole percent when the length is known; at 256000
         * of 512000 bytes it publishes "50". The output is flushed and closed here, while the
         * input is closed by the caller.
         */
        private fun downloadStream(
            audioOutStream: OutputStream?,
            input: InputStream,
            lengthOfFile: Int,
        ) {
            val data = ByteArray(1024)
            var total: Long = 0
            var count: Int
            while (input.read(data).also { count = it } != -1) {
                total += count.toLong()
                audioOutStream?.write(data, 0, count)
                if (lengthOfFile > 0) {
                    publishProgress("" + (total * 100 / lengthOfFile).toInt())
                }
            }
            audioOutStream?.flush()
            audioOutStream?.close()
        }

        /**
         * Runs on the UI thread, showing the latest percent in the dialog title.
         */
        override fun onProgressUpdate(vararg progress: String?) {
            title!!.text = "" + progress[0] + " %"
            title!!.setVisibility(View.VISIBLE)
        }


        /**
         * A failed fetch or write only shows its error. Otherwise DOWNLOAD_TONE and SHARE_TONE are
         * handled here, and every other type goes to saveas, which sets it as a system tone.
         */
        override fun onPostExecute(error: String?) {
            try {
                // The progress dialog is closed first, whatever the result.
                dialog!!.dismiss()
                if (error != null) {
                    Toast.makeText(this@RingToneActivity, error, Toast.LENGTH_LONG).show()
                } else if (type == DOWNLOAD_TONE) {
                    Toast.makeText(this@RingToneActivity,
                        "Download successfully at :" + util.downloadMusicPath(this@RingToneActivity),
                        Toast.LENGTH_LONG).show()
                    val song = arr_songlist[currenttrack]
                    DBOperation.addDownloadCount(this@RingToneActivity, song)

                    setlog("Download")
                } else if (type == SHARE_TONE) {
                    val share = Intent(Intent.ACTION_SEND).setType("audio/*")
                    // Below Q no MediaStore row was made, so the written file itself is shared.
                    share.putExtra(Intent.EXTRA_STREAM, ringUri ?: Uri.fromFile(File(filepath!!)))
                    startActivity(Intent.createChooser(share, "Share ringtone via:"))
                    setlog("Share")
                    val song = arr_songlist[currenttrack]
                    DBOperation.addShareCount(this@RingToneActivity, song)
                } else {
                    // Below Q, ringUri is still null here, and saveas fills it from its own
                    // insert.
                    saveas(type, ringUri, filepath, values)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Clears isFromSetting so that later resumes do not reopen the dialog, then shows the options
     * in a two-column grid. The icon order ringtone, alarm, bell, share matches positions 0 to 3,
     * which onOptionItemclick maps to RING_TONE, ALARM_TONE, NOTIFICATION_TONE and SHARE_TONE.
     */
    private fun setting() {
        try {
            isFromSetting = false
            setAsDialog = Dialog(this)
            setAsDialog!!.setContentView(R.layout.setas_dialog)
            setAsDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)

            setAsDialog!!.findViewById<View>(R.id.ll)
            val recyclerview = setAsDialog!!.findViewById<RecyclerView>(R.id.recyclerview)
            recyclerview?.layoutManager = GridLayoutManager(this, 2)
            val list = resources.getStringArray(R.array.set_menu_name).toList()
            val al_name: ArrayList<String> = ArrayList()
            al_name.addAll(list)

            val listimg = ArrayList<Int>()
            listimg.add(R.drawable.setringtone)
            listimg.add(R.drawable.alarm)
            listimg.add(R.drawable.ic_bell)
            listimg.add(R.drawable.sharen)
            val optionAdapter = SetMenuOptionAdapter(mContext, al_name, listimg)
            recyclerview?.adapter = optionAdapter
            setAsDialog!!.show()
            fbutil.shownativeBannerAd_FB(this, setAsDialog!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each position waits for the rewarded-ad callback, then starts the task for its type and
     * closes the set-as dialog; positions other than 0 to 3 do nothing.
     */
    fun onOptionItemclick(position: Int) {
        when (position) {
            0 -> try {
                fbutil.showFullFB(this,object:RewardCallBack{
                    override fun callback() {
                        DownloadFileAsync(RING_TONE).execute()
                        if (setAsDialog != null) {
                            setAsDialog!!.dismiss()
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

            1 ->
                try {
                    fbutil.showFullFB(this,object:RewardCallBack{
                        override fun callback() {
                            DownloadFileAsync(ALARM_TONE).execute()
                            if (setAsDialog != null) {
                                setAsDialog!!.dismiss()
                            }
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            2 -> {
                try {
                    fbutil.showFullFB(this,object:RewardCallBack{
                        override fun callback() {
                            DownloadFileAsync(NOTIFICATION_TONE).execute()
                            if (setAsDialog != null) {
                                setAsDialog!!.dismiss()
                            }
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            3 ->
                try {
                    fbutil.showFullFB(this,object:RewardCallBack{
                        override fun callback() {
                            DownloadFileAsync(SHARE_TONE).execute()
                            if (setAsDialog != null) {
                                setAsDialog!!.dismiss()
                            }
                        }
                    })

                } catch (e: Exception) {
                    e.printStackTrace()
                }
        }
    }

    /**
     * Playback stops only if the system reports active music and this player is playing. The tick
     * loop is removed so that no updates run after leaving; up navigation also comes through here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (manager!!.isMusicActive) {
            if (mp!!.isPlaying)
                mp!!.stop()
        }
        if (mHandler != null && mRunnable != null) {
            mHandler!!.removeCallbacks(mRunnable!!)
        }
    }

    /**
     * Releasing frees the player, and removing the runnable keeps a pending tick from touching the
     * released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        mp!!.release()
        if (mHandler != null && mRunnable != null) {
            mHandler!!.removeCallbacks(mRunnable!!)
        }
        adView?.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.optionsmenu, menu)
        return true
    }

    /**
     * The settings item leads through storage permission, then write-settings permission, then the
     * set-as dialog; below M it opens the dialog directly.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_settings -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    if (Settings.System.canWrite(mContext)) {
                        setting()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(intent, SETTING_DIALOG)
                        isFromSetting = true
                    }
                } else {
                    val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE)
                }
            } else {
                setting()
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * The track id must parse as an integer for the event log; a null id skips logging, and a
     * non-numeric id throws into the caller's catch.
     */
    private fun setlog(type: String) {
        val id = arr_songlist[currenttrack].id
        if (id != null) {
            util.logevent(Integer.parseInt(id), arr_songlist[currenttrack].name.toString(), type)
        }
    }

    /**
     * The fetch is asynchronous. Because next and previous are blocked while isdownloading is
     * true, currenttrack in the response still names the track that was requested.
     */
    private fun download() {
        try {
            apiprogressbar.visibility = View.VISIBLE
            isdownloading = true
            val retrofit = APIClient.client
            val call = retrofit!!
                .create(APIInterface::class.java)
                .filedownload(arr_songlist[currenttrack].ringurl)
            call?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    apiprogressbar.visibility = View.GONE
                    isdownloading = false
                    try {
                        // The same id-based name that playSong looks for, so a later visit to this
                        // track plays from the cache.
                        val trackFile =
                            File(SP.getFilePATH(this@RingToneActivity) + File.separator + arr_songlist[currenttrack].id)
                        // Ids that would resolve outside the cache folder are not written.
                        if (response.body() != null &&
                            isDirectChild(SP.getFilePATH(this@RingToneActivity), trackFile)) {
                            // The track is played only after the whole body has been written; on a
                            // failed write nothing plays.
                            if (writeResponseBodyToDisk(response.body()!!, trackFile)) {
                                audiofile = trackFile
                                mplay()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    call.cancel()
                    isdownloading = false
                    apiprogressbar.visibility = View.GONE
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            isdownloading = false
            apiprogressbar.visibility = View.GONE
        }
    }

    /**
     * Compares canonical paths, so ".." and separators are resolved first; with folder /x/tones,
     * /x/tones/12 passes and /x/tones/../12 fails because its parent is /x.
     */
    private fun isDirectChild(folderPath: String, file: File): Boolean {
        val folder = File(folderPath + File.separator).canonicalFile
        return file.canonicalFile.parentFile == folder
    }

    /**
     * Copies the body in 4 KB chunks and returns true only if the whole stream was written; the
     * finally block closes the body and the output on every path.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, trackFile: File): Boolean {
        var outputStream: FileOutputStream? = null
        return try {
            val fileReader = ByteArray(4096)
            val inputStream = body.byteStream()
            outputStream = FileOutputStream(trackFile)
            while (true) {
                val read = inputStream.read(fileReader)
                if (read == -1) {
                    break
                }
                outputStream.write(fileReader, 0, read)
            }
            outputStream.flush()
            inputStream.close()
            outputStream.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            body.close()
            outputStream?.close()
        }
    }

    /**
     * Up navigation does the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Request codes and task types share this table: DOWNLOAD_TONE serves as both a permission
     * request code and a task type, while PERMISSION_REQUEST_CODE and RING_TONE share the value 1
     * in those separate roles.
     */
    companion object {
        private const val RING_TONE = 1
        private const val SETTING_DIALOG = 25
        private const val ALARM_TONE = 2
        private const val NOTIFICATION_TONE = 3
        private const val SHARE_TONE = 4
        private const val PERMISSION_REQUEST_CODE = 1
        private const val DOWNLOAD_TONE = 5
    }


    /**
     * Adds the favourite count, read through toString().toInt(), to a_favourite, so "12" and 3
     * show "15". runOnUiThread makes it callable from any thread; a non-numeric count throws.
     */
    fun setFavTextCount() {
        runOnUiThread {
            fav_cnt.text = (arr_songlist[currenttrack].favourite
                .toString().toInt() +
                    arr_songlist[currenttrack].a_favourite).toString()
        }
    }

    /**
     * Same sum as the favourite count, for downloads: download parsed as an integer plus
     * a_download.
     */
    fun setDownloadTextCount() {
        runOnUiThread {
            download_cnt.text = (arr_songlist[currenttrack].download
                .toString().toInt() +
                    arr_songlist[currenttrack].a_download).toString()
        }
    }

    /**
     * Filled heart for a track in the favourites, set on the UI thread.
     */
    fun setFavFilled() {
        runOnUiThread {
            ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_24)
        }
    }

    /**
     * Outlined heart for a track not in the favourites, set on the UI thread.
     */
    fun setFavNotFilled() {
        runOnUiThread {
            ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24)
        }
    }
}
