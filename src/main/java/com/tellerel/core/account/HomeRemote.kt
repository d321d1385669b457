/*
 * Loads home-page content and main news from the API and reports them through an AccountListener.
 * loadPage and loadHomeByType hit the same index path. loadPage also sends t, p and
 * ApiDefaults.uid and is answered through HomePageCallback. loadMainNews takes its path from
 * AppKeys.mainNews() instead of a literal.
 */
package com.tellerel.core.account

import com.tellerel.core.api.AppKeys
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Home
import com.tellerel.core.beans.MainNews
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.datasource.HomeDataSource
import com.tellerel.core.util.createApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeRemote : HomeDataSource {
    override fun loadPage(type: Int, t: Int, p: Int, listener: AccountListener) {
        createApiService().home("/?ct=newapp&ac=index", type, t, p, ApiDefaults.uid)
            .enqueue(HomePageCallback(listener))
    }

    override fun loadHomeByType(type: Int, listener: AccountListener) {
        // Sends only the type, with no paging or uid.
        createApiService().home("/?ct=newapp&ac=index", type)
            .enqueue(HomeCallback(listener))
    }

    override fun loadMainNews(type: Int, p: Int, listener: AccountListener) {
        // The type is sent as a string. The paging in the reply, not this p, is what reaches
        // onList.
        createApiService().getMainNews(AppKeys.mainNews(), type.toString(), p).enqueue(MainNewsCallback(listener))
    }

    private class HomeCallback(private val listener: AccountListener) : Callback<Home> {
        override fun onFailure(call: Call<Home>, t: Throwable) {
            // Falls back from message to localizedMessage to the fixed text, so the listener
            // always gets a non-null string.
            listener.onFail(t.message ?: t.localizedMessage ?: "暂未获取错误信息")
        }

        override fun onResponse(call: Call<Home>, response: Response<Home>) {
            // A null body, for example from an error status, is not reported as failure; the
            // listener receives onSuccess with a default Home.
            listener.onSuccess(response.body() ?: Home())
        }
    }

    private class MainNewsCallback(private val listener: AccountListener) : Callback<Codes<MainNews>> {
        override fun onFailure(call: Call<Codes<MainNews>>, t: Throwable) {
            listener.onFail(t.message ?: t.localizedMessage ?: "获取失败")
        }

        override fun onResponse(
            call: Call<Codes<MainNews>>,
            response: Response<Codes<MainNews>>
        ) {
            // A null body (an error status or an empty answer) gives onFail.
            response.body()?.let {
                // Only code 1 counts as success; any other code passes the server's message to
                // onFail.
                if (it.code == 1) {
                    listener.onList(it.data, it.p, it.max_p)
                } else {
                    listener.onFail(it.message)
                }
            } ?: listener.onFail("获取失败")
        }
    }
}
