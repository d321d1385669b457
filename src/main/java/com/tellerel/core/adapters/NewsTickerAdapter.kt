/*
 * Feeds a list view one single-line title per news item, each row a TextView exactly itemHeight
 * pixels tall. Rows are built in code and reused through convertView, and long titles end with an
 * ellipsis.
 */
package com.tellerel.core.adapters

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import com.tellerel.core.beans.MainNews

/* 首页滚动资讯: 每行一个标题, 行高 itemHeight 像素 */
class NewsTickerAdapter(
    private val context: Context,
    private val news: ArrayList<MainNews>,
    private val itemHeight: Int
) : BaseAdapter() {

    override fun getCount() = news.size

    override fun getItem(position: Int) = news[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused as it is and only its text is reset, since every view this
        // adapter makes is a TextView with the same setup.
        val view = convertView as TextView? ?: TextView(context).apply {
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight)
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        view.text = news[position].title
        return view
    }
}
