package com.tellerel.core

import android.os.Looper
import com.tellerel.core.listener.AccountListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the app's classes against a MockWebServer standing in for the portal (through the api.base.url setting). */
@RunWith(RobolectricTestRunner::class)
abstract class PortalTest {
    /**
     * A new server for each test instance, so queued answers and dispatchers never carry over
     * between tests.
     */
    val server = MockWebServer()

    @Before
    fun startPortal() {
        server.start()
        // The app reads the portal URL from this property. url("/") gives the random port with a
        // trailing slash.
        System.setProperty("api.base.url", server.url("/").toString())
    }

    @After
    fun stopPortal() {
        server.shutdown()
        System.clearProperty("api.base.url")
    }

    /**
     * Answers are served in request order. This relies on the default queue dispatcher, so don't
     * mix it with route in one test.
     */
    fun reply(vararg bodies: String) = bodies.forEach {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody(it))
    }

    /** Answers each request by its ac parameter, for screens that send requests in parallel. */
    fun route(vararg answers: Pair<String, String>) {
        server.dispatcher = object : Dispatcher() {
            // An unknown ac gets code 0 with message "?", so unrouted calls fail instead of
            // hanging.
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "application/json")
                .setBody(answers.toMap()[request.requestUrl!!.queryParameter("ac")] ?: """{"code":0,"message":"?"}""")
        }
    }

    /** 204: Retrofit hands the callback a response whose body() is null. */
    fun replyNoBody() = server.enqueue(MockResponse().setResponseCode(204))

    /**
     * The connection drops before any response is sent, which the app sees as a network failure.
     */
    fun replyFailure() = server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

    /** The URL of the request that [request] took last. */
    var lastUrl = ""

    /** The query (or form) parameters of the next request the app sent. */
    fun request(): Map<String, String> {
        // Waits up to 5 s. If the app sent nothing, !! fails the test.
        val r = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)!!
        val body = r.body.readUtf8()
        val url = r.requestUrl!!
        lastUrl = url.toString()
        // Query values come already decoded. Form fields from the body override query parameters
        // of the same name.
        val params = url.queryParameterNames().associateWith { url.queryParameter(it) ?: "" }.toMutableMap()
        body.split("&").filter { "=" in it }.forEach {
            // Splits only at the first '=', so a value may itself contain '='.
            val (k, v) = it.split("=", limit = 2)
            params[k] = java.net.URLDecoder.decode(v, "UTF-8")
        }
        return params
    }

    /** Loops the main looper until [done] holds or 10 s pass. */
    fun idleUntil(done: () -> Boolean) {
        // Returns silently at the deadline, so callers assert afterwards.
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The pause lets background network threads post their callbacks to the main looper.
            Thread.sleep(10)
        } while (System.currentTimeMillis() < deadline)
    }

    /** Records every callback as "name:arg"; [await] waits for the first. */
    class Recorder : AccountListener {
        val calls = mutableListOf<String>()
        var value: Any? = null
        override fun showMessage(message: String) { calls += "showMessage:$message" }
        override fun onDone() { calls += "onDone" }
        override fun onSuccess(bean: Any?) { value = bean; calls += "onSuccess" }
        override fun onFailed() { calls += "onFailed" }
        override fun onFail(error: String) { calls += "onFail:$error" }
        override fun onError() { calls += "onError" }
        override fun onList(list: ArrayList<*>, p: Int, max_p: Int) { value = list; calls += "onList:$p/$max_p" }
        override fun onPage(list: ArrayList<*>, p: Int, max_p: Int) { value = list; calls += "onPage:$p/$max_p" }
        override fun onListLoaded(list: ArrayList<*>, p: Int, max_p: Int) { value = list; calls += "onListLoaded:$p/$max_p" }
        override fun onTaskList(list: ArrayList<*>, message: String) { value = list; calls += "onTaskList:$message" }
        override fun onPointMall(list: ArrayList<*>, p: Int, max_p: Int, message: String) { value = list; calls += "onPointMall:$p/$max_p:$message" }
    }

    /**
     * One more pass after the first callback runs anything the same response posts next, such as
     * onDone.
     */
    fun await(recorder: Recorder): List<String> {
        idleUntil { recorder.calls.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        return recorder.calls
    }
}
