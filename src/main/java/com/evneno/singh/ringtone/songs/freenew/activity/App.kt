/*
 * Application subclass that stores itself in a companion field when it starts and initializes the
 * Audience Network ads SDK. It also exposes a set of string accessors, each returning util.decrypt
 * applied to a fixed input and the result of getk. Other screens, such as GalleryActivity when it
 * builds its image request, read these accessors through App.mInstance, so they depend on onCreate
 * having already run.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.app.Application
import com.evneno.singh.ringtone.songs.freenew.util.util
import com.facebook.ads.AudienceNetworkAds

class App : Application() {

    companion object {
        /**
         * Assigned in onCreate and null until then; callers use safe calls, so with no instance
         * `?.…toString()` yields the text "null".
         */
        internal var mInstance: App? = null
    }

    private fun getk(): String {
        var str = ""
        str = (""+str).removeSuffix("")


        return str
    }


    fun stringFromJNIeobj1(): String? {

        return util.decrypt("", getk())
    }


    fun stringFromJNIeobj2(): String? {

        return util.decrypt("", getk())
    }

    fun stringFromJNIeobj3(): String? {
        return util.decrypt("", getk())

    }

    private external fun stringFromJNIeobj10(): ByteArray

    @Throws(Exception::class)
    fun stringFromJNIeobj5(): String? {
        return util.decrypt("", getk())

    }

    fun stringFromJNIeobj6(): String? {
        return util.decrypt("", getk())

    }

    fun stringFromJNIeobj7(): String? {
        return util.decrypt("", getk())

    }

    @Throws(Exception::class)
    fun stringFromJNIeobj8(): String? {
        return util.decrypt("", getk())

    }

    @Throws(Exception::class)
    fun stringFromJNIeobj9(): String? {
        return util.decrypt("", getk())

    }

    fun stringFromJNIeobj11(): String? {
        return util.decrypt("", getk())

    }

    @Throws(Exception::class)
    fun stringFromJNIeobj12(): String? {
        return util.decrypt("", getk()).toString()

    }

    fun stringFromJNIeobj13(): String? {
        return util.decrypt("", getk())

    }

    fun stringFromJNIeobj14(): String? {
        return util.decrypt("", getk())

    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this

        // Application.onCreate runs before any activity is created, so the ads SDK is initialized
        // before screens call fbutil.showFullFB.
        AudienceNetworkAds.initialize(this)


    }
}
