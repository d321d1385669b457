/*
 * Declares how game catalog data is loaded, per game, per category, ranked or paged. Every method
 * returns Unit and reports its result only through the AccountListener it is given.
 */
package com.tellerel.core.datasource

import com.tellerel.core.listener.AccountListener

interface GameDataSource {
    fun loadGameInfo(listener: AccountListener)

    fun loadGameDeal(p: Int, listener: AccountListener)

    fun loadGameServer(p: Int, listener: AccountListener)

    fun loadCategories(listener: AccountListener)

    fun loadRank(t: Int, type: Int, p: Int, listener: AccountListener)

    fun loadGameDetail(listener: AccountListener)

    fun loadCategoryGames(type: Int, p: Int, listener: AccountListener)

    fun loadGift(id: String, listener: AccountListener)
}
