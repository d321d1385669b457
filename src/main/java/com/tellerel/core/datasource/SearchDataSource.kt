/*
 * Declares keyword search and hot-search loading, both answered through AccountListener callbacks.
 */
package com.tellerel.core.datasource

import com.tellerel.core.listener.AccountListener

interface SearchDataSource {
    fun search(keyword: String, listener: AccountListener)

    fun loadHotSearch(listener: AccountListener)
}
