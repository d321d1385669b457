/*
 * Three Retrofit callbacks turn paged list responses into AccountListener calls. A body with code
 * 1 goes to onPage, onSuccess or onList, and any other code reports the server message through
 * onFail. A missing body or a failed request also ends in onFail. Each callback holds only its
 * listener.
 */
package com.tellerel.core.account

import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.Server
import com.tellerel.core.beans.Sort
import com.tellerel.core.listener.AccountListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/* 客服列表: code 1 -> onPage; 其他 -> onFail */
class CustomerServiceCallback(private val listener: AccountListener) : Callback<Codes<Server>> {
    override fun onFailure(call: Call<Codes<Server>>, t: Throwable) {
        // Failures pass the Throwable's toString, which includes its class name as well as its
        // message.
        listener.onFail(t.toString())
    }

    override fun onResponse(call: Call<Codes<Server>>, response: Response<Codes<Server>>) {
        // The elvis return leaves onResponse once a missing body is reported, so the code check
        // below always has a parsed body.
        val body = response.body() ?: return listener.onFail("查询失败")
        // The page numbers p and max_p go to the listener, so the caller can tell whether more
        // pages remain.
        if (body.code == 1) listener.onPage(body.data, body.p, body.max_p) else listener.onFail(body.message)
    }
}

/* 游戏分类: code 1 -> onSuccess(分类列表); 其他 -> onFail */
class CategoryCallback(private val listener: AccountListener) : Callback<Codes<Sort>> {
    override fun onFailure(call: Call<Codes<Sort>>, t: Throwable) {
        listener.onFail(t.toString())
    }

    override fun onResponse(call: Call<Codes<Sort>>, response: Response<Codes<Sort>>) {
        val body = response.body() ?: return listener.onFail("查询失败")
        // Only the list is passed here; the p and max_p that the body carries are dropped for
        // categories.
        if (body.code == 1) listener.onSuccess(body.data) else listener.onFail(body.message)
    }
}

/* 分类下的游戏: code 1 -> onList; 其他 -> onFail */
class CategoryGameCallback(private val listener: AccountListener) : Callback<Codes<Game>> {
    override fun onFailure(call: Call<Codes<Game>>, t: Throwable) {
        listener.onFail(t.toString())
    }

    override fun onResponse(call: Call<Codes<Game>>, response: Response<Codes<Game>>) {
        val body = response.body() ?: return listener.onFail("查询失败")
        // Same shape as the service list, but results go to onList instead of onPage.
        if (body.code == 1) listener.onList(body.data, body.p, body.max_p) else listener.onFail(body.message)
    }
}
