package com.tellerel.core

import com.tellerel.core.account.AccountRepository
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.util.md5
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountRepositoryTest : PortalTest() {

    @Test
    fun loginStoresTheUidThatLaterSignedCallsSend() {
        reply("""{"code":1,"message":"登录成功","data":"u42"}""", """{"code":1,"message":"","data":{"uid":"u42","name":"玩家"}}""")
        val login = Recorder()
        AccountRepository.login("alice", "secret", login)
        assertEquals(listOf("onDone"), await(login))
        val sent = request()
        assertEquals(md5("alicesecret" + sent["t"] + "LOGIN_SIGN_KEY_PLACEHOLDER"), sent["sign"])
        assertEquals("u42", ApiDefaults.uid)

        val info = Recorder()
        AccountRepository.getAccountInfo(info)
        assertEquals(listOf("onSuccess"), await(info))
        val signed = request()
        assertEquals("u42", signed["uid"])
        assertEquals(md5("u42" + signed["t"] + "API_SIGN_KEY_PLACEHOLDER"), signed["sign"])
    }
}
