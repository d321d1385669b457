// Stand-in for the BannerViewPager library (not served): only the members this app calls.
package com.zhpan.bannerview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zhpan.bannerview.holder.HolderCreator
import com.zhpan.bannerview.holder.ViewHolder

// Pages through the items given to create(), one page per item made by the creator given to setHolderCreator().
class BannerViewPager<T, VH : ViewHolder<T>> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface OnPageClickListener {
        fun onPageClick(position: Int)
    }

    private val pager = ViewPager(context)
    private val ticker = Handler(Looper.getMainLooper())
    private var creator: HolderCreator<VH>? = null
    private var clickListener: OnPageClickListener? = null
    private var items: List<T> = emptyList()
    private var interval = 3000L
    private var autoPlay = false
    var w0Setting = 0
        private set
    var c0Setting = 0
        private set

    private val nextPage = object : Runnable {
        override fun run() {
            // This stub wraps with a modulo, so page 2 of 3 jumps back to page 0.
            if (items.size > 1) pager.currentItem = (pager.currentItem + 1) % items.size
            ticker.postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setHolderCreator(creator: HolderCreator<VH>): BannerViewPager<T, VH> = apply { this.creator = creator }

    fun setOnPageClickListener(listener: OnPageClickListener): BannerViewPager<T, VH> = apply { clickListener = listener }

    fun setInterval(ms: Int): BannerViewPager<T, VH> = apply { interval = ms.toLong() }

    fun setPageMargin(px: Int): BannerViewPager<T, VH> = apply { pager.pageMargin = px }

    fun w0(value: Int): BannerViewPager<T, VH> = apply { w0Setting = value }

    fun c0(value: Int): BannerViewPager<T, VH> = apply { c0Setting = value }

    fun create(list: List<T>?) {
        items = list ?: emptyList()
        pager.adapter = Pages(items)
    }

    fun setCurrentItem(position: Int) {
        pager.currentItem = position
    }

    // Starts the auto-scroll: the next page every setInterval() interval while attached.
    fun startLoop() {
        autoPlay = true
        ticker.removeCallbacks(nextPage)
        if (isAttachedToWindow) ticker.postDelayed(nextPage, interval)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoPlay) startLoop()
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(nextPage)
        super.onDetachedFromWindow()
    }

    private inner class Pages(private val list: List<T>) : PagerAdapter() {
        /**
         * One page per item here, while the library by default loops pages endlessly.
         */
        override fun getCount(): Int = list.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = creator!!.createViewHolder()
            val itemView = LayoutInflater.from(container.context).inflate(holder.getLayoutId(), container, false)
            holder.onBind(itemView, list[position], position, list.size)
            itemView.setOnClickListener { clickListener?.onPageClick(position) }
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
