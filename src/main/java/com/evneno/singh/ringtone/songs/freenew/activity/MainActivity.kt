/*
 * Hosts the home screen: a toolbar with a navigation drawer, a three-column grid of dashboard
 * tiles, and a banner ad. Drawer items and grid positions both lead to onItemclick, which opens
 * the ringtone list, favourites, image editor, gallery, status screen or the developer's store
 * page. On each resume, if the stored last-call hour differs from the current hour, locally stored
 * counters are read on an IO coroutine and posted by UploadDatabaseData. A successful response's
 * ring list is then saved to the database and the call date recorded. Back with the drawer shut
 * shows a rating dialog instead of leaving at once.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.adapter.DashBoardAdapter
import com.evneno.singh.ringtone.songs.freenew.api.APIClient
import com.evneno.singh.ringtone.songs.freenew.api.APIInterface
import com.evneno.singh.ringtone.songs.freenew.database.DBOperation
import com.evneno.singh.ringtone.songs.freenew.model.RingDataVo
import com.evneno.singh.ringtone.songs.freenew.model.SendDataVo
import com.evneno.singh.ringtone.songs.freenew.statusdownload.StatusHomeActivity
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.fbutil
import com.evneno.singh.ringtone.songs.freenew.util.util
import com.facebook.ads.AdView
import com.google.android.material.navigation.NavigationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own drawer listener, so menu taps arrive in onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private var recyclerView: RecyclerView? = null
    /**
     * Set to the activity itself in onCreate; later handlers dereference it with !!, so it must be
     * assigned before any tile, menu or dialog action runs.
     */
    private var mContext: Context? = null
    /**
     * Banner returned by fbutil.loadbanner90, kept so onDestroy can release it.
     */
    private var adView: AdView? = null
    private var dashBoardAdapter: DashBoardAdapter? = null
    /**
     * Tile labels read from the menu_name string array and handed to the dashboard adapter.
     */
    private var strArray: ArrayList<String>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a missing resource is caught; if one is thrown, the remaining setup is skipped and
        // every field assigned after that point stays null.
        try {
            setContentView(R.layout.activity_main)
            mContext = this

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.app_name)
            setSupportActionBar(toolbar)


            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

            // The toggle links the toolbar's drawer icon to the drawer, and syncState after adding
            // the listener makes the icon match the drawer's current open or closed state.
            val toggle = ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
            drawer.addDrawerListener(toggle)
            toggle.syncState()


            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            navigationView.setNavigationItemSelectedListener(this)

            // The array is copied into a mutable ArrayList because the adapter takes one.
            strArray =
                ArrayList(resources.getStringArray(R.array.menu_name).toList())

            recyclerView =
                findViewById(R.id.recyclerview_dashboard)


            // The icon order must line up with the cases in onItemclick: position 0 opens the
            // online ringtone list, 1 the image editor, 2 favourites, 3 the gallery, 4 the status
            // screen and 5 the store page.
            val logo_img_arr =
                ArrayList<Int>()
            logo_img_arr.add(R.drawable.ringtones)
            logo_img_arr.add(R.drawable.photoedit)
            logo_img_arr.add(R.drawable.ic_favorite_black_24dp)
            logo_img_arr.add(R.drawable.wallpaper)
            logo_img_arr.add(R.drawable.recent)
            logo_img_arr.add(R.drawable.moreapp)



            dashBoardAdapter = DashBoardAdapter(mContext, strArray, logo_img_arr)
            // Three columns, so the six icons fill two rows.
            recyclerView!!.layoutManager = GridLayoutManager(this, 3)
            recyclerView!!.adapter = dashBoardAdapter


            // The banner is loaded last, after the grid is in place.
            adView = fbutil.loadbanner90(this)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Releases the banner before the base class tears the activity down.
     */
    override fun onDestroy() {
        // Null when onCreate stopped before the banner was loaded.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }


    override fun onBackPressed() {

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

        // Back closes an open drawer first. With the drawer already shut it asks for a rating,
        // whose LATER leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            rateApp(true)
        }
    }

    /**
     * isbackpressed decides whether LATER finishes the activity; the only caller here passes true.
     * RATE & REVIEW opens this package's store page through the market scheme, built from
     * packageName.
     */
    private fun rateApp(isbackpressed: Boolean) {
        try {

            AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Please, Rate and Review " + getString(R.string.app_name) + " app at PlayStore")
                .setPositiveButton(
                    "RATE & REVIEW"
                ) { _, _ ->
                    mContext!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                }
                .setNegativeButton(
                    "LATER"
                ) { _, _ ->
                    if (isbackpressed) {
                        finish()
                    }
                }
                .setIcon(R.mipmap.ic_launcher).create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {


        // Drawer items reuse the dashboard positions: camera maps to 0, editor to 1 and gallery to
        // 3, so they behave exactly like the matching tiles, including the connectivity check on
        // 0.
        when (item.itemId) {

            R.id.nav_camera -> {
                onItemclick(0)
            }
            R.id.nav_editor -> {

                onItemclick(1)
            }
            R.id.nav_gallery -> {
                onItemclick(3)
            }


            R.id.nav_downlaod ->

                downloadlist()

            R.id.nav_more ->

                moreApp()

            R.id.nav_share ->
                shareApp()

            R.id.nav_send ->

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://developer.example/policy/privacy_policy_asr.html")
                    )
                )
        }

        // The drawer closes after every selection, including ids not matched above, and returning
        // true marks the tapped item as selected.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * A failure to start DownloadListActivity is only logged.
     */
    private fun downloadlist() {
        try {
            startActivity(Intent(this, DownloadListActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shares a plain-text recommendation with a store link through a chooser. trimIndent drops the
     * blank first and last lines of the message. Any exception is swallowed.
     */
    private fun shareApp() {
        try {

            val share_intent = Intent(Intent.ACTION_SEND)

            share_intent.type = "text/plain"

            share_intent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name)
            )

            share_intent.putExtra(Intent.EXTRA_TEXT, ("\n                " +
                    "\nLet me recommend you this application\n\n" +
                    "https://play.google.com/store/apps/details?id=com.evneno.singh.ringtone.songs.freenew\n" +
                    "                \n" +
                    "                \n" +
                    "                ").trimIndent())
            startActivity(Intent.createChooser(share_intent, "choose one"))
        } catch (e: Exception) {
        }
    }


    override fun getReferrer(): Uri? {
        // From API 22 the platform supplies the referrer. Below that, it is read from the extras,
        // if there are any.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer()
        }

        val extras =
            intent.extras
        // An EXTRA_REFERRER Uri takes precedence over the EXTRA_REFERRER_NAME string, which is
        // parsed only when the Uri is absent.
        val referrer = extras?.get(Intent.EXTRA_REFERRER) as Uri?
        if (referrer != null) {
            return referrer
        }
        val referrerName =
            intent.getStringExtra(Intent.EXTRA_REFERRER_NAME)
        if (referrerName != null) {
            return try {
                Uri.parse(referrerName)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }


    /**
     * Positions outside 0 to 5 fall through the when and do nothing.
     */
    fun onItemclick(position: Int) {
        when (position) {
            0                -> {
                // Only the online ringtone list checks connectivity. Favourites at position 2 open
                // the same activity with isFav true and no check.
                if (util.isConnected(mContext!!)) {
                    startActivity(
                        Intent(this, RingListActivity::class.java).putExtra(
                            "isFav",
                            false
                        )
                    )
                } else {
                    Toast.makeText(
                        this.mContext,
                        "Please check your internet connection.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            1                -> {
                startActivity(Intent(this, SelectImageActivity::class.java))
            }
            2                ->
                startActivity(
                    Intent(this, RingListActivity::class.java).putExtra(
                        "isFav",
                        true
                    )
                )
            3                ->
                startActivity(
                    Intent(this, GalleryActivity::class.java)
                        .putExtra("fromactivity", "gallery")
                )
            4                ->
                startActivity(
                    Intent(
                        this,
                        StatusHomeActivity::class.java
                    )
                )
            5                ->
                moreApp()
        }
    }

    /**
     * Opens the developer's store listing; an exception from startActivity is ignored.
     */
    private fun moreApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
                )
            )
        } catch (e: Exception) {
        }
    }


    /**
     * Flattens the rows into indexed form fields. For example, two rows yield nine keys each,
     * data[0][id] through data[1][share], eighteen in all, plus the two added below. A null row
     * gives a null id and the string "null" for each counter, since toString is called on a null
     * receiver.
     */
    private fun UploadDatabaseData(data: List<SendDataVo?>) {
        try {
            val fields = HashMap<String, String?>()
            var i = 0
            for (item in data) {
                fields["data[$i][id]"] = item?.id
                fields["data[$i][download]"] = item?.a_download.toString()
                fields["data[$i][favourite]"] = item?.a_favourite.toString()
                fields["data[$i][view]"] = item?.a_view.toString()
                fields["data[$i][fullview]"] = item?.a_fullview.toString()
                fields["data[$i][settone]"] = item?.a_settone.toString()
                fields["data[$i][notification]"] = item?.a_notification.toString()
                fields["data[$i][alarm]"] = item?.a_alarm.toString()
                fields["data[$i][share]"] = item?.a_share.toString()
                i++
            }

            // extra request fields whose keys and values come from the native library
            fields[App.mInstance?.stringFromJNIeobj3().toString()] =
                App.mInstance?.stringFromJNIeobj11().toString()
            fields[App.mInstance?.stringFromJNIeobj5().toString()] =
                App.mInstance?.stringFromJNIeobj12().toString()

            // With no client or API instance nothing is sent and no message is shown.
            val client = APIClient.client

            if (client != null) {
                val api = client.create(APIInterface::class.java)
                if (api != null) {
                    val call = api.getSongData(
                        util.AddAppHeader(
                            util.setHeaders(
                                App.mInstance?.stringFromJNIeobj8()
                                    .toString().trim(),
                                App.mInstance?.stringFromJNIeobj9()
                                    .toString().trim())
                        ),
                        App.mInstance?.stringFromJNIeobj2().toString().trim(),
                        fields
                    )
                    // enqueue sends the request asynchronously. On Android, Retrofit delivers
                    // callbacks on the main thread, which the Toast below needs.
                    call.enqueue(object : Callback<RingDataVo> {
                        override fun onResponse(
                            call: Call<RingDataVo>,
                            response: Response<RingDataVo>
                        ) {
                            if (response.isSuccessful && response.body() != null) {
                                // A 202 statuscode in the body means the server has no more songs;
                                // nothing is saved and the call date is left as it was.
                                if (response.body()!!.statuscode == 202) {
                                    Toast.makeText(
                                        this@MainActivity,
                                        "No more songs",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    val mringVos = response.body()!!.data
                                    if (mringVos != null) {
                                        // The database write and the date save run on IO inside
                                        // lifecycleScope, so they are cancelled if the activity is
                                        // destroyed first. The date is saved only after saveRings
                                        // returns.
                                        lifecycleScope.launch(Dispatchers.IO) {
                                            DBOperation.saveRings(mringVos)


                                            SP.get(this@MainActivity)!!
                                                .saveApiCallDate(
                                                    this@MainActivity, util.getcurrentDate()
                                                )


                                        }
                                    }
                                }
                            }
                        }

                        // A failure only cancels the call; no retry or message follows here.
                        override fun onFailure(call: Call<RingDataVo>, t: Throwable) {
                            call.cancel()
                        }
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // upload the locally collected counters at most once per hour
        if (SP.get(this)?.getlastApicallHour(this) != util.getcurrentHour()) {
            // If SP.get returns null the comparison is still true, so the upload is attempted. The
            // database read runs on IO, and a null or empty result sends nothing.
            lifecycleScope.launch(Dispatchers.IO) {
                val saveData =
                    DBOperation.getSendData()
                if (saveData != null && saveData.isNotEmpty()) {
                    UploadDatabaseData(saveData)
                }
            }
        }
    }
}
