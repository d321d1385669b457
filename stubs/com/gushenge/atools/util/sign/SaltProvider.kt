// Stand-in for the maker's atools library (not served), rewritten from its calls: the salt of signParams.
package com.gushenge.atools.util.sign

import com.gushenge.atools.util.time.TimeUtils

object SaltProvider {
    // The request time stamp: sent as t and signed by signParams.
    fun create(): Long = TimeUtils.currentTime()
}
