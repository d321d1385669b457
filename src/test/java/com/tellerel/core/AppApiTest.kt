/*
 * These tests exercise AppApi. Each step queues one reply through call(), runs the API call into a
 * Recorder, waits, and keeps the captured request in q for parameter checks. When an action name
 * is given, call() also asserts that the request is signed for uid u7, which is set before every
 * test, and that it carries that action. Later tests cover the POST form, the lambda-based
 * AlertBuilder callbacks, and which callback each method uses on failure.
 */
package com.tellerel.core

import android.app.Activity
import com.tellerel.core.account.AppApi
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.*
import com.tellerel.core.util.md5
import com.tellerel.core.util.shareWeb
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URLDecoder

class AppApiTest : PortalTest() {
    /**
     * Extra envelope fields giving page 2 of 5; paged callbacks then record 2/5.
     */
    private val pg = ""","p":2,"max_p":5"""
    /**
     * Holds the last captured request; call() updates it unless the reply was a network failure.
     */
    private lateinit var q: Map<String, String>

    /**
     * Runs before every test, so signed() can always expect uid u7.
     */
    @Before
    fun login() = ApiDefaults.saveSession("u7")

    private fun ok(data: String, extra: String = "") = """{"code":1,"message":"ok","data":$data$extra}"""
    /**
     * Builds an envelope with no data field. code defaults to 1, so a message alone reads as
     * success.
     */
    private fun msg(m: String, code: Int = 1) = """{"code":$code,"message":"$m"}"""
    /**
     * Checks the uid and that sign equals md5(uid + t + this file's salt).
     */
    private fun signed(p: Map<String, String>) {
        assertEquals("u7", p["uid"])
        assertEquals(md5("u7" + p["t"] + "YOUR_SIGN_SALT"), p["sign"])
    }

    // body null: no body; "!": network failure (nothing recorded)
    private fun call(body: String?, ac: String? = null, f: (Recorder) -> Unit): Recorder {
        when (body) { null -> replyNoBody(); "!" -> replyFailure(); else -> reply(body) }
        val r = Recorder()
        f(r)
        await(r)
        // A network failure leaves no request, so q keeps the previous one.
        if (body != "!") q = request()
        // The request is checked for signing and for its ac only when an action name is passed.
        if (ac != null) signed(q).also { assertEquals(ac, q["ac"]) }
        return r
    }

    @Test
    fun signInfoSignInAndReSign() {
        val info = call(ok("""{"days":["1"],"today":1,"points":30}"""), "my_sign") { AppApi.getSignInfo(it) }
        assertEquals(30, (info.value as Sign).points)
        // A message-only reply still counts as success: onSuccess fires with the message as value.
        val sign = call(msg("签到成功"), "sign") { AppApi.signIn(it) }
        assertEquals(listOf("onSuccess"), sign.calls)
        assertEquals("签到成功", sign.value)
        assertEquals(listOf("onDone"), call(ok("[]"), "bu_sign") { AppApi.signUp("2024-05-01", it) }.calls)
        assertEquals("2024-05-01", q["date"])
    }

    @Test
    fun tasksPointMallProductAndBuy() {
        // onTaskList carries the envelope message, and the value holds the parsed Task list.
        val tasks = call("""{"code":1,"message":"今日任务","data":[{"title":"签到"}]}""", "renwu") { AppApi.getTasks(it) }
        assertEquals(listOf("onTaskList:今日任务"), tasks.calls)
        assertEquals("签到", (tasks.value as List<*>).filterIsInstance<Task>()[0].title)
        // getPointMall(3, 2) sends type 3 and p 2. The record shows the envelope's page 2 of 5
        // plus the message.
        assertEquals(listOf("onPointMall:2/5:ok"), call(ok("[]", pg), "mall") { AppApi.getPointMall(3, 2, it) }.calls)
        assertEquals("3/2", "${q["type"]}/${q["p"]}")
        // No action name is passed, so signing is not checked; ac and id are read from q directly.
        val detail = call(ok("""{"id":"m1","name":"皮肤"}""")) { AppApi.getProductDetail("m1", it) }
        assertEquals("mall_info/m1/皮肤", "${q["ac"]}/${q["id"]}/${(detail.value as ProductDetail).name}")
        val buy = call(ok("""{"id":"o1"}"""), "trade_buy") { AppApi.buyProduct(1, "m1", "9.9", it) }
        assertEquals("o1", (buy.value as Deal).id)
        assertEquals("1/m1/9.9", "${q["type"]}/${q["goods_id"]}/${q["money"]}")
    }

    @Test
    fun tradeListDetailAndTrends() {
        // The arguments map in order to sort, system, smoney, emoney, keyword and p, and ac is
        // trade.
        assertEquals(listOf("onPage:2/5"), call(ok("[]", pg)) { AppApi.getTradeList(1, 2, "10", "99", "剑", 2, it) }.calls)
        assertEquals("trade 1 2 10 99 剑 2", listOf("ac", "sort", "system", "smoney", "emoney", "keyword", "p").joinToString(" ") { q[it]!! })
        reply(ok("""{"id":"d1","title":"满级号"}"""))
        var got: Any? = null
        // getTradeInfo takes an AlertBuilder block; here only its success lambda runs, receiving a
        // DealProductDetail.
        AppApi.getTradeInfo("d1") { success { got = it } }
        idleUntil { got != null }
        assertEquals("满级号", (got as DealProductDetail).title)
        // The request is read with request() directly, because this call did not go through call()
        // and q is stale.
        assertEquals("trade_info u7 d1", request().let { "${it["ac"]} ${it["uid"]} ${it["id"]}" })
        assertEquals(listOf("onPage:2/5"), call(ok("[]", pg)) { AppApi.getTradeTrends(3, it) }.calls)
        assertEquals("trade_trends 3", "${q["ac"]} ${q["p"]}")
    }

