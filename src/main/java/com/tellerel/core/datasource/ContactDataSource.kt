/*
 * Declares how contact details are loaded; the outcome reaches callers only through the
 * AccountListener.
 */
package com.tellerel.core.datasource

import com.tellerel.core.listener.AccountListener

interface ContactDataSource {
    fun loadContact(listener: AccountListener)
}
