/*
 * These tests cover GameRemote, SearchRemote, HomeRemote and ContactRemote, using one queued reply
 * per call and the captured request in q. GameRemote loads send the game id given to
 * openGameDetail, so the first test opens g9 before any game load. The later tests check envelope
 * parsing, the signing of gift and news calls, and which callback each method uses on failure.
 */
package com.tellerel.core

import android.app.Activity
import com.tellerel.core.account.*
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.*
import com.tellerel.core.util.md5
import com.tellerel.core.util.openGameDetail
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CatalogTest : PortalTest() {
    /**
     * Extra fields giving page 2 of 5 for paged replies.
     */
    private val pg = ""","p":2,"max_p":5"""
    private lateinit var q: Map<String, String>

    @Before
    fun login() = ApiDefaults.saveSession("u7")

    private fun ok(data: String, extra: String = "") = """{"code":1,"message":"ok","data":$data$extra}"""
    /**
     * Joins the named parameters of q with spaces; a missing key throws.
     */
    private fun sent(vararg keys: String) = keys.joinToString(" ") { q[it]!! }

    // body null: no body; "!": network failure (nothing recorded)
    private fun call(body: String?, f: (Recorder) -> Unit): Recorder {
        // null queues an empty body and ! queues a network failure; any other value is the reply
        // body.
        when (body) { null -> replyNoBody(); "!" -> replyFailure(); else -> reply(body) }
        val r = Recorder()
        f(r)
        await(r)
        // No request is captured after a network failure, so q is left as it was.
        if (body != "!") q = request()
        return r
    }

    @Test
    fun openedGameInfoDetailDealsAndServers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Robolectric only records the intent for GameDetailActivity, yet the later game loads
        // send id g9 without taking it as an argument.
        activity.openGameDetail("g9")
        assertEquals(GameDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // loadGameInfo is signed with the uid, and its id comes from the opened game.
        val info = call(ok("""{"id":"g9","name":"仙侠"}""")) { GameRemote.loadGameInfo(it) }
        assertEquals("game_info u7 g9 仙侠", sent("ac", "uid", "id") + " " + (info.value as Game).name)
        val detail = call(ok("""{"content":"简介"}""")) { GameRemote.loadGameDetail(it) }
        assertEquals("game_info1 g9 简介", sent("ac", "id") + " " + (detail.value as GameDetail).content)
        // Deals and servers both report onList with the envelope's page 2 of 5; deals use
        // game_info3 and servers use game_info2.
        assertEquals(listOf("onList:2/5"), call(ok("[]", pg)) { GameRemote.loadGameDeal(3, it) }.calls)
        assertEquals("game_info3 g9 3", sent("ac", "id", "p"))
        assertEquals(listOf("onList:2/5"), call(ok("[]", pg)) { GameRemote.loadGameServer(4, it) }.calls)
        assertEquals("game_info2 g9 4", sent("ac", "id", "p"))
    }

    @Test
    fun categoriesCategoryGamesAndRank() {
        val sorts = call(ok("""[{"name":"角色"}]""")) { GameRemote.loadCategories(it) }
        assertEquals("fenlei 角色", sent("ac") + " " + (sorts.value as List<*>).filterIsInstance<Sort>()[0].name)
        assertEquals(listOf("onList:2/5"), call(ok("[]", pg)) { GameRemote.loadCategoryGames(6, 3, it) }.calls)
        assertEquals("fenlei_game 6 3", sent("ac", "type", "p"))
        // loadRank's three Ints go to t, type and p, in that order.
        val rank = call(ok("""[{"name":"仙侠"}]""", pg)) { GameRemote.loadRank(1, 2, 3, it) }
        assertEquals(listOf("onList:2/5"), rank.calls)
        assertEquals("paihang 1 2 3 仙侠", sent("ac", "t", "type", "p") + " " + (rank.value as List<*>).filterIsInstance<Game>()[0].name)
    }

    @Test
    fun claimGiftIsSignedAndFallsBackWithoutCode() {
        // The gift code string in data becomes the value, and the request is signed with uid u7.
        assertEquals("CODE-1", call(ok("\"CODE-1\"")) { GameRemote.loadGift("lb1", it) }.value)
        assertEquals("get_lb u7 lb1", sent("ac", "uid", "id"))
        assertEquals(md5("u7" + q["t"] + "SIGN_SALT_PLACEHOLDER"), q["sign"])
        // Code 1 without data still succeeds, with a fixed text in place of a gift code.
        assertEquals("未生成礼包码,请重新领取", call("""{"code":1,"message":"ok"}""") { GameRemote.loadGift("lb1", it) }.value)
    }

    @Test
    fun searchAndHotSearch() {
        val found = call(ok("""[{"name":"仙侠"}]""")) { SearchRemote().search("仙", it) }
        assertEquals("search_info 仙 仙侠", sent("ac", "keyword") + " " + (found.value as List<*>).filterIsInstance<Game>()[0].name)
        val hot = call(ok("""[{"name":"传奇"}]""")) { SearchRemote().loadHotSearch(it) }
        assertEquals("hot_so 传奇", sent("ac") + " " + (hot.value as List<*>).filterIsInstance<Text>()[0].name)
    }

    @Test
    fun homePagedByTypeAndNews() {
        // The home page reply uses a string code and a nested list in data, and the request also
        // sends ct newapp.
        val page = call("""{"code":"1","data":[[{"name":"仙侠"}]]}""") { HomeRemote().loadPage(1, 2, 3, it) }
        assertEquals("newapp index 1 2 3 仙侠", sent("ct", "ac", "type", "t", "p") + " " + (page.value as Home).data!![0][0].name)
        // loadHomeByType reads the jingpin field from the top level, not from data.
        val byType = call("""{"code":"1","jingpin":[{"name":"传奇"}]}""") { HomeRemote().loadHomeByType(2, it) }
        assertEquals("index 2 传奇", sent("ac", "type") + " " + (byType.value as Home).jingpin!![0].name)
        // News sends its type as classid and is signed with the uid.
        assertEquals(listOf("onList:2/5"), call(ok("[]", pg)) { HomeRemote().loadMainNews(7, 3, it) }.calls)
        assertEquals("news 7 3 u7", sent("ac", "classid", "p", "uid"))
        assertEquals(md5("u7" + q["t"] + "YOUR_SIGN_SALT"), q["sign"])
    }

    @Test
    fun contact() {
        val r = call(ok("""{"qq":"10001","phone":"400"}""")) { ContactRemote().loadContact(it) }
        assertEquals("contact 10001", sent("ac") + " " + (r.value as AboutInfo).qq)
    }

    /**
     * loadRank passes code-0 messages, empty-body fallbacks and exception text to onFail, while
     * loadGameDeal reports onError for all three.
     */
    @Test
    fun failuresReachTheListenerOnce() {
        assertEquals(listOf("onFail:没有数据"), call("""{"code":0,"message":"没有数据"}""") { GameRemote.loadRank(1, 1, 1, it) }.calls)
        assertEquals(listOf("onFail:查询失败"), call(null) { GameRemote.loadRank(1, 1, 1, it) }.calls)
        assertEquals(true, call("!") { GameRemote.loadRank(1, 1, 1, it) }.calls.single().startsWith("onFail:java.io"))
        for (body in listOf("""{"code":0,"message":"无"}""", null, "!")) assertEquals(listOf("onError"), call(body) { GameRemote.loadGameDeal(1, it) }.calls)
        // With code 1 but no data, loadGameInfo reports onError while loadGameDetail reports
        // onFail with the message.
        assertEquals(listOf("onError"), call("""{"code":1,"message":"下架"}""") { GameRemote.loadGameInfo(it) }.calls)
        assertEquals(listOf("onFail:下架"), call("""{"code":1,"message":"下架"}""") { GameRemote.loadGameDetail(it) }.calls)
        assertEquals(listOf("onFail:查询失败,请稍后重试"), call(null) { SearchRemote().search("仙", it) }.calls)
        assertEquals(listOf("onError"), call(null) { SearchRemote().loadHotSearch(it) }.calls)
        assertEquals(listOf("onFail:获取失败"), call(null) { HomeRemote().loadPage(1, 1, 1, it) }.calls)
        assertEquals(listOf("onFail:获取失败"), call(null) { HomeRemote().loadMainNews(0, 1, it) }.calls)
        // An empty body still reaches success here: the value is a Home whose data is null.
        val empty = call(null) { HomeRemote().loadHomeByType(1, it) }
        assertEquals(null, (empty.value as Home).data)
        assertEquals(listOf("onFail:获取失败"), call(null) { ContactRemote().loadContact(it) }.calls)
    }
}
