/*
 * Tests MainActivity's home screen against the MockWebServer portal from PortalTest. A custom
 * dispatcher answers only the ac=index request with the home feed, and it can hold that answer on
 * a latch so the test can recreate or inspect the activity first. Each test launches the activity,
 * idles the main looper until the feed is applied, then checks the banner, news ticker, chosen
 * list and tabs. It also checks the intents or toasts produced by taps, before and after
 * ApiDefaults.saveSession stores a user.
 */
package com.tellerel.core

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.gushenge.atools.ui.ArcButton
import com.tellerel.core.activities.BaseFragmentActivity
import com.tellerel.core.activities.BrowserActivity
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.activities.LoginActivity
import com.tellerel.core.activities.MainActivity
import com.tellerel.core.activities.PointsMallActivity
import com.tellerel.core.activities.SignActivity
import com.tellerel.core.activities.TaskCenterActivity
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.api.AppSession
import com.tellerel.core.uis.AutoScrollView
import com.zhpan.bannerview.BannerViewPager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class HomeTest : PortalTest() {
    /**
     * Game JSON with an empty icon, so no real image has to load.
     */
    private fun game(id: String) = """{"id":"$id","name":"游戏$id","icon":""}"""
    /**
     * Two banners, only the first with a gid. Two news items with ids 31 and 32, three chosen
     * games (ids 1 to 3), and three inner lists under data, matching the three tab pages asserted
     * below.
     */
    private val home = """{"code":"1","message":"","banner":[{"gid":"7","image":""},{"image":""}],
        "news":[{"id":"31","title":"开服公告"},{"id":"32","title":"活动"}],"jingpin":[${game("1")},${game("2")},${game("3")}],
        "data":[[${game("4")}],[${game("5")}],[${game("6")}]]}"""

    /**
     * Replaces the dispatcher, so later calls win. An index request blocks the server thread on
     * answered for up to 5 s, then gets the same response each time. The default latch of count 0
     * never waits, and every other request gets a code-0 answer.
     */
    private fun serve(index: MockResponse, answered: CountDownLatch = CountDownLatch(0)) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.contains("ac=index")) index.also { answered.await(5, TimeUnit.SECONDS) }
                else MockResponse().setBody("""{"code":0,"message":"未匹配到推广码"}""")
        }
    }

    /**
     * The feed counts as shown once the chosen list has an adapter. If that never happens,
     * idleUntil gives up after 10 s and the assertions fail.
     */
    private fun launch(index: String = home): MainActivity {
        serve(MockResponse().setHeader("Content-Type", "application/json").setBody(index))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The chosen list gets its adapter only after the index answer is applied.
        idleUntil { activity.findViewById<RecyclerView>(R.id.chosen).adapter != null }
        return activity
    }

    private fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    @Test
    fun homeFeedFillsBannerNewsChosenListAndTabs() {
        val a = launch()
        val banner = a.view<BannerViewPager<*, *>>(R.id.banner).getChildAt(0) as ViewPager
        // Both banner entries are shown, including the one without a gid.
        assertEquals(2, banner.adapter!!.count)
        assertEquals(2, a.view<AutoScrollView>(R.id.news_title).adapter.count)
        assertEquals(3, a.view<RecyclerView>(R.id.chosen).adapter!!.itemCount)
        assertEquals("精品·手机网游", a.view<TextView>(R.id.chosen_title).text)
        val tabs = a.view<TabLayout>(R.id.tab)
        assertEquals(listOf("人气热门", "最新上架", "新游预告"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<ArcButton>(R.id.text).text })
        // The first, selected tab has white text (0xFFFFFFFF as Int is -1), and the others are
        // black.
        assertEquals(0xFFFFFFFF.toInt(), tabs.getTabAt(0)!!.customView!!.findViewById<ArcButton>(R.id.text).currentTextColor)
        assertEquals(0xFF000000.toInt(), tabs.getTabAt(1)!!.customView!!.findViewById<ArcButton>(R.id.text).currentTextColor)
        assertEquals(3, a.view<ViewPager>(R.id.viewpager).adapter!!.count)
        // Drains every recorded request, then checks that at least one index request asked for
        // type=0.
        assertTrue(List(server.requestCount) { server.takeRequest().path!! }.any { "ac=index" in it && "type=0" in it })

        // Recreated before the answer came: the new fragment loads, the left one stops its spinner and fills nothing.
        val answered = CountDownLatch(1)
        // The latch keeps the index answer back until after recreate, so the reply lands on both
        // the old and the new fragment.
        serve(MockResponse().setHeader("Content-Type", "application/json").setBody(home), answered)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The spinner is switched on by hand so the test can see the left activity switch it off.
        val leftRoot = controller.get().view<SwipeRefreshLayout>(R.id.root).apply { isRefreshing = true }
        val leftChosen = controller.get().view<RecyclerView>(R.id.chosen)
        controller.recreate()
        answered.countDown()
        idleUntil { !leftRoot.isRefreshing && controller.get().view<RecyclerView>(R.id.chosen).adapter != null }
        assertEquals(3, controller.get().view<RecyclerView>(R.id.chosen).adapter!!.itemCount)
        // The left activity's list is never filled with the late answer.
        assertEquals(null, leftChosen.adapter)
    }

    @Test
    fun otherCodeToastsAndAFailureStopsTheSpinner() {
        // One body is a well-formed code "0" answer with a message; the other is not JSON, so
        // parsing fails.
        for (body in listOf("""{"code":"0","message":"维护中"}""", "<html>")) {
            val answered = CountDownLatch(1)
            serve(MockResponse().setBody(body), answered)
            val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Refreshing is forced on before the answer is released, so idleUntil waits for the
            // code path to clear it.
            val root = a.view<SwipeRefreshLayout>(R.id.root).apply { isRefreshing = true }
            answered.countDown()
            idleUntil { !root.isRefreshing }
            assertFalse(root.isRefreshing)
            assertEquals(null, a.view<RecyclerView>(R.id.chosen).adapter)
        }
        // After the loop the latest toast is still the code-0 message, so the parse failure showed
        // no newer toast.
        assertEquals("维护中", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Clicks the view and returns the next started intent. That intent is null when nothing
     * started, so the callers' !! throws.
     */
    private fun MainActivity.opens(id: Int): android.content.Intent {
        view<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun entryButtonsNeedLoginThenOpenTheirScreens() {
        val a = launch()
        // With no saved session, the sign entry goes to login instead.
        assertEquals(LoginActivity::class.java.name, a.opens(R.id.tvSign).component!!.className)
        val more = a.opens(R.id.more)
        assertEquals(BaseFragmentActivity::class.java.name, more.component!!.className)
        // The more entry needs no login and opens the fragment host with type 1.
        assertEquals(1, more.getIntExtra(AppSession.typeKey(), 0))

        // From here on uid u9 is stored, so the entries open their own screens.
        ApiDefaults.saveSession("u9")
        assertEquals(SignActivity::class.java.name, a.opens(R.id.tvSign).component!!.className)
        assertEquals(TaskCenterActivity::class.java.name, a.opens(R.id.tvTask).component!!.className)
        assertEquals(PointsMallActivity::class.java.name, a.opens(R.id.tvScore).component!!.className)
        val lottery = a.opens(R.id.tvChoujiang)
        assertEquals(BrowserActivity::class.java.name, lottery.component!!.className)
        // The lottery page URL ends with the stored uid.
        assertTrue(lottery.getStringExtra(AppSession.urlKey())!!.endsWith("uid=u9"))
        // The share entry opens an activity with type 13.
        assertEquals(13, a.opens(R.id.tvShare).getIntExtra(AppSession.typeKey(), 0))
    }

    @Test
    fun bannerAndListTapsOpenTheGameAndNewsTapOpensTheBrowser() {
        val a = launch()
        val banner = a.view<BannerViewPager<*, *>>(R.id.banner).getChildAt(0) as ViewPager
        // The first banner has gid 7, so a tap opens the detail screen and stores that gid.
        banner.getChildAt(0).performClick()
        assertEquals(GameDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("7", ApiDefaults.gid)
        banner.currentItem = 1
        // Lets the pager settle on the second page before its view is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        banner.getChildAt(1).performClick()
        // The second banner has no gid, so a tap gives this toast instead of opening a game.
        assertEquals("打开失败,游戏不存在", ShadowToast.getTextOfLatestToast())

        // Position 2 in the chosen list is the third game, whose id is "3".
        a.view<RecyclerView>(R.id.chosen).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("3", ApiDefaults.gid)

        val news = a.view<AutoScrollView>(R.id.news_title)
        // Clicks the ticker's second item, whose news id is 32.
        news.performItemClick(news.adapter.getView(1, null, news), 1, 1)
        val browser = shadowOf(a).nextStartedActivity
        assertEquals("资讯详情", browser.getStringExtra(AppSession.titleKey()))
        assertTrue(browser.getStringExtra(AppSession.urlKey())!!.endsWith("id=32"))
    }
}
