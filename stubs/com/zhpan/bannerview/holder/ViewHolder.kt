// Stand-in for the BannerViewPager library's holder types (not served): what the app's banner adapters implement.
package com.zhpan.bannerview.holder

import android.view.View

interface ViewHolder<T> {
    fun getLayoutId(): Int

    fun onBind(itemView: View, data: T, position: Int, size: Int)
}

fun interface HolderCreator<VH : ViewHolder<*>> {
    fun createViewHolder(): VH
}
