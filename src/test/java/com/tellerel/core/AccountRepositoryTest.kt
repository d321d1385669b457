/*
 * These tests drive AccountRepository against a scripted portal. Each test queues reply bodies in
 * the order its calls consume them, runs a call through a Recorder, waits, then pops the captured
 * request and checks its parameters. Post-login calls are checked with signed(), which needs
 * ApiDefaults.uid set first, either by a login in the test or by saveSession. Replies and requests
 * pair up purely by order, so adding, removing or reordering a call shifts every later assertion
 * in that test.
 */
package com.tellerel.core

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellerel.core.account.AccountRepository
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.Address
import com.tellerel.core.beans.Collection as Fav
import com.tellerel.core.beans.Gift
import com.tellerel.core.beans.MeBean
import com.tellerel.core.beans.PointDetail
import com.tellerel.core.beans.Safety
import com.tellerel.core.beans.Small
import com.tellerel.core.beans.TiedMoney
import com.tellerel.core.beans.UserInfo
import com.tellerel.core.util.aesEncryptUrlSafe
import com.tellerel.core.util.getDialogInstance
import com.tellerel.core.util.md5
import com.tellerel.core.util.showSmallListWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountRepositoryTest : PortalTest() {

    /**
     * Login is checked end to end. Its sign is md5 of username and password joined, then t, then
     * the login key. The password is in the request but not in lastUrl, and the uid from data is
     * stored and reused by the next signed call.
     */
    @Test
    fun loginStoresTheUidThatLaterSignedCallsSend() {
        // Two bodies are queued: the first answers login and the second answers the account-info
        // call further down.
        reply("""{"code":1,"message":"登录成功","data":"u42"}""", """{"code":1,"message":"","data":{"uid":"u42","name":"玩家"}}""")
        val login = Recorder()
        AccountRepository.login("alice", "secret", login)
        assertEquals(listOf("onDone"), await(login))
        val sent = request()
        assertEquals(md5("alicesecret" + sent["t"] + "LOGIN_SIGN_KEY_PLACEHOLDER"), sent["sign"])
        assertEquals("secret", sent["passwd"])
        assertFalse("passwd=" in lastUrl)
        assertEquals("u42", ApiDefaults.uid)

        val info = Recorder()
        AccountRepository.getAccountInfo(info)
        assertEquals(listOf("onSuccess"), await(info))
        val signed = request()
        assertEquals("u42", signed["uid"])
        // Once logged in, the sign becomes md5(uid + t + API key), which uses a different key from
        // the login sign.
        assertEquals(md5("u42" + signed["t"] + "API_SIGN_KEY_PLACEHOLDER"), signed["sign"])
    }

    /**
     * This key signs every post-login request checked by signed() and also the username
     * registration.
     */
    private val key = "API_SIGN_KEY_PLACEHOLDER"
    private val repo = AccountRepository

    /**
     * Builds a code-1 envelope. data is raw JSON that defaults to null, and more is spliced in
     * after it, so paging fields p and max_p sit beside data at the top level.
     */
    private fun ok(data: String = "null", msg: String = "ok", more: String = "") = """{"code":1,"message":"$msg","data":$data$more}"""

    /**
     * Runs one repository call on a fresh Recorder, blocks in await until it reports, and returns
     * the Recorder so its calls and value can be checked.
     */
    private fun run(call: (Recorder) -> Unit) = Recorder().also { call(it); await(it) }

    /**
     * Pops the next captured request, asserts each key-value pair with the key as the failure
     * message, and returns the whole parameter map.
     */
    private fun sent(vararg kv: Pair<String, String>) = request().also { s -> kv.forEach { (k, v) -> assertEquals(k, v, s[k]) } }

    /** Next request: path ac, the logged-in uid and md5(uid + t + key). */
    private fun signed(ac: String, vararg kv: Pair<String, String>) = sent("ac" to ac, "uid" to ApiDefaults.uid, *kv)
        .also { assertEquals(md5(ApiDefaults.uid + it["t"] + key), it["sign"]) }

    /**
     * Returns the first element of a list result; it fails with a cast or index error if the value
     * is not a non-empty list.
     */
    private fun first(r: Recorder) = (r.value as List<*>)[0]

    /**
     * A code-0 reply gives false and leaves the uid untouched. A code-1 reply gives true and
     * stores data as the uid, which the following account_info call then sends.
     */
    @Test
    fun weixinLoginGoesToTheSetPortalAndStoresTheUidOnlyOnCode1() {
        // Replies are consumed in order: the refusal, the success carrying uid w5, then the body
        // for the closing getAccountInfo.
        reply("""{"code":0,"message":"授权失败"}""", ok("\"w5\""), ok("""{"uid":"w5"}"""))
        val results = mutableListOf<Boolean>()
        repo.loginWithWeixin("o1", "qq") { results += it }
        idleUntil { results.size == 1 }
        sent("ct" to "azwxlogin", "openid" to "o1", "type" to "qq")
        assertEquals("", ApiDefaults.uid)
        repo.loginWithWeixin("o2", "wx") { results += it }
        idleUntil { results.size == 2 }
        sent("ct" to "azwxlogin", "openid" to "o2", "type" to "wx")
        assertEquals(listOf(false, true), results)
        run { repo.getAccountInfo(it) }
        sent("ac" to "account_info", "uid" to "w5")
    }

    /**
     * The username sign is md5(username + password + t + API key). The session id returned by
     * sendMobileCode is what registerMobile sends back.
     */
    @Test
    fun usernameAndMobileRegistration() {
        reply(ok("\"u9\""), ok("\"s1\""), ok("\"u10\""))
        val reg = run { repo.registerUsername("bob", "pw", "m7", it) }
        assertEquals(listOf("onSuccess"), reg.calls)
        assertEquals("u9", reg.value)
        val s = sent("ac" to "username_reg", "user_name" to "bob", "passwd" to "pw", "member_id" to "m7")
        assertEquals(md5("bobpw" + s["t"] + key), s["sign"])
        assertFalse("passwd=" in lastUrl)

        assertEquals("s1", run { repo.sendMobileCode("13800000000", 1, it) }.value)
        // This is checked with sent rather than signed, so neither uid nor sign is asserted for
        // the code request.
        sent("ac" to "mobile_code", "phone" to "13800000000", "type" to "1")
        var uid: String? = null
        // registerMobile hands the new uid to a plain lambda instead of a listener; idleUntil
        // waits for it to be set.
        repo.registerMobile("13800000000", "pw", "s1", "0123", "m7") { uid = it }
        idleUntil { uid != null }
        assertEquals("u10", uid)
        sent("ac" to "mobile_reg", "phone" to "13800000000", "passwd" to "pw", "sessionid" to "s1", "code" to "0123", "member_id" to "m7")
        assertFalse("passwd=" in lastUrl)
    }

    /**
     * The guest sign has no uid part, md5(t + key), because no uid exists yet. The stored uid g77
     * then signs each account screen load.
     */
    @Test
    fun guestLoginStoresUidThenAccountScreensLoadSigned() {
        // Six bodies for six calls, in order; the last one carries p 3 and max_p 4 for the paged
        // point list.
        reply(ok("\"g77\"", "试玩成功"), ok("""{"uid":"g77","points":5}"""), ok("""{"phone":"138"}"""),
            ok("""[{"name":"绑定"}]"""), ok("""[{"code":"ABC"}]"""), ok("""[{"points":30}]""", more = ""","p":3,"max_p":4"""))
        val guest = run { repo.getShiwan(it) }
        assertEquals(listOf("onSuccess"), guest.calls)
        // The guest call's value is the server message, not the uid; the uid is read from
        // ApiDefaults instead.
        assertEquals("试玩成功", guest.value)
        val s = sent("ac" to "shiwan", "member_id" to ApiDefaults.getDeviceId())
        assertEquals(md5(s["t"] + key), s["sign"])
        assertEquals("g77", ApiDefaults.uid)

        assertEquals(5, (run { repo.getAccount(it) }.value as MeBean).points)
        signed("account")
        assertEquals("138", (run { repo.getSafety(it) }.value as Safety).phone)
        signed("anquan")
        assertEquals("绑定", (first(run { repo.getBindInfo(it) }) as TiedMoney).name)
        signed("mybind")
        assertEquals("ABC", (first(run { repo.getGifts(it) }) as Gift).code)
        signed("mylb")
        val points = run { repo.getPointDetails(2, 3, it) }
        // Paged results arrive through onListLoaded with the page numbers from the envelope, here
        // 3 of 4.
        assertEquals(listOf("onListLoaded:3/4"), points.calls)
        assertEquals(30, (first(points) as PointDetail).points)
        signed("myorder", "type" to "2", "p" to "3")
    }

    /**
     * Each send-code call returns a session id as value, and each bind sends that id back with the
     * Int code turned into a string, e.g. 1234 becomes "1234".
     */
    @Test
    fun bindAndUnbindPhoneAndEmail() {
        ApiDefaults.saveSession("u1")
        reply(ok("\"s1\""), ok(), ok("\"s2\""), ok("\"已绑定\""), ok(msg = "手机已解绑"), ok(msg = "邮箱已解绑"))
        assertEquals("s1", run { repo.sendBindCode("138", it) }.value)
        signed("bind_code", "phone" to "138")
        // With null data, bindPhone yields a fixed success text, whereas bindEmail below passes
        // its string data through as the value.
        assertEquals("绑定成功", run { repo.bindPhone("138", 1234, "s1", it) }.value)
        signed("bind_phone", "phone" to "138", "sessionid" to "s1", "code" to "1234")
        assertEquals("s2", run { repo.sendBindEmailCode("a@b.c", it) }.value)
        signed("bind_email_code", "email" to "a@b.c")
        assertEquals("已绑定", run { repo.bindEmail("a@b.c", 4321, "s2", it) }.value)
        signed("bind_email", "email" to "a@b.c", "sessionid" to "s2", "code" to "4321")
        // Unbinding reports onDone first, then showMessage with the envelope message.
        assertEquals(listOf("onDone", "showMessage:手机已解绑"), run { repo.removeMobile("138", "0123", "s3", it) }.calls)
        signed("remove_mobile", "phone" to "138", "code" to "0123", "sessionid" to "s3")
        assertEquals(listOf("onDone", "showMessage:邮箱已解绑"), run { repo.removeEmail("a@b.c", "0456", "s4", it) }.calls)
        signed("remove_email", "email" to "a@b.c", "code" to "0456", "sessionid" to "s4")
    }

    /**
     * A password change keeps all three password fields out of the URL. The reset goes through an
     * email code, and a profile update sends the new value AES-encrypted.
     */
    @Test
    fun changeAndResetPasswordAndEncryptedInfoUpdate() {
        ApiDefaults.saveSession("u1")
        reply(ok(msg = "修改成功"), ok("\"s5\""), ok(msg = "重置成功"), ok("""{"name":"新名"}"""))
        assertEquals("修改成功", run { repo.editPassword("old", "new", "new2", it) }.value)
        signed("edit_passwd", "oldpasswd" to "old", "passwd" to "new", "repasswd" to "new2")
        assertFalse("passwd=" in lastUrl)

        assertEquals("s5", run { repo.sendEmailCode("a@b.c", 2, it) }.value)
        sent("ac" to "email_code", "email" to "a@b.c", "type" to "2")
        assertEquals(listOf("onDone", "showMessage:重置成功"), run { repo.resetPassword(null, "a@b.c", "7788", "s5", "pw", it) }.calls)
        // With a null phone, the reset request has no phone key at all rather than an empty one.
        assertFalse("phone" in sent("ac" to "re_passwd", "email" to "a@b.c", "code" to "7788", "sessionid" to "s5", "passwd" to "pw"))
        assertFalse("passwd=" in lastUrl)

        assertEquals("新名", (run { repo.updateInfo("新名", it) }.value as UserInfo).name)
        // This equality only holds if aesEncryptUrlSafe gives the same output for the same text on
        // each call.
        signed("re_info", "value" to aesEncryptUrlSafe("新名"))
    }

    /**
     * Add and delete return the message as value, edit with null data reports only onDone, and the
     * list parses into Address objects.
     */
    @Test
    fun addListEditDeleteAddresses() {
        ApiDefaults.saveSession("u1")
        reply(ok(msg = "新增成功"), ok("""[{"id":"a1","address":"北京"}]"""), ok(), ok(msg = "已删除"))
        assertEquals("新增成功", run { repo.addAddress("v1", it) }.value)
        signed("address_add", "value" to "v1")
        assertEquals("北京", (first(run { repo.getAddresses(it) }) as Address).address)
        signed("my_address")
        assertEquals(listOf("onDone"), run { repo.editAddress("v2", "a1", it) }.calls)
        signed("address_edit", "id" to "a1", "value" to "v2")
        assertEquals("已删除", run { repo.deleteAddress("a1", it) }.value)
        signed("address_del", "id" to "a1")
    }

    /**
     * Add and remove report only onDone. The list call sends type and p and reports page 2 of 5
     * taken from the envelope.
     */
    @Test
    fun addListRemoveCollectionsPaged() {
        ApiDefaults.saveSession("u1")
        reply(ok(), ok("""[{"id":"g1"}]""", more = ""","p":2,"max_p":5"""), ok())
        assertEquals(listOf("onDone"), run { repo.addCollect("g1", 1, it) }.calls)
        signed("shoucang_add", "id" to "g1", "type" to "1")
        val list = run { repo.getCollections(1, 2, it) }
        assertEquals(listOf("onListLoaded:2/5"), list.calls)
        assertEquals("g1", (first(list) as Fav).id)
        signed("mycollect", "type" to "1", "p" to "2")
        assertEquals(listOf("onDone"), run { repo.removeCollect("g1", 1, it) }.calls)
        signed("shoucang_del", "id" to "g1", "type" to "1")
    }

    /**
     * The search result feeds a picker dialog, and the picked index decides which uid is deleted.
     */
    @Test
    fun searchPickAndDeleteSmallAccount() {
        ApiDefaults.saveSession("u1")
        reply(ok("""[{"id":"7","data":[{"uid":"x1","thh":"小号一"},{"uid":"x2","thh":"小号二"}]}]"""), ok())
        val data = (first(run { repo.searchSmall(it) }) as Small).data
        signed("small_search")

        var picked = -1
        // showSmallListWindow shows the entries in a dialog and passes the clicked position to the
        // lambda.
        Robolectric.buildActivity(Activity::class.java).setup().get().showSmallListWindow(data) { picked = it }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = getDialogInstance()!!
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Each row is a TextView showing the thh field, in data order.
        assertEquals(listOf("小号一", "小号二"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        rows.getChildAt(1).performClick()
        assertEquals(1, picked)
        assertFalse(dialog.isShowing)

        assertEquals(listOf("onDone"), run { repo.deleteSmall(data[picked].uid, it) }.calls)
        // data[1].uid is x2, so the delete targets the second entry.
        signed("small_del", "small_uid" to "x2")
    }

    /**
     * IOException and code-0 replies reach showMessage with their text. Empty bodies give a
     * per-method fallback message or onFailed. registerMobile has no listener, so it shows a toast
     * instead.
     */
    @Test
    fun errorPathsReachTheListener() {
        ApiDefaults.saveSession("u1")
        replyFailure() // first exchange: on a reused connection MockWebServer answers an empty 200 instead
        // A network failure becomes a single showMessage whose text starts with the exception.
        assertTrue(run { repo.getSafety(it) }.calls.single().startsWith("showMessage:java.io.IOException"))
        reply("""{"code":0,"message":"验证码错误"}""")
        assertEquals(listOf("showMessage:验证码错误"), run { repo.bindPhone("138", 1, "s", it) }.calls)
        // Three empty bodies, one for each of the next three calls; each method supplies its own
        // fallback text.
        replyNoBody(); replyNoBody(); replyNoBody()
        assertEquals(listOf("showMessage:获取用户信息失败,请稍后重试"), run { repo.getAccountInfo(it) }.calls)
        assertEquals(listOf("showMessage:修改失败"), run { repo.updateInfo("x", it) }.calls)
        assertEquals(listOf("showMessage:验证码获取失败"), run { repo.sendBindCode("138", it) }.calls)
        // Two more empty bodies; these list-style calls report onFailed instead of a message.
        replyNoBody(); replyNoBody()
        assertEquals(listOf("onFailed"), run { repo.getBindInfo(it) }.calls)
        assertEquals(listOf("onFailed"), run { repo.getCollections(1, 1, it) }.calls)
        reply("""{"code":0,"message":"手机号已注册"}""")
        repo.registerMobile("138", "pw", "s", "1", "") { }
        // Waits until a toast appears, since there is no callback to await.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast())
    }
}
