/*
 * Activities read their extras through these functions; for example, BrowserActivity uses titleKey
 * and urlKey.
 */
package com.tellerel.core.api

/* Intent 参数名与签名密钥 */
object AppSession {
    fun titleKey() = "title"

    fun urlKey() = "url"

    fun typeKey() = "type"

    object ApiSecret {
        fun getSecret() = "API_SIGN_KEY_PLACEHOLDER"
    }
}
