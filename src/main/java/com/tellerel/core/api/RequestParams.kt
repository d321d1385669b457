/*
 * Reads the channel id and the uid from ApiDefaults on every call instead of caching them.
 */
package com.tellerel.core.api

object RequestParams {
    fun member(): String = ApiDefaults.channelId

    fun uid(): String = ApiDefaults.uid
}
