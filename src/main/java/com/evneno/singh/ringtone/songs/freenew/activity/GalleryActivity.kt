/*
 * Shows wallpaper images in a RecyclerView, fetching the list from the server at most once per day
 * and otherwise reading a copy cached through SP. onCreate checks connectivity and calls
 * generateArr, which either starts the asynchronous getData request or returns the cached list;
 * setAdapterData then shows the list or a no-records message. When getData runs, generateArr
 * returns the current list at once, and the Retrofit callback later stores the response, records
 * today's date and calls setAdapterData again.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.adapter.GalleryAdapter
import com.evneno.singh.ringtone.songs.freenew.api.APIClient
import com.evneno.singh.ringtone.songs.freenew.api.APIInterface
import com.evneno.singh.ringtone.songs.freenew.model.Data
import com.evneno.singh.ringtone.songs.freenew.model.ImgDataVO
import com.evneno.singh.ringtone.songs.freenew.util.SP
import com.evneno.singh.ringtone.songs.freenew.util.fbutil
import com.evneno.singh.ringtone.songs.freenew.util.util
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvnorecords: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Holds the list last loaded; it starts empty, so the first setAdapterData call made before a
     * response arrives shows the no-records view.
     */
    private var arr_imglist: ArrayList<Data>? = ArrayList()
    private var fromclass: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Only the value "gallery", in any case, changes the title; a missing or different extra
        // keeps the layout's title.
        fromclass = intent.getStringExtra("fromactivity")

        if (fromclass.equals("gallery", ignoreCase = true)) {
            toolbar.setTitle(getString(R.string.wallpaper))
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        recyclerView = findViewById(R.id.recyclerview)
        tvnorecords = findViewById(R.id.tv_norecords)
        progressBar = findViewById(R.id.progressbar)

        if (util.isConnected(this@GalleryActivity)) {
            arr_imglist = generateArr()
            setAdapterData(arr_imglist)
        } else {
            util.showNetworkDialog(this@GalleryActivity)
        }


        fbutil.showFullFB(this@GalleryActivity) {
        }


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun generateArr(): ArrayList<Data>? {
        try {
            if (util.isConnected(this)) {
                // A stored date that differs from today's, or a missing SP instance that makes the
                // left side null, triggers a fetch; a matching date reuses the saved list.
                if (SP.get(this)?.getLastApiDateImg(this) != util.getcurrentDate()) {
                    getData()
                } else {
                    // If getImg returns null, the !! throws, the catch below runs, and arr_imglist
                    // keeps its previous value.
                    arr_imglist = SP.get(this)?.getImg(this)!!
                }
            } else {

                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arr_imglist
    }

    private fun setAdapterData(imgVos: ArrayList<Data>?) {
        try {
            if (imgVos != null && imgVos.size > 0) {
                recyclerView.adapter = GalleryAdapter(this, imgVos)
                recyclerView.visibility = View.VISIBLE
                tvnorecords.visibility = View.GONE
            } else {
                recyclerView.visibility = View.GONE
                tvnorecords.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun getData(): Unit? {
        try {

            var call: Call<ImgDataVO>? = null
            progressBar.visibility = View.VISIBLE
            // One-entry request body whose key and value both come from App accessors.
            val requestBody: MutableMap<String, String> = HashMap()
            requestBody[App.mInstance?.stringFromJNIeobj3().toString()] = App.mInstance?.stringFromJNIeobj11().toString()
            val apiService = APIClient.client?.create(APIInterface::class.java)
            // With no client, call stays null and the safe-call enqueue below does nothing.
            if (apiService != null) {
                call = apiService.getImgData(util.AddAppHeader(util.setHeaders(App.mInstance?.stringFromJNIeobj13().toString().trim(), App.mInstance?.stringFromJNIeobj14().toString().trim())), App.mInstance?.stringFromJNIeobj2().toString(), requestBody)
            }
            call?.enqueue(object : Callback<ImgDataVO> {
                override fun onResponse(call: Call<ImgDataVO>, response: Response<ImgDataVO>) {
                    // Non-null data is saved and then read back from SP, so the list shown matches
                    // the cache; null data falls back to the earlier cache.
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()!!.data
                        arr_imglist = if (data != null) {
                            SP.get(this@GalleryActivity)!!.saveImg(this@GalleryActivity, data)
                            SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                        } else {
                            SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                        }
                        if (arr_imglist != null) {
                            setAdapterData(arr_imglist)
                        }
                        // The date is saved only after a successful response, so after a failure
                        // the next generateArr call on the same day fetches again.
                        SP.get(this@GalleryActivity)!!.saveApiCallDateImg(this@GalleryActivity, util.getcurrentDate())
                    } else {
                        setAdapterData(SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity))
                    }
                    progressBar.visibility = View.GONE
                }

                override fun onFailure(call: Call<ImgDataVO>, t: Throwable) {
                    call.cancel()
                    progressBar.visibility = View.GONE
                    // On failure the previously cached list is shown if there is one; a null cache
                    // leaves the current view unchanged.
                    arr_imglist = SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                    if (arr_imglist != null) {
                        setAdapterData(arr_imglist)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Unit
    }
}
