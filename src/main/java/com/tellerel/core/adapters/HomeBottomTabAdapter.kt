/*
 * Builds one ViewPager page per title, each a new RecyclerView listing the games at the same index
 * of data. Pages are created in instantiateItem and removed in destroyItem, and the view itself
 * serves as the page key. tabView gives a custom tab view that shows the title.
 */
package com.tellerel.core.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.gushenge.atools.ui.ArcButton
import com.tellerel.core.R
import com.tellerel.core.beans.Game

/* 首页底部的三个标签页, 每页一个游戏列表 */
class HomeBottomTabAdapter(
    private val activity: FragmentActivity,
    private val titles: ArrayList<String>,
    private val data: ArrayList<ArrayList<Game>>,
    type: Int
) : PagerAdapter() {

    /**
     * The page count follows titles, not data.
     */
    override fun getCount() = titles.size

    override fun getPageTitle(position: Int) = titles[position]

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // A title with no matching data entry gets an empty list; for example, three titles with
        // two lists leave the third page empty.
        list.adapter = GameListAdapter(activity, data.getOrElse(position) { ArrayList() })
        container.addView(list)
        return list
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun tabView(i: Int): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_home_tab, null)
        // Throws if i is outside titles, like getPageTitle does.
        view.findViewById<ArcButton>(R.id.text).text = titles[i]
        return view
    }
}
