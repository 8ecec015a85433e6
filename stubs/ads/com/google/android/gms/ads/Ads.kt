/*
 * Stand-in for the mobile ads SDK, which no registry here serves. It reaches no network and shows
 * no ad content: it carries only the members the app calls, so the app's own ad code runs. An
 * interstitial is loaded as soon as loadAd is called, and show() uses it up, telling the listener
 * onAdOpened then onAdClosed.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun addTestDevice(deviceId: String) = this

        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

/** A plain view in the banner's place; loadAd only records the request. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var lastRequest: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        lastRequest = request
    }
}

class InterstitialAd(val context: Context) {
    companion object {
        /** How many interstitials have been shown in this process. */
        var shownCount = 0
            private set
    }


    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        shownCount++
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
