/*
 * Declares how home screen content is loaded, paged or by type; results come back through the
 * listener.
 */
package com.tellerel.core.datasource

import com.tellerel.core.listener.AccountListener

interface HomeDataSource {
    fun loadPage(type: Int, t: Int, p: Int, listener: AccountListener)

    fun loadHomeByType(type: Int, listener: AccountListener)

    fun loadMainNews(type: Int, p: Int, listener: AccountListener)
}
