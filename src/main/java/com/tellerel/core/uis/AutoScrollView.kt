/*
 * The scroll loop is one Runnable that reposts itself on the view's handler. Attaching the view
 * starts the loop and detaching removes the pending callback. A step only scrolls when the adapter
 * holds more than one item and at least one child is laid out.
 */
package com.tellerel.core.uis

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/* 自动向上滚动的列表: 每 3 秒滚动一行, 到底后回到第一行 */
class AutoScrollView(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {

    private val tick = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1 && childCount > 0) {
                if (lastVisiblePosition >= count - 1) {
                    setSelection(0)
                } else {
                    // Scrolls by the height of the first visible child, animated over 500 ms.
                    smoothScrollBy(getChildAt(0).height, 500)
                }
            }
            // Reposts even when nothing scrolled, so an adapter set later is picked up on a later
            // tick.
            postDelayed(this, 3000)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postDelayed(tick, 3000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
