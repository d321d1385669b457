package com.tellerel.core.account

import com.tellerel.core.beans.AboutInfo
import com.tellerel.core.beans.Code
import com.tellerel.core.listener.AccountListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Contact info result: code 1 gives onSuccess with the data, any other code onFail with the
 * server message; no body or a failed request gives onFail.
 */
class ContactCallback(private val listener: AccountListener) : Callback<Code<AboutInfo>> {
    override fun onFailure(call: Call<Code<AboutInfo>>, t: Throwable) {
        // The Throwable message can be null, so a fixed text is sent instead.
        listener.onFail(t.message ?: "获取失败")
    }

    override fun onResponse(call: Call<Code<AboutInfo>>, response: Response<Code<AboutInfo>>) {
        val body = response.body()
        if (body == null) {
            listener.onFail("获取失败")
            return
        }
        // On code 1 the data may still be null; it is passed through as is.
        if (body.code == 1) {
            listener.onSuccess(body.data)
        } else {
            listener.onFail(body.message)
        }
    }
}
