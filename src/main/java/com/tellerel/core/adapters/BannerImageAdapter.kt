/*
 * Gives the banner view a holder for each page. The holder loads a Banner's image into item_banner
 * and shows the banner placeholder while loading. createViewHolder returns a new BannerItemAdapter
 * on every call.
 */
package com.tellerel.core.adapters

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tellerel.core.R
import com.tellerel.core.beans.Banner
import com.zhpan.bannerview.holder.HolderCreator
import com.zhpan.bannerview.holder.ViewHolder

/* 首页轮播图 */
class BannerImageAdapter : HolderCreator<BannerItemAdapter> {
    override fun createViewHolder() = BannerItemAdapter()
}

class BannerItemAdapter : ViewHolder<Banner> {
    override fun getLayoutId() = R.layout.item_banner

    override fun onBind(itemView: View, data: Banner, position: Int, size: Int) {
        val image = itemView.findViewById<ImageView>(R.id.image)
        Glide.with(itemView).load(data.image).placeholder(R.drawable.placeholder_banner).into(image)
    }
}
