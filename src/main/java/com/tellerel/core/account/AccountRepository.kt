/*
 * Implements the account operations of AccountApi as one shared object. Each method builds a
 * request through createApiService, enqueues it, and reports the result to an AccountListener or a
 * lambda supplied by the caller. Most methods read ApiDefaults.uid when they are called and take a
 * timestamp from TimeUtils. They then send an md5 sign of those values joined with a key. Login,
 * the verification-code requests, registration and password reset send no uid. Each callback
 * treats a body whose code is 1 as success; a failed call or an empty body takes a separate path.
 * Successful account, WeChat and guest logins store the returned data through
 * ApiDefaults.saveSession.
 */
package com.tellerel.core.account

import android.widget.Toast
import com.gushenge.atools.util.time.TimeUtils
import com.tellerel.core.MyApplication
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.api.AppSession
import com.tellerel.core.beans.Address
import com.tellerel.core.beans.Code
import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Collection
import com.tellerel.core.beans.Gift
import com.tellerel.core.beans.MeBean
import com.tellerel.core.beans.PointDetail
import com.tellerel.core.beans.Safety
import com.tellerel.core.beans.Small
import com.tellerel.core.beans.TiedMoney
import com.tellerel.core.beans.UserInfo
import com.tellerel.core.contract.AccountApi
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.aesEncryptUrlSafe
import com.tellerel.core.util.createApiService
import com.tellerel.core.util.md5
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own, so calls share no state inside this object. Results come back only
 * through the listener passed to each call. Concurrent calls of the same method each get their own
 * anonymous callback instance.
 */
