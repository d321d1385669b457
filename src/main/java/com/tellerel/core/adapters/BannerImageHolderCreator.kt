/*
 * Uses the same holder pattern as the home banner, but for viewing images. FIT_CENTER scales each
 * image so that the whole picture fits without cropping. The general image placeholder shows while
 * an image loads.
 */
package com.tellerel.core.adapters

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tellerel.core.R
import com.tellerel.core.beans.Banner
import com.zhpan.bannerview.holder.HolderCreator
import com.zhpan.bannerview.holder.ViewHolder

/* 全屏看图 */
class BannerImageHolderCreator : HolderCreator<ReViewImageViewHolder> {
    override fun createViewHolder() = ReViewImageViewHolder()
}

class ReViewImageViewHolder : ViewHolder<Banner> {
    override fun getLayoutId() = R.layout.item_banner

    override fun onBind(itemView: View, data: Banner, position: Int, size: Int) {
        val image = itemView.findViewById<ImageView>(R.id.image)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        Glide.with(itemView).load(data.image).placeholder(R.drawable.placeholder_image).into(image)
    }
}
