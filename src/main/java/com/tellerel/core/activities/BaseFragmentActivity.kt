/*
 * Hosts one of two fragments chosen by an int intent extra. Type 13 shows the invite page, and any
 * other value or a missing extra shows a paged game rank list. GameListFragment keeps page
 * counters and a games list that it shares with its adapter, and it asks for the next page
 * whenever the list can scroll no further down. InviteFragment fetches share content once and
 * wires a share button to it.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tellerel.core.R
import com.tellerel.core.account.AppApi
import com.tellerel.core.account.GameRemote
import com.tellerel.core.adapters.GameListAdapter
import com.tellerel.core.api.AppSession
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.Share
import com.tellerel.core.fragments.BaseFragment
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.shareWeb
import com.tellerel.core.util.showToast

/* 按 typeKey 显示一个页面: 1 游戏列表, 13 邀请好友 */
class BaseFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra defaults to 1, so only an explicit 13 picks the invite page.
        val invite = intent.getIntExtra(AppSession.typeKey(), 1) == 13
        title = if (invite) "邀请好友" else "游戏列表"
        // Only on a first start: after recreation the fragment manager restores the existing
        // fragment, which a new replace would throw away along with its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, if (invite) InviteFragment() else GameListFragment())
                .commit()
        }
    }
}

/* 游戏列表 (排行), 滑到底部时加载下一页 */
class GameListFragment : BaseFragment() {

    /**
     * This is the same list object the adapter holds, so addAll followed by notifyDataSetChanged
     * is enough to show new rows.
     */
    private val games = ArrayList<Game>()
    /**
     * page is the last page received (0 before any) and maxPage is the last page the server
     * reports; starting at 0 and 1 lets the first load through.
     */
    private var page = 0
    private var maxPage = 1
    /**
     * Blocks a second request while one is in flight, since onScrolled can fire many times while
     * the list sits at its bottom.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.recyclerview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = GameListAdapter(requireContext(), games)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list is at its bottom, and also when
                // its content is shorter than the view.
                if (!recyclerView.canScrollVertically(1)) load()
            }
        })
        load()
    }

    private fun load() {
        // Example: after a reply with p 3 and max_p 3, every later call returns here, so scrolling
        // at the end sends nothing.
        if (loading || page >= maxPage) return
        loading = true
        // Asks for page + 1; the reply's p and max_p then replace the counters instead of being
        // counted locally.
        GameRemote.loadRank(1, 0, page + 1, object : AccountListener {
            override fun onList(list: ArrayList<*>, p: Int, max_p: Int) {
                loading = false
                page = p
                maxPage = max_p
                // filterIsInstance drops any entry that is not a Game, because the listener hands
                // over an untyped list.
                games.addAll(list.filterIsInstance<Game>())
                // The fragment's view may be gone when the reply arrives; the refresh is then
                // skipped, but the rows are still kept.
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
            }

            override fun onFail(error: String) {
                // page was not advanced, so clearing loading lets the next scroll to the bottom
                // retry the same page.
                loading = false
                error.showToast()
            }
        })
    }
}

/* 邀请好友: 分享内容与分享按钮 */
class InviteFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppApi.getFriendShare {
            success { bean ->
                val share = bean as Share
                val icon = view.findViewById<ImageView>(R.id.icon)
                // The icon and the button are made visible only once share data has arrived.
                icon.visibility = View.VISIBLE
                Glide.with(icon).load(share.icon).placeholder(R.drawable.placeholder_image).into(icon)
                view.findViewById<TextView>(R.id.title).text = share.title
                view.findViewById<TextView>(R.id.text).text = share.content
                view.findViewById<Button>(R.id.button).apply {
                    text = "分享"
                    visibility = View.VISIBLE
                    // The click uses the share captured here, so it sends the fetched title,
                    // content, icon and url.
                    setOnClickListener { shareWeb(share.title, share.content, share.icon, share.url) }
                }
            }
            fail { it.showToast() }
        }
    }
}