object AccountRepository : AccountApi {
    /**
     * 登录
     */
    override fun login(name: String, password: String, listener: AccountListener) {
        // The same timestamp goes into the request and into the sign, so both must come from this
        // one value. Reading the clock again between the two steps could make them differ.
        val time = TimeUtils.currentTime()

        // The sign is md5 over name, password, time and the key joined with no separator, in that
        // order. For example, name "bob", password "pw" and time 1000 hash "bobpw1000" followed by
        // the key. Reordering the parts changes the digest.
        val sign = md5(name + password + time + "LOGIN_SIGN_KEY_PLACEHOLDER")

        // The path string picks the server action through its query parameters. The call is
        // enqueued, so this method returns before any listener method runs.
        createApiService().login("/?ct=app&ac=login", name, password, time, sign).enqueue(object :
            Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                listener.showMessage(t.toString())
            }

            override fun onResponse(
                call: Call<Code<String>>,
                response: Response<Code<String>>

            ) {
                // Retrofit leaves body() null for an unsuccessful HTTP status or an empty body,
                // and that case shows this fixed text. The let below then sees the same null and
                // does nothing, so exactly one branch runs.
                response.body() ?: listener.showMessage("登录失败,请稍后重试")
                response.body()?.let {
                    if (it.code == 1) {

                        // On code 1 the returned data is stored as the session before onDone, so
                        // the listener runs after the session is saved. The !! throws if a code-1
                        // body carries no data, and onDone is then never reached.
                        ApiDefaults.saveSession(it.data!!)

                        listener.onDone()
                    } else {
                        listener.showMessage(it.message)
                    }
                }
            }
        })
    }

    /**
     * 获取手机验证码
     */
    override fun sendMobileCode(
        phone: String,
        type: Int,
        listener: AccountListener
    ) {
        // No uid, time or sign goes with this request; phone and type are forwarded unchanged.
        createApiService().getRegCode("/?ct=app&ac=mobile_code", phone, type).enqueue(object :
            Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                // If the throwable has no message, nothing is shown, so the caller receives no
                // callback at all for that failure.
                t.message?.let { listener.showMessage(it) }
            }

            override fun onResponse(
                call: Call<Code<String>>,
                response: Response<Code<String>>
            ) {
                // Success reaches onSuccess only when data is non-null; a code-1 body with null
                // data triggers no callback.
                response.body()?.let {
                    if (it.code != 1) {
                        listener.showMessage(it.message)
                    } else {
                        it.data?.let {
                            listener.onSuccess(it)
                        }
                    }
                }
                // Runs after the let block but matches only the null-body case, so it never
                // overlaps with the branch above.
                if (response.body() == null) {
                    listener.showMessage("获取失败,请稍后重试")
                }
            }
        })
    }

    /**
     * 注册
     */
    override fun registerUsername(
        userName: String,
        password: String,
        member: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        // Uses the same sign layout as login: userName, password, time, then the key, with no
        // separators. The member value is sent but is not part of the sign.
        val sign = md5(userName + password + time + "API_SIGN_KEY_PLACEHOLDER")
        createApiService().accountRegister(
            "/?ct=app&ac=username_reg",
            userName,
            password,
            time,
            sign,
            member
        ).enqueue(object : Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                t.message?.let { listener.showMessage(it) }
            }

            override fun onResponse(
                call: Call<Code<String>>,
                response: Response<Code<String>>
            ) {
                response.body()?.let {
                    if (it.code != 1) {
                        // A null message is skipped here, while most other methods pass it.message
                        // straight to showMessage.
                        it.message?.let { listener.showMessage(it) }
                    } else {
                        it.data?.let {
                            listener.onSuccess(it)
                        }
                    }
                }
                if (response.body() == null) {
                    listener.showMessage("注册失败")
                }
            }
        })
    }

    /**
     * 账号信息
     */
    override fun getAccountInfo(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        // Sign for uid-based calls: md5 of uid, then time, then the key. For example, uid "42" and
        // time 1000 hash "421000" followed by the key. The uid and time sent as parameters are the
        // same values used here.
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        createApiService().userInfo("/?ct=app&ac=account_info", ApiDefaults.uid, time, sign)
            .enqueue(object : Callback<Code<UserInfo>> {
                override fun onFailure(call: Call<Code<UserInfo>>, t: Throwable) {
                    t.message?.let { listener.showMessage(it) }
                }

                override fun onResponse(
                    call: Call<Code<UserInfo>>,
                    response: Response<Code<UserInfo>>
                ) {
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            it.data?.let {
                                listener.onSuccess(it)
                            }
                        }
                    }
                    if (response.body() == null) {
                        listener.showMessage("获取用户信息失败,请稍后重试")
                    }
                }
            })
    }

    /**
     * 获取账号数据
     */
    override fun getAccount(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        // This method and several below take the key from AppSession.ApiSecret.getSecret() instead
        // of a literal; the concatenation order is unchanged. Changing which key a method uses
        // changes its sign.
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        createApiService().refreshUser("/?ct=app&ac=account", ApiDefaults.uid, time, sign)
            .enqueue(object : Callback<Code<MeBean>> {
                override fun onFailure(call: Call<Code<MeBean>>, t: Throwable) {
                    t.message?.let {
                        listener.showMessage(it)
                    }
                }

                override fun onResponse(
                    call: Call<Code<MeBean>>,
                    response: Response<Code<MeBean>>
                ) {
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            it.data?.let {
                                listener.onSuccess(it)
                            }
                        }
                    }
                    if (response.body() == null) {
                        listener.showMessage("查询失败")
                    }
                }
            })
    }

    /**
     * 获取绑定信息
     */
    override fun getBindInfo(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // The response uses the Codes wrapper instead of Code; its data goes to onSuccess as is.
        createApiService().tiedMoney("/?ct=app&ac=mybind", ApiDefaults.uid, time, sign).enqueue(
            object : Callback<Codes<TiedMoney>> {
                override fun onFailure(call: Call<Codes<TiedMoney>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Codes<TiedMoney>>,
                    response: Response<Codes<TiedMoney>>
                ) {
                    // An empty body calls onFailed rather than showMessage, so callers of this
                    // method must handle both kinds of callback.
                    response.body() ?: listener.onFailed()
                    response.body()?.let {
                        if (it.code == 1) {
                            // Data is passed on without a null check, unlike the Code-based
                            // methods above that wrap it in let.
                            listener.onSuccess(it.data)
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            }
        )
    }

    /**
     * 绑定手机号获取验证码
     */
    override fun sendBindCode(
        phone: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        // Sends uid, phone, time and sign in that order; the sign covers uid and time but not the
        // phone.
        createApiService().bindPhoneCode(
            "/?ct=app&ac=bind_code",
            ApiDefaults.uid,
            phone,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("验证码获取失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            // Missing data becomes an empty string, so every code-1 response
                            // reaches onSuccess. An empty value therefore still means success, not
                            // failure.
                            listener.onSuccess(it.data ?: "")
                        }
                    }
                }
            })
    }

    /**
     * 绑定手机号
     */
    override fun bindPhone(
        phone: String,
        code: Int,
        sessionid: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        // sessionid and code are passed between phone and time; the sign again covers only uid,
        // time and the key.
        createApiService().bindPhone(
            "/?ct=app&ac=bind_phone",
            ApiDefaults.uid,
            phone,
            sessionid,
            code,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("绑定失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            // Missing data on success falls back to the fixed success text, so the
                            // listener always receives a non-null String.
                            listener.onSuccess(it.data ?: "绑定成功")
                        }
                    }
                }
            })
    }

    /**
     * 绑定邮箱获取验证码
     */
    override fun sendBindEmailCode(
        email: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        // Follows the same flow as sendBindCode with an email in place of the phone, including the
        // empty-string fallback on success.
        createApiService().bindEmailCode(
            "/?ct=app&ac=bind_email_code",
            ApiDefaults.uid,
            email,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("验证码获取失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            listener.onSuccess(it.data ?: "")
                        }
                    }
                }
            })
    }

    /**
     * 绑定邮箱
     */
    override fun bindEmail(
        email: String,
        code: Int,
        sessionid: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        // Follows the same flow as bindPhone with an email in place of the phone; the fixed
        // fallback text on success is also the same.
        createApiService().bindEmail(
            "/?ct=app&ac=bind_email",
            ApiDefaults.uid,
            email,
            sessionid,
            code,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("绑定失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            listener.onSuccess(it.data ?: "绑定成功")
                        }
                    }
                }
            })
    }

    /**
     * 修改密码
     */
    override fun editPassword(
        oldPassword: String,
        password: String,
        rePassword: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        // All three password fields are sent exactly as given; no check that password and
        // rePassword match happens here.
        createApiService().changePassword(
            "/?ct=app&ac=edit_passwd",
            ApiDefaults.uid,
            oldPassword,
            password,
            rePassword,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("修改失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            // Success passes the server message to onSuccess, not the data field.
                            listener.onSuccess(it.message)
                        }
                    }
                }
            })
    }

    /**
     * 修改用户信息
     */
    override fun updateInfo(
        value: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // The value is encrypted with aesEncryptUrlSafe before sending, while addAddress passes
        // its value unchanged to the same service method. The response is handled by
        // UpdateInfoCallback below.
        createApiService().changeUserInfo(
            "/?ct=app&ac=re_info",
            ApiDefaults.uid,
            time,
            sign,
            aesEncryptUrlSafe(value)
        ).enqueue(UpdateInfoCallback(listener))
    }

    /**
     * 新增地址
     */
    override fun addAddress(
        value: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // Reuses the changeUserInfo service method with a different path, so the path alone
        // selects the server action.
        createApiService().changeUserInfo(
            "/?ct=app&ac=address_add",
            ApiDefaults.uid,
            time,
            sign,
            value
        ).enqueue(object : Callback<Code<UserInfo>> {
            override fun onFailure(call: Call<Code<UserInfo>>, t: Throwable) {
                t.message?.let { listener.showMessage(it) }
            }

            override fun onResponse(
                call: Call<Code<UserInfo>>,
                response: Response<Code<UserInfo>>
            ) {
                response.body()?.let {
                    if (it.code != 1) {
                        listener.showMessage(it.message)
                    } else {
                        // The response is typed as UserInfo, but only its message is used on
                        // success.
                        listener.onSuccess(it.message)
                    }
                }
                if (response.body() == null) {
                    listener.showMessage("新增地址失败")
                }
            }
        })
    }

    /**
     * 手机号注册
     */
    fun registerMobile(
        phone: String,
        password: String,
        sessionid: String,
        code: String,
        member: String,
        listener: (String) -> Unit
    ) {
        // Not an AccountApi override. It sends no uid, time or sign, and reports errors as toasts
        // on the application context instead of through a listener. The lambda runs only with
        // non-null data from a code-1 body.
        createApiService().register(
            "/?ct=app&ac=mobile_reg",
            phone,
            password,
            sessionid,
            code,
            member
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    t.message?.let {
                        Toast.makeText(MyApplication.getApp(), it, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    // The trailing elvis on this let fires only for a null body, because the if
                    // inside always evaluates to Unit, which is non-null.
                    response.body()?.let {
                        if (it.code != 1) {
                            Toast.makeText(MyApplication.getApp(), it.message, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // listener returns Unit, so this let yields non-null whenever data
                            // exists. The elvis then runs only for null data, and exactly one of
                            // the lambda or the toast runs.
                            it.data?.let { listener(it) }
                                ?: Toast.makeText(MyApplication.getApp(), "注册失败", Toast.LENGTH_SHORT).show()
                        }
                    } ?: Toast.makeText(MyApplication.getApp(), "注册失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun loginWithWeixin(openid: String, type: String, listener: (Boolean) -> Unit) {
        // The base address comes from the api.base.url system property with the login query
        // appended, or otherwise from a fixed address. openid and type go with the device id from
        // ApiDefaults, and no sign is sent.
        createApiService().loginByQQWx(
            System.getProperty("api.base.url")?.let { "$it/?ct=azwxlogin" } ?: "https://www.game-portal.example//?ct=azwxlogin",
            openid,
            type,
            ApiDefaults.getDeviceId()
        ).enqueue(object : Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {

                Toast.makeText(MyApplication.getApp(), t.toString(), Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(
                call: Call<Code<String>>,
                response: Response<Code<String>>
            ) {
                // A null body only shows a toast. The listener is called in neither this case nor
                // a transport failure; it receives false only for a non-1 code.
                if (response.body() == null) {
                    Toast.makeText(MyApplication.getApp(), "登录失败", Toast.LENGTH_SHORT)
                        .show()

                }
                response.body()?.let {
                    if (it.code != 1) {
                        Toast.makeText(MyApplication.getApp(), it.message, Toast.LENGTH_SHORT)
                            .show()
                        listener(false)
                    } else {

                        // The session is saved before listener(true). The !! throws if a code-1
                        // body lacks data, and in that case the listener is not called.
                        ApiDefaults.saveSession(it.data!!)

                        listener(true)
                    }
                }
            }
        })
    }

    /**
     * 获取试玩
     */
    override fun getShiwan(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        // The guest sign has no uid: it is md5 of the time text followed by the key. For example,
        // time 1000 hashes "1000" plus the key. The guest is identified by the device id instead.
        val sign = md5(time.toString() + "API_SIGN_KEY_PLACEHOLDER")
        createApiService().guestLogin(
            "/?ct=app&ac=shiwan",
            ApiDefaults.getDeviceId(),
            time,
            sign
        ).enqueue(ShiwanCallback(listener))
    }

    /**
     * 我的礼包
     */
    override fun getGifts(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // The response is a Codes wrapper. On code 1 its data goes to onSuccess, and otherwise the
        // server message is shown.
        createApiService().myGift("/?ct=app&ac=mylb", ApiDefaults.uid, time, sign).enqueue(
            object : Callback<Codes<Gift>> {
                override fun onFailure(call: Call<Codes<Gift>>, e: Throwable) {
                    listener.showMessage(e.toString())
                }

                override fun onResponse(
                    call: Call<Codes<Gift>>,
                    response: Response<Codes<Gift>>
                ) {
                    response.body() ?: listener.showMessage("获取失败,请刷新重试")
                    response.body()?.let {
                        if (it.code == 1) {
                            listener.onSuccess(it.data)
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            }
        )
    }

    /**
     * 我的收藏
     */
    override fun getCollections(type: Int, page: Int, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // type and page are forwarded unchanged.
        createApiService().myCollect(
            "/?ct=app&ac=mycollect",
            ApiDefaults.uid,
            type,
            page,
            time,
            sign
        )
            .enqueue(object : Callback<Codes<Collection>> {
                // All failure paths here end in onFailed with no message: transport error, empty
                // body, or a code other than 1. The caller cannot tell them apart.
                override fun onFailure(call: Call<Codes<Collection>>, t: Throwable) {
                    listener.onFailed()
                }

                override fun onResponse(
                    call: Call<Codes<Collection>>,
                    response: Response<Codes<Collection>>
                ) {
                    response.body() ?: listener.onFailed()
                    response.body()?.let {
                        if (it.code == 1) {
                            // The response fields p and max_p are handed to onListLoaded exactly
                            // as received, together with data.
                            listener.onListLoaded(it.data, it.p, it.max_p)
                        } else {
                            listener.onFailed()
                        }
                    }
                }
            })
    }

    /**
     *  取消收藏
     */
    override fun removeCollect(
        id: String,
        type: Int,
        listener: AccountListener

    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // id and type are sent after uid and before time; the sign covers only uid, time and the
        // key. Success gives onDone with no payload.
        createApiService().collectCancel(
            "/?ct=app&ac=shoucang_del",
            ApiDefaults.uid,
            id,
            type,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {

                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("取消失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            listener.onDone()
                        }
                    }
                }
            })
    }

    /**
     * 收藏
     */
    override fun addCollect(id: String, type: Int, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // Mirrors removeCollect with a different path; the argument order and the onDone on
        // success are the same.
        createApiService().collect(
            "/?ct=app&ac=shoucang_add",
            ApiDefaults.uid,
            id,
            type,
            time,
            sign
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("收藏失败")
                    response.body()?.let {
                        if (it.code != 1) {
                            listener.showMessage(it.message)
                        } else {
                            listener.onDone()
                        }
                    }
                }
            })
    }

    /**
     * 查询地址
     */
    override fun getAddresses(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // Sends only uid, time and sign. On code 1 the Codes data goes straight to onSuccess.
        createApiService().selectAddress(
            "/?ct=app&ac=my_address",
            ApiDefaults.uid,
            time,
            sign
        ).enqueue(object : Callback<Codes<Address>> {
            override fun onFailure(call: Call<Codes<Address>>, t: Throwable) {
                t.message?.let { listener.showMessage(it) }
            }

            override fun onResponse(
                call: Call<Codes<Address>>,
                response: Response<Codes<Address>>
            ) {
                response.body()?.let {
                    if (it.code != 1) {
                        listener.showMessage(it.message)
                    } else {
                        listener.onSuccess(it.data)
                    }
                }
                if (response.body() == null) {
                    listener.showMessage("查询失败,请稍后重试")
                }
            }
        })
    }

    /**
     * 删除地址
     */
    override fun deleteAddress(id: String, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        createApiService().deleteAddress(
            "/?ct=app&ac=address_del",
            ApiDefaults.uid,
            time,
            sign, id
        ).enqueue(object : Callback<Codes<Address>> {
            override fun onFailure(call: Call<Codes<Address>>, t: Throwable) {
                // Falls back to a fixed text when the throwable has no message, so some message is
                // always shown.
                listener.showMessage(t.message ?: "删除失败")
            }

            override fun onResponse(
                call: Call<Codes<Address>>,
                response: Response<Codes<Address>>
            ) {
                response.body()?.let {
                    if (it.code != 1) {
                        listener.showMessage(it.message)
                    } else {
                        // Delete success passes the server message to onSuccess, while editAddress
                        // reports success through onDone.
                        listener.onSuccess(it.message)
                    }
                }
                if (response.body() == null) {
                    listener.showMessage("删除失败")
                }
            }
        })
    }

    /**
     * 修改地址
     */
    override fun editAddress( value: String, id: String, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // After the sign, id is passed before value; the value is sent without the encryption that
        // updateInfo applies.
        createApiService().changeAddress(
            "/?ct=app&ac=address_edit",
            ApiDefaults.uid,
            time,
            sign,
            id,
            value
        ).enqueue(object : Callback<Codes<Address>> {
            override fun onFailure(call: Call<Codes<Address>>, t: Throwable) {
                listener.showMessage(t.message ?: "地址修改失败")
            }

            override fun onResponse(
                call: Call<Codes<Address>>,
                response: Response<Codes<Address>>
            ) {
                response.body()?.let {
                    if (it.code != 1) {
                        listener.showMessage(it.message)
                    } else {
                        listener.onDone()
                    }
                }
                if (response.body() == null) {
                    listener.showMessage("地址修改失败")
                }
            }
        })
    }

    /**
     * Named callback for guest login started by getShiwan. On code 1 it stores the returned data
     * as the session, then passes the server message to onSuccess. Other codes show the message,
     * and an empty body shows a fixed prompt.
     */
    class ShiwanCallback(private val listener: AccountListener) :
        Callback<Code<String>> {
        override fun onFailure(call: Call<Code<String>>, t: Throwable) {
            // Writes the stack trace to standard error before the listener sees the failure text.
            t.printStackTrace()
            listener.showMessage(t.toString())
        }

        override fun onResponse(
            call: Call<Code<String>>,
            response: Response<Code<String>>
        ) {
            response.body() ?: listener.showMessage("请检查网络")
            response.body()?.let {
                if (it.code == 1) {

                    // The !! throws on a code-1 body with null data, and onSuccess is then
                    // skipped.
                    ApiDefaults.saveSession(it.data!!)

                    listener.onSuccess(it.message)
                } else {
                    listener.showMessage(it.message)
                }
            }
        }

    }

    /**
     * Callback for updateInfo. It passes the returned UserInfo, which may be null, to onSuccess on
     * code 1, and shows the server message otherwise. The final elvis fires only for a null body,
     * because the if inside the let always yields Unit.
     */
    class UpdateInfoCallback(private val listener: AccountListener) : Callback<Code<UserInfo>> {
        override fun onFailure(call: Call<Code<UserInfo>>, t: Throwable) {
            listener.showMessage(t.message ?: "修改失败")
        }

        override fun onResponse(
            call: Call<Code<UserInfo>>,
            response: Response<Code<UserInfo>>
        ) {
            response.body()?.let {
                if (it.code == 1) {
                    listener.onSuccess(it.data)
                } else {
                    listener.showMessage(it.message)
                }
            } ?: listener.showMessage("修改失败")
        }

    }

    /**
     * 查询安全中心详情
     */
    override fun getSafety(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + AppSession.ApiSecret.getSecret())
        // Signed with the key from AppSession.ApiSecret, like the bind and password methods.
        createApiService().safety("/?ct=app&ac=anquan", ApiDefaults.uid, time, sign)
            .enqueue(object : Callback<Code<Safety>> {
                override fun onFailure(call: Call<Code<Safety>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<Safety>>,
                    response: Response<Code<Safety>>
                ) {
                    response.body() ?: listener.showMessage("查询失败")
                    response.body()?.let {
                        if (it.code == 1) {
                            // If data is null on success, no callback is made.
                            it.data?.let(listener::onSuccess)
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            })
    }

    /**
     * 查询积分明细
     */
    override fun getPointDetails(type: Int, page: Int, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // Has the same failure handling as getCollections: every error ends in onFailed, and
        // results go to onListLoaded with p and max_p as received.
        createApiService().pointDetail(
            "/?ct=app&ac=myorder",
            ApiDefaults.uid,
            type,
            page,
            time,
            sign
        ).enqueue(object : Callback<Codes<PointDetail>> {
            override fun onFailure(call: Call<Codes<PointDetail>>, t: Throwable) {
                listener.onFailed()
            }

            override fun onResponse(
                call: Call<Codes<PointDetail>>,
                response: Response<Codes<PointDetail>>
            ) {
                response.body() ?: listener.onFailed()
                response.body()?.let {
                    if (it.code != 1) {
                        listener.onFailed()
                    } else {
                        listener.onListLoaded(it.data, it.p, it.max_p)
                    }
                }
            }
        })
    }

    /**
     * 查询小号
     */
    override fun searchSmall(listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        createApiService().small(
            "/?ct=app&ac=small_search",
            ApiDefaults.uid,
            time,
            sign
        ).enqueue(object : Callback<Codes<Small>> {
            override fun onFailure(call: Call<Codes<Small>>, t: Throwable) {
                listener.showMessage(t.toString())
            }

            override fun onResponse(
                call: Call<Codes<Small>>,
                response: Response<Codes<Small>>
            ) {
                // An empty body calls onFailed, whereas a transport failure or an error code shows
                // a message instead.
                response.body() ?: listener.onFailed()
                response.body()?.let {
                    if (it.code == 1) {
                        listener.onSuccess(it.data)
                    } else {
                        listener.showMessage(it.message)
                    }
                }
            }
        })
    }

    /**
     * 删除小号
     */
    override fun deleteSmall(smallId: String, listener: AccountListener) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // smallId is passed after the sign, and success is reported through onDone.
        createApiService().smallDel(
            "/?ct=app&ac=small_del",
            ApiDefaults.uid,
            time,
            sign, smallId
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.onFailed()
                    response.body()?.let {
                        if (it.code == 1) {
                            listener.onDone()
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            })
    }

    /**
     * 解绑手机号
     */
    override fun removeMobile(
        phone: String,
        code: String,
        sessionid: String,
        listener: AccountListener
    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        // phone, code and sessionid follow the sign in that order, and none of them is part of it.
        createApiService().unbindPhone(
            "/?ct=app&ac=remove_mobile",
            ApiDefaults.uid,
            time,
            sign, phone, code, sessionid
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("解绑失败")
                    response.body()?.let {
                        if (it.code == 1) {
                            // On success onDone runs first, then the server message is shown, so
                            // one response triggers both callbacks.
                            listener.onDone()
                            listener.showMessage(it.message)
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            })
    }

    /**
     * 解绑邮箱
     */
    override fun removeEmail(
        email: String,
        code: String,
        sessionid: String,
        listener: AccountListener

    ) {
        val time = TimeUtils.currentTime()
        val sign = md5(ApiDefaults.uid + time + "API_SIGN_KEY_PLACEHOLDER")
        createApiService().unbindEmail(
            "/?ct=app&ac=remove_email",
            ApiDefaults.uid,
            time,
            sign, email, code, sessionid
        )
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("解绑失败")
                    response.body()?.let {
                        if (it.code == 1) {
                            // Uses the same order as removeMobile: onDone first, then the server
                            // message.
                            listener.onDone()
                            listener.showMessage(it.message)
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            })
    }

    /**
     * 获取邮箱验证码
     */
    override fun sendEmailCode(
        email: String,
        type: Int,
        listener: AccountListener
    ) {
        // Like sendMobileCode, this sends no uid or sign. Unlike it, this method shows the full
        // throwable text on failure and turns null data into an empty string.
        createApiService().emailCode("/?ct=app&ac=email_code", email, type)
            .enqueue(object : Callback<Code<String>> {
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                    listener.showMessage(t.toString())
                }

                override fun onResponse(
                    call: Call<Code<String>>,
                    response: Response<Code<String>>
                ) {
                    response.body() ?: listener.showMessage("获取失败")
                    response.body()?.let {
                        if (it.code == 1) {
                            listener.onSuccess(it.data ?: "")
                        } else {
                            listener.showMessage(it.message)
                        }
                    }
                }
            })
    }

    /**
     * 重置密码
     */
    override fun resetPassword(
        phone: String?,
        email: String?,
        code: String,
        sessionid: String,
        password: String,
        listener: AccountListener
    ) {
        // phone and email are both nullable and are passed through as they are. No uid, time or
        // sign is sent.
        createApiService().retrievePassword(
            "/?ct=app&ac=re_passwd",
            phone,
            email,
            code,
            sessionid,
            password
        ).enqueue(object : Callback<Code<String>> {
            override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                listener.showMessage(t.toString())
            }

            override fun onResponse(
                call: Call<Code<String>>,
                response: Response<Code<String>>
            ) {
                response.body() ?: listener.showMessage("重置失败")
                response.body()?.let {
                    if (it.code == 1) {
                        // On success onDone runs before the message is shown, as in the unbind
                        // methods.
                        listener.onDone()
                        listener.showMessage(it.message)
                    } else {
                        listener.showMessage(it.message)
                    }
                }
            }
        })
    }


}