    @Test
    fun addTradePostsASignedFormAndCode2GivesOnError() {
        val fields = listOf("name", "introduction", "content", "gname", "sname", "gid", "two_passwd", "images", "xuid", "money", "system")
        reply(msg("发布成功"))
        val r = Recorder()
        AppApi.addTrade("号", "简介", "内容", "仙侠", "一区", "g9", "pw", "a.png", "x1", "50", 1, r)
        assertEquals(listOf("onSuccess"), await(r))
        // The request is taken straight from server so the raw POST body can be read.
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        // Splits the form on & and URL-decodes each value after the first =; keys are kept as
        // sent.
        val form = sent.body.readUtf8().split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        signed(form)
        assertEquals("号 简介 内容 仙侠 一区 g9 pw a.png x1 50 1", fields.joinToString(" ") { form[it]!! })
        // A code-2 reply leads to onError rather than onFail.
        assertEquals(listOf("onError"), call(msg("请先实名", 2), "trade_add") { AppApi.addTrade("", "", "", "", "", "", "", "", "", "", 0, it) }.calls)
    }

    @Test
    fun myTradesDeleteAndPay() {
        assertEquals(listOf("onPage:2/5"), call(ok("[]", pg), "trade_my") { AppApi.getMyTrades(1, 2, it) }.calls)
        assertEquals("1/2", "${q["type"]}/${q["p"]}")
        assertEquals(listOf("onSuccess"), call(msg("已删除"), "trade_my_del") { AppApi.deleteTrade("d1", it) }.calls)
        assertEquals("d1", q["id"])
        // payTrade reports onDone where deleteTrade reports onSuccess, and it sends oid instead of
        // id.
        assertEquals(listOf("onDone"), call(msg("已支付")) { AppApi.payTrade("o1", it) }.calls)
        assertEquals("trade_pay u7 o1", "${q["ac"]} ${q["uid"]} ${q["oid"]}")
    }

    @Test
    fun welfareCustomerServiceAndGiftSearch() {
        val weal = call(ok("""[{"title":"首充"}]""")) { AppApi.getWelfare(it) }
        assertEquals("welfare u7 首充", "${q["ac"]} ${q["uid"]} ${(weal.value as List<*>).filterIsInstance<Weal>()[0].title}")
        assertEquals(listOf("onPage:2/5"), call(ok("[]", pg)) { AppApi.getCustomerService(4, 2, it) }.calls)
        assertEquals("kf 4 2", "${q["ac"]} ${q["type"]} ${q["p"]}")
        assertEquals(listOf("onPage:2/5"), call(ok("[]", pg)) { AppApi.searchGifts(2, "剑", it) }.calls)
        assertEquals("lb 2 剑", "${q["ac"]} ${q["p"]} ${q["keyword"]}")
    }

    @Test
    fun friendShareOpensTheShareBoard() {
        // A real Activity is needed because shareWeb shows its dialog from it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        reply(ok("""{"title":"好游戏","content":"来玩","icon":"http://i/x.png","url":"http://s/u"}"""))
        var shared = false
        // The success lambda casts the data to Share and opens the board; shared is set only after
        // that.
        AppApi.getFriendShare { success { (it as Share).run { activity.shareWeb(title, content, icon, url) }; shared = true } }
        idleUntil { shared }
        request().also { signed(it); assertEquals("app_friend", it["ac"]) }
        // The board is the latest AlertDialog; its items list the share title first, then four
        // targets.
        val board = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("分享", board.title)
        assertEquals(listOf("好游戏", "微信", "朋友圈", "QQ", "QQ空间"), board.items.map { it.toString() })
    }

    /**
     * buyProduct and payTrade pass a code-0 message to onFail. signIn and getSignInfo give fixed
     * texts for empty bodies, getTradeList passes the exception text, and getMyTrades reports
     * onError for all three failure shapes.
     */
    @Test
    fun failuresReachTheListenerOnce() {
        assertEquals(listOf("onFail:余额不足"), call(msg("余额不足", 0)) { AppApi.buyProduct(1, "m1", "1", it) }.calls)
        assertEquals(listOf("onFail:签到失败"), call(null) { AppApi.signIn(it) }.calls)
        assertEquals(listOf("onFail:查询失败"), call(null) { AppApi.getSignInfo(it) }.calls)
        assertEquals(true, call("!") { AppApi.getTradeList(0, 0, "", "", "", 1, it) }.calls.single().startsWith("onFail:java.io"))
        for (body in listOf(msg("无", 0), null, "!")) assertEquals(listOf("onError"), call(body) { AppApi.getMyTrades(1, 1, it) }.calls)
        // payTrade splits by failure type: an empty body gives onError, while code 0 gives onFail
        // with the message.
        assertEquals(listOf("onError"), call(null) { AppApi.payTrade("o1", it) }.calls)
        assertEquals(listOf("onFail:订单已关闭"), call(msg("订单已关闭", 0)) { AppApi.payTrade("o1", it) }.calls)
        var fail = ""
        replyNoBody()
        // With an empty body, the AlertBuilder fail lambda receives a fixed fallback text.
        AppApi.getTradeInfo("d1") { fail { fail = it } }
        idleUntil { fail != "" }
        reply(msg("暂无分享"))
        // A code-1 reply without data still fails, passing the server message.
        AppApi.getFriendShare { fail { fail += "|$it" } }
        // The | marker shows that the second fail lambda ran; the final string would differ if
        // either lambda ran twice.
        idleUntil { "|" in fail }
        assertEquals("数据获取失败|暂无分享", fail)
    }
}
