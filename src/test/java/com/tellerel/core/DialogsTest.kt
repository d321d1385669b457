/*
 * Robolectric tests for the dialog helpers on a bare AppCompatActivity: the loading dialog, the
 * two-button alert, the web alert and the full-screen image viewer. Dialogs are reached through
 * their window's decor view, and the helpers below flatten that view tree to find buttons, the
 * WebView or the banner pager. Assertions then check which callback ran, which URL loaded, and
 * whether the dialog closed.
 */
package com.tellerel.core

import androidx.appcompat.app.AppCompatActivity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.tellerel.core.util.reviewImages
import com.tellerel.core.util.showAlert
import com.tellerel.core.util.showLoadingDialog
import com.tellerel.core.util.showWebAlert
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own created, started and
     * resumed activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Matches on the visible button text among the dialog's touchable views, and throws if no
     * button carries that text.
     */
    private fun android.app.Dialog.button(text: String) =
        window!!.decorView.touchables.filterIsInstance<Button>().first { it.text == text }

    /**
     * Depth-first flattening of a view tree, parent before children; a plain View gives a list of
     * just itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> find(v: View): T = views(v).filterIsInstance<T>().first()

    @Test
    fun loadingAndAlertDialogsCallTheirButtonsBack() {
        assertTrue(activity.showLoadingDialog().isShowing)
        val clicks = mutableListOf<String>()
        val alert = activity.showAlert("提示", "确定删除?", "确定", "取消") { yes { clicks += "yes" }; no { clicks += "no" } }
        alert.button("取消").performClick()
        assertFalse(alert.isShowing)
        // A null title and a null second label still give a usable alert, and only the yes handler
        // is set.
        activity.showAlert(null, "再次确认", "确定", null) { yes { clicks += "yes" } }.button("确定").performClick()
        // The order proves that each button ran only its own handler: "no" from the first alert,
        // then "yes" from the second.
        assertEquals(listOf("no", "yes"), clicks)

        val web = activity.showWebAlert("交易须知", null, "同意", "取消") {}
        // With null content, the web alert still loads a portal URL carrying ac=Notice.
        assertTrue(shadowOf(find<WebView>(web.window!!.decorView)).lastLoadedUrl.contains("ac=Notice"))
    }

    @Test
    fun imageViewerOpensAtThePositionAndClosesOnTap() {
        activity.reviewImages(arrayListOf("a.png", "b.png", "c.png"), 2)
        // Drains queued main-thread work so the viewer dialog and its pages exist before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The first child of BannerViewPager is taken as the inner ViewPager that holds the pages.
        val pager = find<BannerViewPager<*, *>>(dialog.window!!.decorView).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        // A tap on a page closes the whole viewer.
        pager.getChildAt(0).performClick()
        assertFalse(dialog.isShowing)
    }
}
