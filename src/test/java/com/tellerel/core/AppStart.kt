/*
 * This is a start harness rather than an assertion test. It launches MainActivity under
 * Robolectric with native graphics and pumps the main looper until the list with id chosen gets an
 * adapter, or 30 s pass. It then prints every visible non-blank TextView text and writes a PNG of
 * the window to target/home.png.
 */
package com.tellerel.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellerel.core.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: the app in its host, Robolectric, against the portal named by -Dapi.base.url (not part of the test run). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Walks the views depth-first. A hidden view prunes its whole subtree, and only TextViews
     * contribute text.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 30_000
        while (activity.findViewById<RecyclerView>(R.id.chosen).adapter == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping between idles gives work off the main thread time to deliver before the
            // next check.
            Thread.sleep(20)
        }
        // Fails with a message rather than printing and drawing a screen whose feed never arrived.
        check(activity.findViewById<RecyclerView>(R.id.chosen).adapter != null) { "the home feed did not load" }
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        println("== visible texts ==\n" + texts(decor).joinToString("\n"))
        // The bitmap is sized to the decor view; a zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/home.png")
    }
}
