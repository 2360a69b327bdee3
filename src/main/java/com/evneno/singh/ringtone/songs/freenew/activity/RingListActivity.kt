/*
 * Shows a searchable list of ringtones, drawn either from the favourites store or from the general
 * catalogue, with native ads passed into the list adapter. onCreate reads the isFav extra and
 * builds the toolbar with a blocking progress dialog, the recycler view and the search view. Each
 * onResume loads data on an IO coroutine through generateArr: favourites come from DBOperation,
 * and the catalogue is read from the database on a day when an API call is already recorded, or
 * else fetched by UploadDatabaseData. arr_songlist holds the full list and tmparr_songlist the
 * shown subset. setAdapterData only starts an ad load, and the adapter is bound in the ad
 * callbacks.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.adapter.RingtoneListAdapter
import com.evneno.singh.ringtone.songs.freenew.api.APIClient
import com.evneno.singh.ringtone.songs.freenew.api.APIInterface
import com.evneno.singh.ringtone.songs.freenew.database.DBOperation
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.evneno.singh.ringtone.songs.freenew.model.RingDataVo
import com.evneno.singh.ringtone.songs.freenew.model.SendDataVo
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.util
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdsManager

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RingListActivity : AppCompatActivity(), NativeAdsManager.Listener {
    /**
     * List the adapter displays. Search refills it in place, while onResume swaps in a new
     * instance before filling it.
     */
    var tmparr_songlist: ArrayList<Datum>? = ArrayList()
    /**
     * Full unfiltered list. It is the source for search filtering and the list passed on to
     * RingToneActivity.
     */
    var arr_songlist = ArrayList<Datum>()
    var index: Int = 4
    private var mContext: Context? = null

    var recyclerView: RecyclerView? = null
    private lateinit var mNativeAdsManager: NativeAdsManager
    private val mRecyclerViewItems: MutableList<Any> = ArrayList()
    private lateinit var searchview: SearchView
    private lateinit var tvnorecords: TextView
    private lateinit var progressBar: ProgressBar
    private var mLayoutManager: LinearLayoutManager? = null
    private var adapter: RingtoneListAdapter? = null
    private var pd: ProgressDialog? = null
    private var mainvos: List<Datum>? = null
    var isLoading = false
    private var isSearch = false
    private var isfav = false
    private var page = 0
    /**
     * Reset to 0 on every search text change.
     */
    var countadsload = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any setup exception is printed and swallowed, so the activity stays open with whatever
        // views were set up before the failure.
        try {
            setContentView(R.layout.activity_ring_list)

            // A missing extra defaults to false, which selects the catalogue path in generateArr.
            isfav = intent.getBooleanExtra("isFav", false)
            mContext = this@RingListActivity
            setToolbar()
            setRecycleview()
            setSearchView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setSearchView() {
        searchview = findViewById(R.id.searchview)
        // Expands the field without a tap on the icon, then drops the focus that expanding gives
        // it.
        searchview.onActionViewExpanded()
        searchview.clearFocus()
        searchview.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Filters on every keystroke by a case-insensitive substring match in the default
            // locale. For example, the query "Tum" becomes "tum", which matches the name "Tum Hi
            // Ho" once that is lowercased. An empty query restores every song. Nothing happens
            // while arr_songlist is empty. Each name is dereferenced with !!, so a null name
            // throws into the catch below before setAdapterData runs.
            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    if (arr_songlist != null) {
                        if (arr_songlist.size > 0) {
                            tmparr_songlist!!.clear()
                            countadsload = 0
                            if (newText.isEmpty()) {
                                tmparr_songlist!!.addAll(arr_songlist)
                            } else {
                                for (vos in arr_songlist) {
                                    var songName = vos.name!!
                                    songName = songName.toLowerCase(Locale.getDefault())
                                    if (songName.contains(newText.toLowerCase(Locale.getDefault()))) {
                                        tmparr_songlist!!.add(vos)
                                    }
                                }
                            }

                            // Rebinding goes through the ad load, so the filtered list appears
                            // only after the ads callback fires.
                            setAdapterData()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return false
            }
        })
        // Returning false keeps SearchView's own close behaviour after the list is rebound.
        searchview.setOnCloseListener {
            isSearch = false
            resetAdapter()

            false
        }
    }

    /**
     * Rebinds with tmparr_songlist exactly as it stands and does not refill it from arr_songlist.
     */
    private fun resetAdapter() {
        index = 0
        mRecyclerViewItems.clear()
        setAdapterData()
    }

    private fun setToolbar() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)

        mToolbar.title = getString(R.string.app_name)
        setSupportActionBar(mToolbar)
        // Up presses are routed to onSupportNavigateUp.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Not cancelable by the user, so it stays until calladapter runs, the favourites path
        // dismisses it or onResume finds no connection.
        pd = ProgressDialog.show(this, "", "Please wait...", false, false)
    }


    private fun setRecycleview() {
        recyclerView = findViewById(R.id.recyclerview)
        tvnorecords = findViewById(R.id.tv_norecords)
        progressBar = findViewById(R.id.progressbar)
        // This manager swallows IndexOutOfBoundsException during layout.
        mLayoutManager = WrapContentLinearLayoutManager(this)

        recyclerView!!.layoutManager = mLayoutManager
    }

    /**
     * Builds no adapter here. It creates a fresh NativeAdsManager that requests 5 ads and replaces
     * the previous one, and onAdsLoaded or onAdError then bind the list through calladapter. The
     * block is posted to the UI thread because callers include IO coroutines.
     */
    internal fun setAdapterData() {
        try {
            runOnUiThread {
                mNativeAdsManager = NativeAdsManager(
                    this,
                    "YOUR_PLACEMENT_ID",
                    5
                )
                mNativeAdsManager.loadAds()
                mNativeAdsManager.setListener(this@RingListActivity)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every resume, so coming back from RingToneActivity reloads the list. When the device
     * is offline, the dialog is dismissed and no data is loaded.
     */
    override fun onResume() {
        super.onResume()
        if (util.isConnected(this)) {
            lifecycleScope.launch(Dispatchers.IO) {
                arr_songlist = generateArr()
                tmparr_songlist = ArrayList()
                if (arr_songlist != null && arr_songlist.size > 0) {
                    // Keeps a separate copy of the loaded list.
                    mainvos = ArrayList(arr_songlist)
                    if (util.isConnected(mContext!!)) {

                        tmparr_songlist!!.addAll(arr_songlist)

                    } else {
                        util.showNetworkDialog(mContext!!)
                    }
                }
                // Called even when the list is empty, so the dialog is still dismissed once the ad
                // callback binds an empty adapter.
                setAdapterData()
            }
        } else {
            pd?.dismiss()
            util.showNetworkDialog(this)
        }
    }

    /**
     * Returns arr_songlist in every case. On the upload branch, the request is only queued here,
     * so this returns the current list at once, and the network callback later refills both lists
     * and rebinds them itself.
     */
    private suspend fun generateArr(): ArrayList<Datum> {
        try {
            if (!util.isConnected(this@RingListActivity)) {
                Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show()
                return arr_songlist
            }

            if (!isfav) {
                // Once-a-day cache. If the saved last call date equals util.getcurrentDate(),
                // rings come from the database. Any other date, or a null SP instance (null
                // compared to the date is false), triggers an upload and fetch.
                if (SP.get(this)
                        ?.getlastApicallDate(this@RingListActivity) == util.getcurrentDate()
                ) {

                    arr_songlist = DBOperation.getRings()


                } else {
                    val sendData = DBOperation.getSendData()
                    // UploadDatabaseData changes progressBar visibility, so it is started on the
                    // UI thread. When getSendData returns null, no request is made.
                    runOnUiThread {
                        if (sendData != null)
                            UploadDatabaseData(sendData)
                    }
                }
            } else {
                    // Favourites need no network wait, so the dialog is closed at once.
                    pd?.dismiss()
                    arr_songlist = DBOperation.getFavourites()
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arr_songlist

    }


    /**
     * Sends the stored per-ring counters and receives ring data in the same response. Each record
     * becomes indexed keys, so two records yield data[0][id] through data[1][share], which makes
     * 18 entries, plus two further fixed entries.
     */
    private fun UploadDatabaseData(sendData: List<SendDataVo>) {
        try {
            progressBar.visibility = View.VISIBLE
            val fields = HashMap<String, Any?>()

            for (i in sendData.indices) {
                val sendDataVo = sendData[i]
                fields["data[$i][id]"] = sendDataVo.id
                fields["data[$i][download]"] = sendDataVo.a_download.toString()
                fields["data[$i][favourite]"] = sendDataVo.a_favourite.toString()
                fields["data[$i][view]"] = sendDataVo.a_view.toString()
                fields["data[$i][fullview]"] = sendDataVo.a_fullview.toString()
                fields["data[$i][settone]"] = sendDataVo.a_settone.toString()
                fields["data[$i][notification]"] = sendDataVo.a_notification.toString()
                fields["data[$i][alarm]"] = sendDataVo.a_alarm.toString()
                fields["data[$i][share]"] = sendDataVo.a_share.toString()
            }
            fields[App.mInstance?.stringFromJNIeobj3().toString()] =
                App.mInstance?.stringFromJNIeobj11().toString()
            fields[App.mInstance?.stringFromJNIeobj5().toString()] = -1
            val retrofit = APIClient.client
            var call: Call<RingDataVo>? = null
            if (retrofit != null) {

                val api = retrofit.create(APIInterface::class.java)
                if (api != null) {

                    val headerMap = util.AddAppHeader(
                        util.setHeaders(
                            App.mInstance?.stringFromJNIeobj8().toString().trim(),
                            App.mInstance?.stringFromJNIeobj9().toString().trim()
                        )
                    )


                    call = api.getSongData(
                        headerMap,
                        App.mInstance?.stringFromJNIeobj2().toString().trim(),
                        fields
                    )
                }
                if (call != null) {
                    // Retrofit on Android delivers these callbacks on the main thread, which lets
                    // them touch progressBar and show the toast directly.
                    call.enqueue(object : Callback<RingDataVo> {
                        override fun onResponse(call: Call<RingDataVo>, response: Response<RingDataVo>) {
                            if (response.isSuccessful && response.body() != null) {
                                // Status 202 means no more songs, and the lists are left
                                // unchanged.
                                if (response.body()!!.statuscode == 202) {
                                    Toast.makeText(this@RingListActivity, "No more songs", Toast.LENGTH_SHORT).show()
                                } else {
                                    val newarr = response.body()!!.data
                                    if (newarr != null) {
                                        // New rings are appended to the existing list. The whole
                                        // list is then saved, mirrored into tmparr_songlist and
                                        // rebound, and today's date is recorded, so later resumes
                                        // on the same day read from the database.
                                        arr_songlist.addAll(newarr)
                                        lifecycleScope.launch(Dispatchers.IO) {
                                            DBOperation.saveRings(arr_songlist)
                                            tmparr_songlist!!.clear()
                                            tmparr_songlist!!.addAll(arr_songlist)
                                            if (arr_songlist != null) {
                                                setAdapterData()
                                            }
                                            isLoading = false

                                                SP.get(this@RingListActivity)!!
                                                    .saveApiCallDate(this@RingListActivity,
                                                        util.getcurrentDate()
                                                    )


                                        }

                                    }
                                }
                            }
                            // Hidden after every response, successful or not.
                            progressBar.visibility = View.GONE

                        }

                        // Falls back to the cached rings. No date is saved, so the next resume
                        // tries the request again.
                        override fun onFailure(call: Call<RingDataVo>, t: Throwable) {
                            call.cancel()
                            progressBar.visibility = View.GONE
                            lifecycleScope.launch(Dispatchers.IO) {
                                arr_songlist = DBOperation.getRings()
                                tmparr_songlist!!.clear()
                                tmparr_songlist!!.addAll(arr_songlist)
                                if (arr_songlist != null) {
                                    setAdapterData()
                                }
                            }
                        }
                    })
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the detail screen only while online. It passes the full arr_songlist, not the filtered
     * list, together with the given position and the favourites flag.
     */
    fun onClick(menuItem: Datum, listPosition: Int) {

        //make an action on click
        try {
            if (util.isConnected(this)) {
                val intent = Intent(mContext, RingToneActivity::class.java)
                intent.putExtra("ringid", menuItem.id)
                intent.putExtra("pos", listPosition)
                intent.putExtra("list", arr_songlist)
                intent.putExtra("isFav", isfav)
                startActivity(intent)
            } else {
                util.showNetworkDialog(this@RingListActivity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        try {
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returning true marks up navigation as handled.
        return true
    }

    /**
     * Both ad outcomes bind the list, so songs show even when ads fail to load.
     */
    override fun onAdsLoaded() {

        try {
            calladapter()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a new adapter over the current tmparr_songlist and the latest ads manager on each
     * call, and this is where the blocking dialog normally closes.
     */
    private fun calladapter() {
        try {
            adapter = RingtoneListAdapter(tmparr_songlist!!, mContext!!, mNativeAdsManager)
            recyclerView!!.setAdapter(adapter)
            pd?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdError(adError: AdError) {
        try {
            calladapter()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A layout pass that throws IndexOutOfBoundsException is logged and abandoned instead of
     * crashing the activity.
     */
    inner class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("TAG", "meet a IOOBE in RecyclerView")
            }

        }
    }
}
