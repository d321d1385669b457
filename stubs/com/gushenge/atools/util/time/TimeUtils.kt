// Stand-in for the maker's atools library (not served), rewritten from its calls: the request time.
package com.gushenge.atools.util.time

object TimeUtils {
    // The current time in seconds.
    fun currentTime(): Long = System.currentTimeMillis() / 1000
}
