/*
 * Declares the account operations. Each returns Unit and reports through an AccountListener,
 * except loginWithWeixin, which takes a Boolean callback. bindPhone, bindEmail, removeMobile,
 * removeEmail and resetPassword each take a code and a sessionid. The bind calls take the code as
 * an Int, and the others take it as a String. Paged calls such as getCollections and
 * getPointDetails take a type and a page number.
 */
package com.tellerel.core.contract

import com.tellerel.core.listener.AccountListener

interface AccountApi {
    fun login(name: String, password: String, listener: AccountListener)

    fun sendMobileCode(phone: String, type: Int, listener: AccountListener)

    fun registerUsername(userName: String, password: String, member: String, listener: AccountListener)

    fun getAccountInfo(listener: AccountListener)

    fun getAccount(listener: AccountListener)

    fun getBindInfo(listener: AccountListener)

    fun sendBindCode(phone: String, listener: AccountListener)

    fun bindPhone(phone: String, code: Int, sessionid: String, listener: AccountListener)

    fun sendBindEmailCode(email: String, listener: AccountListener)

    fun bindEmail(email: String, code: Int, sessionid: String, listener: AccountListener)

    fun editPassword(oldPassword: String, password: String, rePassword: String, listener: AccountListener)

    fun updateInfo(value: String, listener: AccountListener)

    fun addAddress(value: String, listener: AccountListener)

    /**
     * Only a Boolean comes back here, with no message or data.
     */
    fun loginWithWeixin(openid: String, type: String, listener: (Boolean) -> Unit)

    fun getShiwan(listener: AccountListener)

    fun getGifts(listener: AccountListener)

    fun getCollections(type: Int, page: Int, listener: AccountListener)

    fun removeCollect(id: String, type: Int, listener: AccountListener)

    fun addCollect(id: String, type: Int, listener: AccountListener)

    fun getAddresses(listener: AccountListener)

    fun deleteAddress(id: String, listener: AccountListener)

    /**
     * Takes the same value string as addAddress plus the id of the entry to change.
     */
    fun editAddress(value: String, id: String, listener: AccountListener)

    fun getSafety(listener: AccountListener)

    fun getPointDetails(type: Int, page: Int, listener: AccountListener)

    fun searchSmall(listener: AccountListener)

    fun deleteSmall(smallId: String, listener: AccountListener)

    fun removeMobile(phone: String, code: String, sessionid: String, listener: AccountListener)

    fun removeEmail(email: String, code: String, sessionid: String, listener: AccountListener)

    fun sendEmailCode(email: String, type: Int, listener: AccountListener)

    /**
     * phone and email are both nullable, so the signature itself requires neither.
     */
    fun resetPassword(phone: String?, email: String?, code: String, sessionid: String, password: String, listener: AccountListener)
}
