// Stand-in for the ad SDK (com.facebook.ads), whose real code runs only on a device with the ad
// network behind it. It holds just the members the app calls. No ad is ever shown or paid for:
// every load answers, later and on the main thread, with an ad error, as a real load with no fill
// does, so the screens go on without ads.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

object AudienceNetworkAds {
    fun initialize(context: Context) {}
}

class AdError(val errorCode: Int, val errorMessage: String)

private fun answerNoFill(report: (AdError) -> Unit) {
    /**
     * In this stub every load ends here with error 1001 on the main thread; the real SDK requests
     * an ad from the network and can call onAdLoaded.
     */
    Handler(Looper.getMainLooper()).post { report(AdError(1001, "No fill")) }
}

interface Ad {
    fun destroy()
}

open class AbstractAdListener {
    open fun onError(ad: Ad, error: AdError) {}
    open fun onAdLoaded(ad: Ad) {}
    open fun onInterstitialDismissed(ad: Ad) {}
}

abstract class ListenedAd : Ad {
    private var listener: AbstractAdListener? = null

    fun setAdListener(listener: AbstractAdListener) {
        this.listener = listener
    }

    fun loadAd() = answerNoFill { listener?.onError(this, it) }

    override fun destroy() {}
}

class InterstitialAd(context: Context, placementId: String) : ListenedAd() {
    fun show(): Boolean = false
}

class NativeBannerAd(context: Context, placementId: String) : ListenedAd()

object NativeBannerAdView {
    enum class Type { HEIGHT_100 }

    /**
     * In this stub this returns an empty View; the real SDK returns a view that renders the banner
     * ad.
     */
    fun render(context: Context, ad: NativeBannerAd, type: Type): View = View(context)
}

enum class AdSize { BANNER_HEIGHT_90 }

class AdView(context: Context, placementId: String, adSize: AdSize) : View(context), Ad {
    fun loadAd() = answerNoFill {}

    override fun destroy() {}
}

class NativeAdsManager(context: Context, placementId: String, numAdsRequested: Int) {
    interface Listener {
        fun onAdsLoaded()
        fun onAdError(adError: AdError)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun loadAds() = answerNoFill { listener?.onAdError(it) }

    fun nextNativeAd(): NativeAd? = null
}

class NativeAd private constructor() : Ad {
    val isAdInvalidated = true
    val advertiserName: String? = null
    val adBodyText: String? = null
    val adSocialContext: String? = null
    val adCallToAction: String? = null

    fun hasCallToAction() = false

    fun registerViewForInteraction(view: View, mediaView: MediaView, adIcon: MediaView, clickableViews: List<View>) {}

    override fun destroy() {}
}

class NativeAdLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class AdOptionsView(context: Context, ad: NativeAd, layout: NativeAdLayout) : View(context)
