/*
 * Holds the request path for the news list.
 */
package com.tellerel.core.api

object AppKeys {
    /* 资讯列表 */
    fun mainNews() = "/?ct=app&ac=news"
}
