/*
 * Remote-fetch callback for when the clipboard holds no plain text; it stores the code as
 * channelId.
 */
package com.tellerel.core.util

import com.tellerel.core.api.ApiDefaults

internal object SaveCodeOnNonText : (String) -> Unit {
    override fun invoke(data: String) {
        ApiDefaults.channelId = data
    }
}
