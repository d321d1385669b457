/*
 * Asks the server for contact information and hands the asynchronous reply to a ContactCallback
 * that wraps the caller's listener.
 */
package com.tellerel.core.account

import com.tellerel.core.listener.AccountListener
import com.tellerel.core.datasource.ContactDataSource
import com.tellerel.core.util.createApiService

class ContactRemote : ContactDataSource {
    override fun loadContact(listener: AccountListener) {
        createApiService().aboutInfo("/?ct=app&ac=contact")
            .enqueue(ContactCallback(listener))
    }
}
