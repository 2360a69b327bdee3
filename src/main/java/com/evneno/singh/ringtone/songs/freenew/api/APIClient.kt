package com.evneno.singh.ringtone.songs.freenew.api

import android.os.Handler
import android.os.Looper
import com.evneno.singh.ringtone.songs.freenew.R
import com.evneno.singh.ringtone.songs.freenew.activity.App
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Caches one Retrofit instance for the process; every caller shares its base URL, timeouts and
 * converter.
 */
object APIClient {

    private var retrofit: Retrofit? = null

    val client: Retrofit?
        get() {

            // Built only on the first access; later calls return the cached instance.
            if (retrofit == null) {
                val logging = HttpLoggingInterceptor()
                // NONE means the interceptor logs nothing; raise the level to see request and
                // response traffic.
                logging.level = HttpLoggingInterceptor.Level.NONE

                // Connect, read and write each allow up to 100 seconds.
                val httpClient = OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(logging).build()

                // The base URL comes from native code, or from the app's setting when that is blank.
                // Callbacks come back on the main thread, as Retrofit does by itself on Android.
                retrofit = Retrofit.Builder()
                    .baseUrl(App.mInstance?.stringFromJNIeobj1().toString().trim()
                        .ifEmpty { App.mInstance!!.getString(R.string.api_base_url) })
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .addConverterFactory(GsonConverterFactory.create()).client(httpClient).build()
            }
            return retrofit

        }
}
