package com.tellerel.core.account

import com.tellerel.core.beans.Home
import com.tellerel.core.listener.AccountListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Paged home result: the body goes to onSuccess; no body or a failed request gives onFail.
 */
class HomePageCallback(private val listener: AccountListener) : Callback<Home> {
    override fun onFailure(call: Call<Home>, t: Throwable) {
        listener.onFail(t.message ?: "暂未获取错误信息")
    }

    /**
     * Home.code is a String and is not checked here, so any parsed body counts as success.
     */
    override fun onResponse(call: Call<Home>, response: Response<Home>) {
        val body = response.body()
        if (body == null) {
            listener.onFail("获取失败")
        } else {
            listener.onSuccess(body)
        }
    }
}
