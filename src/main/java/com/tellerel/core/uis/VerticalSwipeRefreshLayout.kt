/*
 * Records the down point. On each move it compares horizontal travel with vertical travel from
 * that point, and returning false hands the gesture to the child. Every other event defers to
 * SwipeRefreshLayout's own intercept decision.
 */
package com.tellerel.core.uis

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

/* 横向为主的拖动留给子视图 (如轮播图), 只拦截纵向下拉 */
class VerticalSwipeRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            // For example, a move 30 px sideways and 10 px down returns false. Equal travel falls
            // through to super.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - startX) > abs(ev.y - startY)) return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
