/*
 * Fetches game data from the API and reports results through an AccountListener: game info, deals,
 * servers, categories, rankings, details, category game lists and gift codes. Each load method
 * builds a Retrofit call for a fixed path, fills in its parameters and enqueues it with a private
 * callback. Some parameters are read from ApiDefaults.uid and ApiDefaults.gid at call time. The
 * callbacks turn each reply into exactly one listener call: onSuccess, onList with the server's
 * paging values, onFail with a message, or onError with none. The object itself holds no state, so
 * ApiDefaults is the only shared state these calls depend on.
 */
package com.tellerel.core.account

import com.gushenge.atools.util.time.TimeUtils
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.Code
import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Deal
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.GameDetail
import com.tellerel.core.beans.Server
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.datasource.GameDataSource
import com.tellerel.core.util.createApiService
import com.tellerel.core.util.md5
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object GameRemote : GameDataSource {
    /**
     * Sends whatever ApiDefaults.uid and ApiDefaults.gid hold at this moment, so both must be set
     * before the call.
     */
    override fun loadGameInfo(listener: AccountListener) {
        createApiService()
            .gameDetailTop("/?ct=app&ac=game_info", ApiDefaults.uid, ApiDefaults.gid)
            .enqueue(GameCallback(listener))
    }

    /**
     * The p argument is only the requested page; DealCallback passes the reply's own p and max_p
     * to onList.
     */
    override fun loadGameDeal(p: Int, listener: AccountListener) {
        createApiService()
            .gameDetailDeal("/?ct=app&ac=game_info3", ApiDefaults.gid, p)
            .enqueue(DealCallback(listener))
    }

    /**
     * Pages through the servers of the game in ApiDefaults.gid; as with deals, every failure
     * reaches the listener only as onError.
     */
    override fun loadGameServer(p: Int, listener: AccountListener) {
        createApiService()
            .gameDetailServer("/?ct=app&ac=game_info2", ApiDefaults.gid, p)
            .enqueue(ServerCallback(listener))
    }

    override fun loadCategories(listener: AccountListener) {
        createApiService()
            .sort("/?ct=app&ac=fenlei")
            .enqueue(CategoryCallback(listener))
    }

    /**
     * Passes t, type and p through unchanged in that order; GameListCallback hands the list and
     * its paging to onList.
     */
    override fun loadRank(t: Int, type: Int, p: Int, listener: AccountListener) {
        createApiService()
            .rank("/?ct=app&ac=paihang", t, type, p)
            .enqueue(GameListCallback(listener))
    }

    /**
     * Unlike loadGameInfo, this sends only the gid and no uid; GameDetailCallback reports a
     * missing data field through onFail rather than onError.
     */
    override fun loadGameDetail(listener: AccountListener) {
        createApiService()
            .gameDetail("/?ct=app&ac=game_info1", ApiDefaults.gid)
            .enqueue(GameDetailCallback(listener))
    }

    override fun loadCategoryGames(type: Int, p: Int, listener: AccountListener) {
        createApiService()
            .sortGame("/?ct=app&ac=fenlei_game", type, p)
            .enqueue(CategoryGameCallback(listener))
    }

    override fun loadGift(id: String, listener: AccountListener) {
        // The timestamp is read once into a local so that the time sent as a parameter is the same
        // one that went into the hash.
        val time = TimeUtils.currentTime()
        // Request signature: uid + timestamp + salt
        val hash = md5("${ApiDefaults.uid}${time}SIGN_SALT_PLACEHOLDER")
        // The uid is sent both in plain form and inside the hash, so both must come from the
        // same ApiDefaults.uid value.
        createApiService().getGift("/?ct=app&ac=get_lb", ApiDefaults.uid, id, time, hash)
            .enqueue(GiftCodeCallback(listener))
    }

    /**
     * Reports each reply once. With no body it calls onFail with the fixed text. When code is not
     * 1 it calls onFail with the server message. When code is 1 but data is null it calls onError.
     * Otherwise it calls onSuccess with the game.
     */
    private class GameCallback(private val listener: AccountListener) : Callback<Code<Game>> {
        override fun onFailure(call: Call<Code<Game>>, t: Throwable) {
            listener.onFail(t.toString())
        }

        override fun onResponse(call: Call<Code<Game>>, response: Response<Code<Game>>) {
            if (response.body() == null) {
                listener.onFail("查询失败")
            }
            val body = response.body()
            body?.let {
                if (it.code != 1) {
                    listener.onFail(it.message)
                } else {
                    if (it.data == null) {
                        listener.onError()
                    }
                    it.data?.let { g -> listener.onSuccess(g) }
                }
            }
        }
    }

    /**
     * On code 1 the data list goes to onList along with the reply's p and max_p.
     */
    private class GameListCallback(private val listener: AccountListener) : Callback<Codes<Game>> {
        override fun onFailure(call: Call<Codes<Game>>, t: Throwable) {
            listener.onFail(t.toString())
        }

        override fun onResponse(call: Call<Codes<Game>>, response: Response<Codes<Game>>) {
            if (response.body() == null) {
                listener.onFail("查询失败")
            }
            response.body()?.run {
                if (code != 1) {
                    listener.onFail(message)
                } else {
                    // Inside run, p and max_p resolve to the fields of the Codes body, so the
                    // listener gets the server's current page and last page.
                    listener.onList(data, p, max_p)
                }
            }
        }
    }

    /**
     * Discards every error detail: a network failure, a missing body and a code other than 1 all
     * become a bare onError.
     */
    private class DealCallback(private val listener: AccountListener) : Callback<Codes<Deal>> {
        override fun onFailure(call: Call<Codes<Deal>>, t: Throwable) {
            listener.onError()
        }

        override fun onResponse(call: Call<Codes<Deal>>, response: Response<Codes<Deal>>) {
            if (response.body() == null) {
                listener.onError()
            }
            response.body()?.run {
                if (code != 1) {
                    listener.onError()
                } else {
                    listener.onList(data, p, max_p)
                }
            }
        }
    }

    private class ServerCallback(private val listener: AccountListener) : Callback<Codes<Server>> {
        override fun onFailure(call: Call<Codes<Server>>, t: Throwable) {
            listener.onError()
        }

        override fun onResponse(call: Call<Codes<Server>>, response: Response<Codes<Server>>) {
            if (response.body() == null) {
                listener.onError()
            }
            response.body()?.run {
                if (code != 1) {
                    listener.onError()
                } else {
                    listener.onList(data, p, max_p)
                }
            }
        }
    }

    /**
     * The success path always delivers a String.
     */
    private class GiftCodeCallback(private val listener: AccountListener) : Callback<Code<String>> {
        override fun onFailure(call: Call<Code<String>>, t: Throwable) {
            listener.onFail(t.toString())
        }

        override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
            if (response.body() == null) {
                listener.onFail("领取失败")
            }
            response.body()?.run {
                if (code != 1) {
                    listener.onFail(message)
                } else {
                    // A code-1 reply without data still counts as success; the listener receives
                    // the fixed fallback text in place of a gift code.
                    listener.onSuccess(data ?: "未生成礼包码,请重新领取")
                }
            }
        }
    }

    /**
     * Mirrors GameCallback except for one case: a code-1 reply with null data calls onFail with
     * the server message instead of onError.
     */
    private class GameDetailCallback(private val listener: AccountListener) : Callback<Code<GameDetail>> {
        override fun onFailure(call: Call<Code<GameDetail>>, t: Throwable) {
            listener.onFail(t.toString())
        }

        override fun onResponse(call: Call<Code<GameDetail>>, response: Response<Code<GameDetail>>) {
            if (response.body() == null) {
                listener.onFail("查询失败")
            }
            val body = response.body()
            body?.let {
                if (it.code != 1) {
                    listener.onFail(it.message)
                } else {
                    if (it.data == null) {
                        listener.onFail(it.message)
                    }
                    it.data?.let { g -> listener.onSuccess(g) }
                }
            }
        }
    }
}
