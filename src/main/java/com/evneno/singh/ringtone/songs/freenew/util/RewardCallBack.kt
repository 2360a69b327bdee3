/*
 * Lets fbutil's full-screen ad hand control back to the caller's flow.
 */
package com.evneno.singh.ringtone.songs.freenew.util

/**
 * Runs once a full-screen ad is over, whether it was shown or failed to load.
 */
fun interface RewardCallBack {
    fun callback()
}
