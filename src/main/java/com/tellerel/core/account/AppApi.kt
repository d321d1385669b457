/*
 * Wraps the app's account, trade, gift, sign-in, task and points-mall endpoints behind
 * AppApiContract and turns each asynchronous Retrofit call into callbacks on a listener. Each
 * method gets a service from createApiService(), names the server action in the path query string,
 * enqueues the call and, when the response arrives, treats code 1 in the body as success and any
 * other code as a failure carrying the server's message. Requests that act for the user also send
 * uid, a time value and an md5 signature built from both plus the salt. A null body, which
 * Retrofit returns for unsuccessful HTTP responses, is reported apart from a server refusal, and
 * only one of those two branches runs per response. Listeners are either an AccountListener or an
 * AlertBuilder set up through a receiver lambda.
 */
package com.tellerel.core.account

import com.gushenge.atools.util.time.TimeUtils
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.Code
import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Deal
import com.tellerel.core.beans.DealProductDetail
import com.tellerel.core.beans.GiftList
import com.tellerel.core.beans.PointDetail
import com.tellerel.core.beans.PointMallBean
import com.tellerel.core.beans.ProductDetail
import com.tellerel.core.beans.Share
import com.tellerel.core.beans.Sign
import com.tellerel.core.beans.Task
import com.tellerel.core.beans.Weal
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.listener.AlertBuilder
import com.tellerel.core.contract.AppApiContract
import com.tellerel.core.util.createApiService
import com.tellerel.core.util.md5
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A singleton, so every caller shares the one salt. ApiDefaults.uid is read afresh on each call,
 * and no request state is kept between calls.
 */
object AppApi : AppApiContract {

    // Appended to uid + time before hashing to build the request signature
    private const val SIGN_SALT = "YOUR_SIGN_SALT"

    /**
     * Fetches the user's sign-in record. Success needs both code 1 and non-null data; otherwise
     * the server message goes to onFail.
     */
    override fun getSignInfo(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        // The hashed text is uid, then time, then salt, with no separators. For uid "42" and time
        // 1000 it starts with "421000" and ends with the salt, so the server must rebuild the
        // string in that same order.
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().selectSign("/?ct=app&ac=my_sign", uid, time, sign).enqueue(object : Callback<Code<Sign>> {
            override fun onFailure(call: Call<Code<Sign>>, t: Throwable) {
                // On a transport failure the throwable's message is passed on, with a fixed
                // fallback text when the message is null.
                listener.onFail(t.message ?: "查询失败")
            }

            override fun onResponse(call: Call<Code<Sign>>, response: Response<Code<Sign>>) {
                response.body()?.apply {
                    when (code) {
                        1 -> {
                            // apply returns data itself, so the elvis branch runs only when data
                            // is null. That turns a code-1 reply without a payload into a failure.
                            data?.apply {
                                listener.onSuccess(this)
                            } ?: listener.onFail(message)
                        }
                        else -> listener.onFail(message)
                    }
                }
                // Checked after the apply block. Since apply is skipped on a null body, exactly
                // one of the two branches reports for each response.
                if (response.body() == null) {
                    listener.onFail("查询失败")
                }
            }
        })
    }

    /**
     * 游戏礼包
     * @param page 页数
     * @param keyword 搜索关键词
     */
    override fun searchGifts(page: Int, keyword: String, listener: AccountListener) {
        // Sends only page and keyword, with no uid or signature. A successful reply is forwarded
        // as a page along with its current page p and last page max_p, so callers can decide
        // whether to load more.
        createApiService().gift("/?ct=app&ac=lb", page, keyword).enqueue(object : Callback<Codes<GiftList>> {
            override fun onFailure(call: Call<Codes<GiftList>>, t: Throwable) {
                // Passes the whole throwable through toString, which includes its class name,
                // unlike the methods that pass only its message.
                listener.onFail(t.toString())
            }

            override fun onResponse(call: Call<Codes<GiftList>>, response: Response<Codes<GiftList>>) {
                // Here the null check comes before the apply. The order makes no difference
                // because apply is skipped on a null body, so onFail still fires only once.
                if (response.body() == null) {
                    listener.onFail("查询失败")
                }
                response.body()?.apply {
                    when (code) {
                        1 -> {
                            // data is forwarded without a null check.
                            listener.onPage(data, p, max_p)
                        }
                        else -> listener.onFail(message)
                    }
                }
            }
        })
    }

    /**
     * 客服列表
     * @param page 页数
     */

    override fun getCustomerService(type: Int, page: Int, listener: AccountListener) {
        // The type filter and page are passed straight through. Response handling is delegated to
        // CustomerServiceCallback, which gets the same listener.
        createApiService().getServer("/?ct=app&ac=kf", type, page).enqueue(CustomerServiceCallback(listener))
    }

