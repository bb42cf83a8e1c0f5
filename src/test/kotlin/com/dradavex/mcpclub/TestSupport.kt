package com.dradavex.mcpclub

import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import android.provider.Settings
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.File
import java.time.Duration

/** Base of the app's tests: runs under MallTestRunner, writes test data for the local server, waits on the app. */
@RunWith(MallTestRunner::class)
@LazyApplication(LazyLoad.ON)
abstract class AppTest {

    /**
     * MallTestRunner creates this folder and sets the property before any test instance exists.
     */
    val testData = File(System.getProperty("mcp.testdata"))

    /** Serves [text] at [path] (as the server's data folder names it, e.g. "xml/tc/popup.xml") instead of the default. */
    fun serve(path: String, text: String) {
        File(testData, path).apply { parentFile.mkdirs() }.writeText(text)
    }

    /** The device's id, as a device has one before the app starts (the application is created on first use). */
    @Before
    fun setUpDevice() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "test-device")
    }

    @After
    fun tearDownApp() {
        // Emptied but kept, since the mcp.testdata property still names this folder for the next
        // test.
        testData.deleteRecursively()
        testData.mkdirs()
        // Drops Glide's singleton so the next test's application builds a new one.
        Glide.tearDown()
        // MCPApplication sets Glide's view tag id once per process; each test creates the application anew
        ViewTarget::class.java.getDeclaredField("tagId").apply { isAccessible = true }.set(null, null)
        ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").apply { isAccessible = true }.set(null, false)
    }

    /**
     * Runs the main looper, its clock going with the wall clock, until [done] holds, while the app's network calls
     * run on their own threads.
     */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each round moves the looper clock 10 ms and runs what is due; the sleep gives the
            // network threads wall time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            // Checked after done(), so a condition met in the last round still passes.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** Lets the app settle: runs the main looper for [ms] of wall time so that pending requests come back. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
}
