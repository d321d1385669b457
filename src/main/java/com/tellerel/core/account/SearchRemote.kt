/*
 * Runs keyword searches and loads hot-search terms, passing each reply to an AccountListener. On
 * code 1, both callbacks hand the whole data list to onSuccess rather than onList, so no paging is
 * reported. The search callback reports other outcomes with a message through onFail. The
 * hot-search callback reports them only as onError.
 */
package com.tellerel.core.account

import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.Text
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.datasource.SearchDataSource
import com.tellerel.core.util.createApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchRemote : SearchDataSource {
    override fun search(keyword: String, listener: AccountListener) {
        // The keyword is sent as given, with no trimming or empty check here.
        createApiService().search("/?ct=app&ac=search_info", keyword)
            .enqueue(SearchResultCallback(listener))
    }

    override fun loadHotSearch(listener: AccountListener) {
        createApiService().searchHot("/?ct=app&ac=hot_so")
            .enqueue(HotSearchCallback(listener))
    }

    private class SearchResultCallback(private val listener: AccountListener) : Callback<Codes<Game>> {
        override fun onFailure(call: Call<Codes<Game>>, t: Throwable) {
            listener.onFail(t.message ?: "查询失败,请稍后重试")
        }

        override fun onResponse(call: Call<Codes<Game>>, response: Response<Codes<Game>>) {
            val body = response.body()
            // The body is handled first, and the null check below covers only the missing-body
            // case, so each reply produces exactly one listener call.
            body?.run {
                if (code != 1) {
                    listener.onFail(message)
                } else {
                    listener.onSuccess(data)
                }
            }
            if (response.body() == null) {
                // This text is also the fallback in onFailure when the exception has no message.
                listener.onFail("查询失败,请稍后重试")
            }

        }
    }

    /**
     * Every failure path ends in onError with no detail: a network failure, a missing body or a
     * code other than 1.
     */
    private class HotSearchCallback(private val listener: AccountListener) : Callback<Codes<Text>> {
        override fun onFailure(call: Call<Codes<Text>>, t: Throwable) {
            listener.onError()
        }

        override fun onResponse(call: Call<Codes<Text>>, response: Response<Codes<Text>>) {
            val body = response.body()
            body?.run {
                if (code != 1) {
                    listener.onError()
                } else {
                    listener.onSuccess(data)
                }
            }
            if (response.body() == null) {
                listener.onError()
            }
        }
    }
}
