/*
 * Declares the app operations for sign-in, gifts, trades, points, tasks and the points mall. Each
 * reports through an AccountListener except getFriendShare and getTradeInfo. Those two take an
 * AlertBuilder lambda whose success and fail blocks receive the result, as InviteFragment uses it.
 * Paged calls take a page number.
 */
package com.tellerel.core.contract

import com.tellerel.core.listener.AccountListener
import com.tellerel.core.listener.AlertBuilder

interface AppApiContract {
    fun getSignInfo(listener: AccountListener)

    fun searchGifts(page: Int, keyword: String, listener: AccountListener)

    fun getCustomerService(type: Int, page: Int, listener: AccountListener)

    /**
     * Besides the page, this call takes sort, system, two money strings and a keyword.
     */
    fun getTradeList(sort: Int, system: Int, smoney: String, emoney: String, keyword: String, page: Int, listener: AccountListener)

    fun signIn(listener: AccountListener)

    fun deleteTrade(id: String, listener: AccountListener)

    fun getMyTrades(type: Int, page: Int, listener: AccountListener)

    fun getFriendShare(listener: AlertBuilder.() -> Unit)

    fun getWelfare(listener: AccountListener)

    fun getPoints(type: Int, page: Int, listener: AccountListener)

    fun getTradeInfo(id: String, listener: AlertBuilder.() -> Unit)

    fun payTrade(oid: String, listener: AccountListener)

    fun getTasks(listener: AccountListener)

    fun getPointMall(type: Int, page: Int, listener: AccountListener)

    fun signUp(date: String, listener: AccountListener)

    fun buyProduct(type: Int, goods_id: String, money: String, listener: AccountListener)

    fun getProductDetail(id: String, listener: AccountListener)

    fun getTradeTrends(page: Int, listener: AccountListener)

    /**
     * Every trade field is passed as a String except system, and images is a single String.
     */
    fun addTrade(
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
    )
}
