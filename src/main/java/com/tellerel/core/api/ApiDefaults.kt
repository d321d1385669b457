package com.tellerel.core.api

import android.content.Context
import android.content.SharedPreferences
import com.tellerel.core.MyApplication
import java.util.UUID

/**
 * The logged-in user and the values sent with every request. The uid is kept in
 * SharedPreferences, so it outlasts the process; "" means logged out.
 */
object ApiDefaults {

    /**
     * Fetched again on each access from the app instance, so MyApplication.onCreate must have run.
     */
    private val prefs: SharedPreferences
        get() = MyApplication.instance.getSharedPreferences("api_defaults", Context.MODE_PRIVATE)

    val uid: String get() = prefs.getString("uid", "") ?: ""

    /* 正在打开的游戏 */
    var gid = ""

    /* 推广码, 作为 member_id 发送 */
    var channelId = ""

    var channelFlag = "0"

    fun saveSession(data: String) {
        prefs.edit().putString("uid", data).apply()
    }

    /**
     * Made once and stored, so later calls and restarts return the same id.
     */
    fun getDeviceId(): String {
        var id = prefs.getString("device_id", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", id).apply()
        }
        return id
    }
}
