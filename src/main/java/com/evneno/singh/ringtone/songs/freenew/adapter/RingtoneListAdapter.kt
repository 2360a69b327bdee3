/*
 * Shows a RecyclerView list of Datum names with Facebook native ads placed at a fixed stride. The
 * constructor pulls one ad from the NativeAdsManager to decide whether ads appear at all. If they
 * don't, AD_DISPLAY_FREQUENCY becomes 0 and every position maps straight to a list item. Otherwise
 * getItemCount and getItemViewType reserve every AD_DISPLAY_FREQUENCY-th position, starting at 0,
 * for an ad, and onBindViewHolder maps the other positions back to list indexes. Ads are fetched
 * lazily as their slots are bound, and tapping a row passes its Datum and index to the hosting
 * RingListActivity.
 */
package com.evneno.singh.ringtone.songs.freenew.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.activity.RingListActivity
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdsManager

import java.util.ArrayList

class RingtoneListAdapter(
    private val mRecyclerViewItems: ArrayList<Datum>,
    private val pContext: Context,
    val mNativeAdsManager: NativeAdsManager

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type for list-item rows; getItemViewType returns it for every non-ad position.
     */
    private var POST_TYPE = 0

    // holds whether the first ad was invalidated (null when there was no ad).
    private var showAds: Boolean? = false

    // Every AD_DISPLAY_FREQUENCY-th position holds an Ad; 0 means no Ads.
    private var AD_DISPLAY_FREQUENCY = 5
    private val AD_TYPE = 1
    /**
     * Ads fetched so far, looked up by position / AD_DISPLAY_FREQUENCY; invalidated ads are never
     * added.
     */
    private var mAdItems: MutableList<NativeAd?> = ArrayList()

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
    }


    private class AdHolder(var nativeAdLayout: NativeAdLayout) :
        RecyclerView.ViewHolder(nativeAdLayout) {
        var mvAdMedia: MediaView =
            nativeAdLayout.findViewById(R.id.native_ad_media)
        var tvAdTitle: TextView =
            nativeAdLayout.findViewById(R.id.native_ad_title)
        var tvAdBody: TextView =
            nativeAdLayout.findViewById(R.id.native_ad_body)
        var tvAdSocialContext: TextView =
            nativeAdLayout.findViewById(R.id.native_ad_social_context)
        var tvAdSponsoredLabel: TextView =
            nativeAdLayout.findViewById(R.id.native_ad_sponsored_label)
        var btnAdCallToAction: Button =
            nativeAdLayout.findViewById(R.id.native_ad_call_to_action)
        var ivAdIcon: MediaView = nativeAdLayout.findViewById(R.id.native_ad_icon)
        var adChoicesContainer: LinearLayout =
            nativeAdLayout.findViewById(R.id.ad_choices_container)


    }


    init {
        // a missing or invalidated first ad turns Ads off
        showAds = mNativeAdsManager.nextNativeAd()?.isAdInvalidated
        // showAds is Boolean?, so both null (no ad came back) and true (invalidated) switch ads
        // off, and the adapter then acts as a plain list.
        if (showAds == null || showAds == true) {
            AD_DISPLAY_FREQUENCY = 0
        }
    }


    /**
     * viewType comes from getItemViewType, so ad rows get the native ad template and all others
     * the list item layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // return new vh object
        return if (viewType == AD_TYPE) {
            //  inflate Ad Layout.
            val nativeAdLayout: NativeAdLayout = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.native_banner_fb_rcview, viewGroup, false) as NativeAdLayout
            AdHolder(nativeAdLayout)
        } else  {

            //  inflate Post Layout.
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.list_item, viewGroup, false)
            MyViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {

            if (holder.itemViewType == AD_TYPE) {

                // fill in the Ad Template/Layout with Ad Content.
                try {
                    // The slot index is position / AD_DISPLAY_FREQUENCY, e.g. position 10 with
                    // frequency 5 is slot 2; a cached ad is reused, otherwise the next one is
                    // fetched.
                    val nativeAd =
                        if (mAdItems.size > position / AD_DISPLAY_FREQUENCY) mAdItems[position / AD_DISPLAY_FREQUENCY] else {
                            val nextAd = mNativeAdsManager.nextNativeAd()
                            // An invalidated ad is still bound this time but not cached, so its
                            // slot fetches again on the next bind.
                            if (!nextAd!!.isAdInvalidated) {
                                mAdItems.add(nextAd)
                            } else {
                                Log.w("", "Ad is invalidated!")
                            }
                            nextAd
                        }





                       val adHolder = holder as AdHolder
                    // A recycled holder may still hold the previous ad's options view; clearing
                    // first keeps exactly one in the container.
                    holder.adChoicesContainer.removeAllViews()

                    if (nativeAd != null) {
                        adHolder.tvAdTitle.text = nativeAd.advertiserName
                        adHolder.tvAdBody.text = nativeAd.adBodyText
                        adHolder.tvAdSocialContext.text = nativeAd.adSocialContext
                        adHolder.tvAdSponsoredLabel.setText(R.string.sponsored)
                        adHolder.btnAdCallToAction.text = nativeAd.adCallToAction
                        adHolder.btnAdCallToAction.visibility =
                            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                        val adOptionsView =
                            AdOptionsView(pContext, nativeAd, adHolder.nativeAdLayout)
                        adHolder.adChoicesContainer.addView(adOptionsView, 0)

                        // Create a list of clickable views
                        val clickableViews: MutableList<View> = ArrayList()
                        clickableViews.add(adHolder.ivAdIcon)
                        clickableViews.add(adHolder.mvAdMedia)
                        clickableViews.add(adHolder.btnAdCallToAction)
                        // Only the icon, media and call-to-action button respond to taps; the
                        // title and body are not in the clickable list.
                        nativeAd.registerViewForInteraction(
                            adHolder.nativeAdLayout,
                            adHolder.mvAdMedia,
                            adHolder.ivAdIcon,
                            clickableViews
                        )
                    }

                }
                catch (e: Exception){
                    e.printStackTrace()
                }
            }
            else {

                // bind as Post Layout.
                val viewHolder = holder as MyViewHolder

                // Subtracts the ad slots up to and including this position, e.g. with frequency 5,
                // position 1 gives 0 and position 6 gives 6 - 1 - 1 = 4.
                var dataIndex: Int =  if (AD_DISPLAY_FREQUENCY > 0) (position - position / (AD_DISPLAY_FREQUENCY) - 1) else position

        val data = mRecyclerViewItems[dataIndex]
        viewHolder.title.text = data.name
                // The listener captures this bind's data and dataIndex and casts the adapter's
                // context to RingListActivity.
                holder.itemView.setOnClickListener {
                    (pContext as RingListActivity).onClick(
                        data,
                        dataIndex
                    )
                }

            }
        } catch ( e: Exception ) {
            // Any failure while binding, such as an index past the list, is only printed.
            e.printStackTrace()

        }

    }


    /**
     * With frequency 5, positions 0, 5 and 10 are ads; with frequency 0 the modulo is skipped, so
     * there is no division by zero.
     */
    override fun getItemViewType(position: Int): Int {
        return if (AD_DISPLAY_FREQUENCY > 0) {
            if (position % AD_DISPLAY_FREQUENCY == 0) AD_TYPE else POST_TYPE
        } else {
            POST_TYPE
        }

    }

    /**
     * Example: 8 items with frequency 5 give 8 + (8 + 3) / 4 = 10 rows, with ads at 0 and 5 and
     * items at 1-4 and 6-9; an empty list gives 0 rows.
     */
    override fun getItemCount(): Int {
        return if (AD_DISPLAY_FREQUENCY > 0) {
            // Each run of AD_DISPLAY_FREQUENCY positions holds one ad slot and the posts after it,
            // so every row gets a position whether or not its slot's ad is cached yet.
            mRecyclerViewItems.size + (mRecyclerViewItems.size + AD_DISPLAY_FREQUENCY - 2) / (AD_DISPLAY_FREQUENCY - 1)
        } else {
            mRecyclerViewItems.size
        }
    }
}
