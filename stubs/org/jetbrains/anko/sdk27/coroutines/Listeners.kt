// Stand-in for the Anko library's sdk27 coroutines listeners (not served): a plain click handler.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

/**
 * Calls the handler directly, while Anko launches a suspend handler in a coroutine.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
