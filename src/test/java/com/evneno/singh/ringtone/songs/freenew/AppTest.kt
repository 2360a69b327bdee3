/*
 * Before each test, the database is reset and a MockWebServer is started; after each test, the
 * server is shut down. Tests set apiAnswer before launching a screen. They then use waitFor so
 * background coroutines and network calls can finish while the Robolectric main looper runs the UI
 * work they post. song, answer, saveSongs and flagged build rows and API bodies in the shapes the
 * app reads.
 */
package com.evneno.singh.ringtone.songs.freenew

import android.app.Application
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.evneno.singh.ringtone.songs.freenew.database.AppDatabase
import com.evneno.singh.ringtone.songs.freenew.database.DBOperation
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.google.gson.Gson
import java.net.InetAddress
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the app's tests share: a fresh database, an API server on the app's own address that answers
 * a POST as the test says and a GET with a track's bytes, and a wait that runs the main looper while
 * the IO threads and the network work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val server = MockWebServer()
    /**
     * The default answer has statuscode 202 and empty data. uploadAnswered202ToastsNoMoreSongs
     * expects this to end with the "No more songs" toast.
     */
    protected var apiAnswer = MockResponse().setBody("""{"statuscode":202,"message":"","data":[]}""")

    /** The API calls the server has had. */
    @Volatile
    protected var calls = 0

    @Before
    fun startServer() {
        // AppDatabase keeps its instance in a static field, which outlives each test's application.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "POST") apiAnswer.also { calls++ } else MockResponse().setBody(Buffer().write(TRACK))
        }
        val address = URL(app.getString(R.string.api_base_url))
        // The server binds the host and port of the api_base_url resource, so the app's own
        // request code reaches it unchanged. That port must be free.
        server.start(InetAddress.getByName(address.host), address.port)
    }

    @After
    fun stopServer() = server.shutdown()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(done: () -> Boolean) {
        // The budget is ten seconds. Each pass sleeps 20 ms and then runs the main looper, so work
        // posted from IO threads runs before done is checked again.
        val end = System.currentTimeMillis() + 10_000
        idle()
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    fun song(id: String, name: String) = Datum().apply {
        this.id = id
        this.name = name
        download = "3"
        favourite = "2"
        duration = 1000
        // ringurl points at this server, so fetching the track returns TRACK.
        ringurl = server.url("/files/$id.mp3").toString()
    }

    /**
     * answer(a, b) gives {"statuscode":200,"message":"","data":[a,b]}, and answer() gives an empty
     * data array.
     */
    fun answer(vararg data: Any) =
        MockResponse().setBody(Gson().toJson(mapOf("statuscode" to 200, "message" to "", "data" to data)))

    /**
     * runBlocking keeps the insert on the test thread, so the rows exist before the activity
     * starts.
     */
    fun saveSongs(vararg songs: Datum) = runBlocking { DBOperation.saveRings(songs.toList()) }

    fun flagged() = runBlocking { DBOperation.getSendData() }

    /** The row at position, bound as the list shows it. */
    fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val adapter = list.adapter!!
        // A fresh holder is created rather than reading the RecyclerView's laid-out children, so
        // any position can be bound and clicked even when off screen.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder
    }

    companion object {
        /**
         * A fixed 2048-byte body that every non-POST request receives.
         */
        val TRACK = ByteArray(2048) { it.toByte() }
    }
}
