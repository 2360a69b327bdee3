/*
 * Builds each ad for the activity, attaches a listener and then starts loading, so the listener
 * decides what happens next. The interstitial shows itself as soon as it loads. It runs the
 * callback when dismissed or on error, destroying the ad in both cases. The native banner is added
 * to the dialog's container only when it loads, so a failed load leaves the container empty.
 */
package com.evneno.singh.ringtone.songs.freenew.util

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import com.evneno.singh.ringtone.songs.freenew.R
import com.facebook.ads.AbstractAdListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView

/**
 * The app's ads through the ad SDK. None of them holds the app up: a full-screen ad that fails still
 * runs its callback.
 */
object fbutil {

    private const val PLACEMENT_ID = "YOUR_PLACEMENT_ID"

    /**
     * A 90-high banner at the foot of the screen; the caller destroys it in onDestroy.
     */
    fun loadbanner90(activity: Activity): AdView {
        val adView = AdView(activity, PLACEMENT_ID, AdSize.BANNER_HEIGHT_90)
        // The ad height is in dp, so the container height in pixels is 90 times the screen
        // density; at density 3 that is 270 px.
        val height = (90 * activity.resources.displayMetrics.density).toInt()
        // The calling activity's layout must contain a banner_container view.
        activity.findViewById<ViewGroup>(R.id.banner_container)
            .addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        adView.loadAd()
        return adView
    }

    fun showFullFB(activity: Activity, callBack: RewardCallBack) {
        val interstitialAd = InterstitialAd(activity, PLACEMENT_ID)
        interstitialAd.setAdListener(object : AbstractAdListener() {
            override fun onAdLoaded(ad: Ad) {
                // The ad is shown from the load callback, so it appears whenever loading ends,
                // however long that takes.
                interstitialAd.show()
            }

            override fun onInterstitialDismissed(ad: Ad) {
                ad.destroy()
                callBack.callback()
            }

            override fun onError(ad: Ad, error: AdError) {
                ad.destroy()
                callBack.callback()
            }
        })
        interstitialAd.loadAd()
    }

    fun shownativeBannerAd_FB(activity: Activity, dialog: Dialog) {
        val nativeBannerAd = NativeBannerAd(activity, PLACEMENT_ID)
        nativeBannerAd.setAdListener(object : AbstractAdListener() {
            override fun onAdLoaded(ad: Ad) {
                // The dialog must still contain a native_banner_container when the load finishes.
                dialog.findViewById<ViewGroup>(R.id.native_banner_container).addView(
                    NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100))
            }
        })
        nativeBannerAd.loadAd()
    }
}