    /**
     * 交易列表
     * @param sort 排序
     * @param smoney 最低价格
     * @param emoney 最高价格
     * @param keyword 搜索
     * @param page 页码
     */
    override fun getTradeList(
        sort: Int,
        system: Int,
        smoney: String,
        emoney: String,
        keyword: String,
        page: Int,
        listener: AccountListener
    ) {
        // The price bounds are sent as strings exactly as given. The request carries no uid or
        // signature, so the list does not depend on the current user.
        createApiService().deal("/?ct=app&ac=trade", sort, system, smoney, emoney, keyword, page)
            .enqueue(object : Callback<Codes<Deal>> {
                override fun onFailure(call: Call<Codes<Deal>>, t: Throwable) {
                    listener.onFail(t.toString())
                }

                override fun onResponse(call: Call<Codes<Deal>>, response: Response<Codes<Deal>>) {
                    if (response.body() == null) {
                        // This branch also covers HTTP errors, so the network-check text appears
                        // whatever the actual cause.
                        listener.onFail("数据请求失败,请检查网络是否正常")
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> listener.onPage(data, p, max_p)
                            else -> listener.onFail(message)
                        }
                    }
                }
            })
    }

    /**
     * Submits a sign-in for the current user. On code 1, onSuccess receives the server's message
     * rather than a data object.
     */
    override fun signIn(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().sign("/?ct=app&ac=sign", uid, time, sign).enqueue(object : Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                listener.onFail(t.message ?: "签到失败")
            }

            override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
                response.body()?.apply {
                    when (code) {
                        1 -> listener.onSuccess(message)
                        else -> listener.onFail(message)
                    }
                }
                // The null-body check comes after the apply block, as in getSignInfo, so it fires
                // only when nothing else has reported.
                if (response.body() == null) {
                    listener.onFail("签到失败")
                }
            }
        })
    }

    /**
     * Signed like the other user actions. The listing id is sent alongside uid, time and sign.
     */
    override fun deleteTrade(id: String, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().dealDelete("/?ct=app&ac=trade_my_del", uid, time, sign, id)
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.onFail(t.toString())
                }

                override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
                    if (response.body() == null) {
                        listener.onFail("删除失败")
                    }
                    response.body()?.apply {
                        when (code) {
                            // As in signIn, success reports the server's message through
                            // onSuccess.
                            1 -> listener.onSuccess(message)
                            else -> listener.onFail(message)
                        }
                    }
                }
            })
    }

    /**
     * Lists the user's own trades filtered by type. Unlike getTradeList, every failure (transport
     * error, null body or a code other than 1) collapses into onError with no message.
     */
    override fun getMyTrades(type: Int, page: Int, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().myDeal("/?ct=app&ac=trade_my", uid, time, sign, type, page)
            .enqueue(object : Callback<Codes<Deal>> {
                override fun onFailure(call: Call<Codes<Deal>>, t: Throwable) {
                    listener.onError()
                }

                override fun onResponse(call: Call<Codes<Deal>>, response: Response<Codes<Deal>>) {
                    if (response.body() == null) {
                        listener.onError()
                    }
                    response.body()?.apply {
                        when (code) {
                            // The paging fields p and max_p come from the same body as data.
                            1 -> listener.onPage(data, p, max_p)
                            else -> listener.onError()
                        }
                    }
                }
            })
    }

    /**
     * The caller sets up handlers through a receiver lambda. It runs once, synchronously, before
     * the request is built, so the handlers stored on the builder are in place when the
     * asynchronous callback fires.
     */
    override fun getFriendShare(listener: (AlertBuilder.() -> Unit)) {
        val alert = AlertBuilder()
        listener.invoke(alert)
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().share("/?ct=app&ac=app_friend", uid, time, sign)
            .enqueue(object : Callback<Code<Share>> {
                override fun onFailure(call: Call<Code<Share>>, t: Throwable) {
                    alert.onFail(t.toString())
                }

                override fun onResponse(call: Call<Code<Share>>, response: Response<Code<Share>>) {
                    if (response.body() == null) {
                        alert.onFail("查询失败")
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                // Code 1 with data calls onSuccess. The null check that follows
                                // handles code 1 without data, so the caller still hears a
                                // failure.
                                data?.apply {
                                    alert.onSuccess(this)
                                }
                                // Paired with the apply above, so exactly one of onSuccess or
                                // onFail runs in the code-1 branch.
                                if (data == null) {
                                    alert.onFail(message)
                                }
                            }
                            else -> {
                                alert.onFail(message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Sends only uid, with no time or signature. On success the whole data goes to onSuccess
     * rather than a page with paging fields.
     */
    override fun getWelfare(listener: AccountListener) {
        createApiService().getWeal("/?ct=app&ac=welfare", ApiDefaults.uid)
            .enqueue(object : Callback<Codes<Weal>> {
                override fun onFailure(call: Call<Codes<Weal>>, t: Throwable) {
                    listener.onFail(t.message ?: "福利加载失败")
                }

                override fun onResponse(call: Call<Codes<Weal>>, response: Response<Codes<Weal>>) {
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                listener.onSuccess(data)
                            }
                            else -> listener.onFail(message)
                        }
                    }
                    // A one-line null check after the apply block; only one of the two paths can
                    // run.
                    if (response.body() == null) listener.onFail("福利加载失败")
                }
            })
    }

    /**
     * The argument order to pointDetail puts type and page before time and sign. The positions
     * must line up with the service declaration, or values land in the wrong fields.
     */
    override fun getPoints(type: Int, page: Int, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().pointDetail("/?ct=app&ac=point", uid, type, page, time, sign)
            .enqueue(object : Callback<Codes<PointDetail>> {
                override fun onFailure(call: Call<Codes<PointDetail>>, t: Throwable) {
                    // Every failure reports onError without a message, so the caller cannot tell a
                    // network loss from a server refusal.
                    listener.onError()
                }

                override fun onResponse(call: Call<Codes<PointDetail>>, response: Response<Codes<PointDetail>>) {
                    if (response.body() == null) {
                        listener.onError()
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                listener.onPage(data, p, max_p)
                            }
                            else -> {
                                listener.onError()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Reads one trade's details by id, with uid but no time or signature. The AlertBuilder is
     * configured before the request, as in getFriendShare.
     */
    override fun getTradeInfo(id: String, listener: AlertBuilder.() -> Unit) {
        val alert = AlertBuilder()
        listener.invoke(alert)
        val uid = ApiDefaults.uid
        createApiService().dealProductDetail("/?ct=app&ac=trade_info", uid, id)
            .enqueue(object : Callback<Code<DealProductDetail>> {
                override fun onFailure(call: Call<Code<DealProductDetail>>, t: Throwable) {
                    alert.onFail(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<DealProductDetail>>,
                    response: Response<Code<DealProductDetail>>
                ) {
                    if (response.body() == null) {
                        alert.onFail("数据获取失败")
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                // Code 1 always counts as success. When data is null, onSuccess
                                // receives an empty string instead, so handlers must accept either
                                // payload type.
                                alert.onSuccess(data ?: "")
                            }
                            else -> alert.onFail(message)
                        }
                    }
                }
            })

    }

    /**
     * Pays for order oid. A successful payment carries no payload, so onDone is called. A refused
     * payment gives onFail with the server message, while transport and null-body failures give
     * onError.
     */
    override fun payTrade(oid: String, listener: AccountListener) {
        val uid = ApiDefaults.uid
        createApiService().dealOrderSelect("/?ct=app&ac=trade_pay", uid, oid).enqueue(object :
            Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                listener.onError()
            }

            override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
                if (response.body() == null) {
                    listener.onError()
                }
                response.body()?.apply {
                    when (code) {
                        1 -> {
                            listener.onDone()
                        }
                        else -> listener.onFail(message)
                    }
                }
            }
        })
    }

    /**
     * Loads the user's task list. On success both data and the server message go to onTaskList.
     */
    override fun getTasks(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().getTask("/?ct=app&ac=renwu", uid, time, sign).enqueue(object : Callback<Codes<Task>> {
            override fun onFailure(call: Call<Codes<Task>>, t: Throwable) {
                listener.onFail(t.toString())
            }

            override fun onResponse(call: Call<Codes<Task>>, response: Response<Codes<Task>>) {
                if (response.body() == null) {
                    listener.onFail("加载失败")
                }
                response.body()?.apply {
                    when (code) {
                        // The message travels alongside the list here, instead of being used only
                        // for failures.
                        1 -> listener.onTaskList(data, message)
                        else -> listener.onFail(message)
                    }
                }
            }
        })
    }

    /**
     * On success, data, the paging fields and the message all go to onPointMall. Every failure
     * goes to onError.
     */
    override fun getPointMall(type: Int, page: Int, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().pointsMall("/?ct=app&ac=mall", uid, type, page, time, sign)
            .enqueue(object : Callback<Codes<PointMallBean>> {
                override fun onFailure(call: Call<Codes<PointMallBean>>, t: Throwable) {
                    listener.onError()
                }

                override fun onResponse(call: Call<Codes<PointMallBean>>, response: Response<Codes<PointMallBean>>) {
                    if (response.body() == null) {
                        listener.onError()
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> listener.onPointMall(data, p, max_p, message)
                            else -> listener.onError()
                        }
                    }
                }
            })
    }

    /**
     * Submits a make-up sign-in for the given date string, signed like signIn. The reply is parsed
     * as Codes rather than Code, and success is reported through onDone without data.
     */
    override fun signUp(date: String, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().reSign("/?ct=app&ac=bu_sign", uid, time, sign, date)
            .enqueue(object : Callback<Codes<String>> {
                override fun onFailure(call: Call<Codes<String>>, t: Throwable) {
                    listener.onFail(t.message ?: "补签失败")
                }

                override fun onResponse(call: Call<Codes<String>>, response: Response<Codes<String>>) {
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                listener.onDone()
                            }
                            else -> listener.onFail(message)
                        }
                    }
                    // The null body is checked last, so only one of onDone, the onFail above or
                    // this fallback runs.
                    if (response.body() == null) {
                        listener.onFail("补签失败,请稍后重试")
                    }
                }
            })
    }

    /**
     * Buys item goods_id for the given money and type, signed with uid and time. On code 1 the
     * Deal data is passed on, or an empty string when data is absent, so onSuccess fires for every
     * code-1 reply.
     */
    override fun buyProduct(type: Int, goods_id: String, money: String, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().dealSettle("/?ct=app&ac=trade_buy", uid, time, sign, type, goods_id, money)
            .enqueue(object : Callback<Code<Deal>> {
                override fun onFailure(call: Call<Code<Deal>>, t: Throwable) {
                    listener.onFail(t.toString())
                }

                override fun onResponse(call: Call<Code<Deal>>, response: Response<Code<Deal>>) {
                    if (response.body() == null) {
                        listener.onFail("支付失败")
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                listener.onSuccess(data ?: "")
                            }
                            else -> {
                                listener.onFail(message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Reads a points-mall item by id, sending no uid. Unlike getTradeInfo, a code-1 reply with
     * null data becomes onFail.
     */
    override fun getProductDetail(id: String, listener: AccountListener) {
        createApiService().productDetail("/?ct=app&ac=mall_info", id)
            .enqueue(object : Callback<Code<ProductDetail>> {
                override fun onFailure(call: Call<Code<ProductDetail>>, t: Throwable) {
                    listener.onFail(t.toString())
                }

                override fun onResponse(call: Call<Code<ProductDetail>>, response: Response<Code<ProductDetail>>) {
                    if (response.body() == null) {
                        listener.onFail("获取失败")
                    }
                    response.body()?.apply {
                        when (code) {
                            1 -> {
                                // let returns the Unit from onSuccess, which is non-null, so the
                                // elvis branch runs only when data is null.
                                data?.let { listener.onSuccess(it) } ?: listener.onFail(message)
                            }
                            else -> {
                                listener.onFail(message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * A public, paged trade activity feed. The request is unsigned and carries no uid.
     */
    override fun getTradeTrends(page: Int, listener: AccountListener) {
        createApiService().dealDynamic("/?ct=app&ac=trade_trends", page).enqueue(object : Callback<Codes<Deal>> {
            override fun onFailure(call: Call<Codes<Deal>>, t: Throwable) {
                listener.onFail(t.toString())
            }

            override fun onResponse(call: Call<Codes<Deal>>, response: Response<Codes<Deal>>) {
                if (response.body() == null) {
                    listener.onFail("动态获取失败")
                }
                response.body()?.apply {
                    when (code) {
                        1 -> {
                            listener.onPage(data, p, max_p)
                        }
                        else -> {
                            listener.onFail(message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Publishes a trade listing. All fields go to addDeal by position after uid, time and sign, so
     * their order here must match the service declaration. No field is checked before sending.
     */
    override fun addTrade(
        title: String,
        introduction: String,
        content: String,
        gname: String,
        sname: String,
        gid: String,
        twoPassword: String,
        images: String,
        xuid: String,
        money: String,
        system: Int,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val uid = ApiDefaults.uid
        val sign = md5("$uid$time$SIGN_SALT")
        createApiService().addDeal(
            "/?ct=app&ac=trade_add",
            uid,
            time,
            sign,
            title,
            introduction,
            content,
            gname,
            sname,
            gid,
            twoPassword,
            images,
            xuid,
            money,
            system
        ).enqueue(object : Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                listener.onFail(t.toString())
            }

            override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
                if (response.body() == null) {
                    // This fallback text is used for every null body, including HTTP errors.
                    listener.onFail("账号发布,请检查网络是否正常")
                }
                response.body()?.apply {
                    when (code) {
                        1 -> {
                            listener.onSuccess(message)
                        }
                        // Code 2 is singled out and reported via onError with no message. Other
                        // failure codes pass the server message to onFail.
                        2 -> {
                            listener.onError()
                        }
                        else -> {
                            listener.onFail(message)
                        }
                    }
                }
            }
        })
    }
}
