/*
 * Robolectric tests for single screens against the MockWebServer portal: login, game detail, the
 * paged game list, sign-in, the task center and the points mall. Each test queues replies in the
 * order the screen sends its requests, or routes them by ac where requests run in parallel. It
 * then idles until the UI changes and reads back the fields, the toasts and the parameters the app
 * sent.
 */
package com.tellerel.core

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellerel.core.activities.BaseFragmentActivity
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.activities.LoginActivity
import com.tellerel.core.activities.PointsMallActivity
import com.tellerel.core.activities.SignActivity
import com.tellerel.core.activities.TaskCenterActivity
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.api.AppSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ScreensTest : PortalTest() {
    /**
     * Builds the activity with an optional intent and runs it through create, start and resume.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun loginScreenLogsInAndClosesOrToastsTheMessage() {
        // Queued in order: the first login is refused with a message, and the second succeeds with
        // uid u5.
        reply("""{"code":0,"message":"密码错误"}""", """{"code":1,"message":"","data":"u5"}""")
        val a = start(LoginActivity::class.java)
        a.findViewById<EditText>(R.id.name).setText("bob")
        a.findViewById<EditText>(R.id.password).setText("pw")
        a.findViewById<Button>(R.id.login).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        a.findViewById<Button>(R.id.login).performClick()
        // A successful login finishes the screen.
        idleUntil { a.isFinishing }
        assertEquals("u5", ApiDefaults.uid)
        // request() takes the oldest recorded request, which is the refused login; it carried the
        // typed name as user_name.
        assertEquals("bob", request()["user_name"])
    }

    @Test
    fun detailShowsTheOpenedGame() {
        // The detail screen reads the game id from ApiDefaults.gid, so it has to be set before
        // launch.
        ApiDefaults.gid = "8"
        // The two detail requests run in parallel, so a queue could answer them in the wrong
        // order; routing by ac avoids that.
        route("game_info" to """{"code":1,"message":"","data":{"id":"8","name":"星海","type":"0","size":"90M","intro":"太空策略"}}""",
            "game_info1" to """{"code":1,"message":"","data":{"id":"8","content":"一款游戏"}}""")
        val a = start(GameDetailActivity::class.java)
        idleUntil { a.text(R.id.text).isNotEmpty() && a.text(R.id.title).isNotEmpty() }
        assertEquals("星海", a.text(R.id.title))
        // The line joins intro and size with two spaces, and the type "0" does not appear in it.
        assertEquals("太空策略  90M", a.text(R.id.line))
        assertEquals("一款游戏", a.text(R.id.text))
        // Both the info request and the content request carry id 8.
        assertEquals(listOf("8", "8"), listOf(request()["id"], request()["id"]))
    }

    @Test
    fun gameListPagesThroughTheRankAndOpensATappedGame() {
        // Each page holds 12 games with ids like "1-5", and there are two pages in all.
        val page = { p: Int -> """{"code":1,"message":"","p":$p,"max_p":2,"data":[${(1..12).joinToString { """{"id":"$p-$it","name":"g$it"}""" }}]}""" }
        reply(page(1), page(2))
        val a = start(BaseFragmentActivity::class.java, Intent().putExtra(AppSession.typeKey(), 1))
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter!!.itemCount == 12 }
        // Scrolling to the last of the 12 items makes the list load page 2, which brings the count
        // to 24.
        list.scrollToPosition(11)
        idleUntil { list.adapter!!.itemCount == 24 }
        assertEquals(24, list.adapter!!.itemCount)
        assertEquals(listOf("1/0", "2/0"), List(2) { request().let { it["p"] + "/" + it["type"] } }) // the home's edition
        // Taps the last laid-out row, or the first child if the adapter position has no holder.
        list.findViewHolderForAdapterPosition(list.childCount - 1)?.itemView?.performClick()
            ?: list.getChildAt(0).performClick()
        assertEquals(GameDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun signScreenSignsInThenReloads() {
        ApiDefaults.saveSession("u1")
        // Queued for the request order checked at the end: status, sign, then status again with
        // today 1 and 5 points.
        reply("""{"code":1,"message":"","data":{"days":[],"today":0,"points":0}}""", """{"code":1,"message":"签到成功"}""",
            """{"code":1,"message":"","data":{"days":["2026-12-12"],"today":1,"points":5}}""")
        val a = start(SignActivity::class.java)
        idleUntil { a.text(R.id.title) == "今日未签到" }
        a.findViewById<Button>(R.id.button).performClick()
        idleUntil { a.text(R.id.title) == "今日已签到" }
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast())
        assertEquals("积分: 5", a.text(R.id.line))
        assertEquals(listOf("my_sign", "sign", "my_sign"), List(3) { request()["ac"] })
    }

    @Test
    fun taskAndMallScreensListWhatThePortalSends() {
        ApiDefaults.saveSession("u1")
        // The task has state 1, which the list shows as done. The mall reply has p 1 of max_p 2.
        reply("""{"code":1,"message":"积分 20","data":[{"title":"每日签到","points":5,"state":1}],"p":1,"max_p":1}""",
            """{"code":1,"message":"积分 20","data":[{"name":"礼品卡","points":100}],"p":1,"max_p":2}""")
        val tasks = start(TaskCenterActivity::class.java)
        idleUntil { tasks.findViewById<ListView>(R.id.list).adapter != null }
        assertEquals("每日签到  +5积分  已完成", tasks.findViewById<ListView>(R.id.list).adapter.getItem(0))
        val mall = start(PointsMallActivity::class.java)
        idleUntil { mall.findViewById<ListView>(R.id.list).adapter.count == 1 }
        assertEquals("礼品卡  100积分", mall.findViewById<ListView>(R.id.list).adapter.getItem(0))
        // With p 1 and max_p 2 the mall's button is visible.
        assertTrue(mall.findViewById<Button>(R.id.button).isShown)
    }
}
