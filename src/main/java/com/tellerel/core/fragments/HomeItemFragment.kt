/*
 * Builds one home-page tab: it loads home content for a category type and fills a banner carousel,
 * a news ticker, a horizontal list of featured games and a three-tab pager, with shortcut buttons
 * that sit behind a login check. onCreateView inflates the layout and keeps the banner view,
 * onViewCreated then calls initViews, and initViews wires the clicks and runs the first addData.
 * Every pull-to-refresh calls addData again with the same views. Both outcomes of the request stop
 * the refresh spinner, so a refresh never stays stuck spinning.
 */
package com.tellerel.core.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gushenge.atools.ui.ArcButton
import com.tellerel.core.R
import com.tellerel.core.account.HomeRemote
import com.tellerel.core.activities.BaseFragmentActivity
import com.tellerel.core.activities.BrowserActivity
import com.tellerel.core.activities.PointsMallActivity
import com.tellerel.core.activities.SignActivity
import com.tellerel.core.activities.TaskCenterActivity
import com.tellerel.core.adapters.BannerImageAdapter
import com.tellerel.core.adapters.BannerItemAdapter
import com.tellerel.core.adapters.GameListAdapter
import com.tellerel.core.adapters.HomeBottomTabAdapter
import com.tellerel.core.adapters.NewsTickerAdapter
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.api.AppSession
import com.tellerel.core.api.ModeChecker
import com.tellerel.core.beans.AppConfig
import com.tellerel.core.beans.Banner
import com.tellerel.core.beans.Home
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.uis.AutoScrollView
import com.tellerel.core.uis.VerticalSwipeRefreshLayout
import com.tellerel.core.util.openGameDetail
import com.tellerel.core.util.setOnLoginClick
import com.zhpan.bannerview.BannerViewPager
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * The data passed in decides which type is requested and which heading the featured list gets; the
 * no-argument constructor passes an empty AppConfig.Data instead.
 */
class HomeItemFragment(titles: AppConfig.Data) : BaseFragment() {

    /**
     * Assigned in onCreateView, so anything that touches it (initViews, addData) must run after
     * the view is inflated.
     */
    private lateinit var mViewPager:BannerViewPager<Banner,BannerItemAdapter>

    var config: AppConfig.Data = titles

    // 系统重建 Fragment 时用的空构造
    constructor() : this(AppConfig.Data())

    /**
     * Requests the home data and fills the given views once the answer arrives. Every call builds
     * new adapters and listeners for the views, so a refresh replaces the earlier content rather
     * than adding to it.
     */
    private fun addData(
        _root: SwipeRefreshLayout,
        _banner: BannerViewPager<Banner, BannerItemAdapter>,
        _news: AutoScrollView,
        _rto: AppBarLayout,
        _chosen:RecyclerView,
        _tab: TabLayout,
        _viewpager: ViewPager
    ) {
        // When ModeChecker reports enabled, type 3 is requested whatever config.type holds. The
        // heading set in initViews still follows config.type.
        val type:Int = if(ModeChecker().isEnabled()){
            3
        }else{
            config.type
        }
        HomeRemote().loadHomeByType(type,object :AccountListener{
            override fun onSuccess(bean: Any?) {
                // The cast assumes this listener always receives a Home; any other type throws
                // here.
                bean as Home
                _root.isRefreshing = false
                // A fragment that was left before the answer came has no context: nothing to fill.
                if (context == null) return
                // Only code "1" fills the views; any other code just shows the server message as a
                // toast.
                when(bean.code){
                    "1"-> {
                        val adapter= BannerImageAdapter()
                        // A null banner list leaves the banner untouched; the click handler
                        // indexes the same list that was passed to create(), so position and gid stay
                        // in step.
                        bean.banner?.let { banner->
                            mViewPager
                                .setPageMargin(context!!.dip(10))
                                .w0(0)
                                .c0(4)
                                .setInterval(5000)
                                .setHolderCreator(adapter).setOnPageClickListener(object : BannerViewPager.OnPageClickListener{
                                    override fun onPageClick(position: Int) {
                                        context?.openGameDetail(banner[position].gid)
                                    }
                                }).create(banner)
                            // Looping starts after create(), so the pages it cycles through are
                            // the ones built from this banner list.
                            _banner.startLoop()
                        }
                        bean.news?.let { news ->
                            _news.adapter = NewsTickerAdapter(context!!,news,context!!.dip(24))
                            // The click reads news[position] from the list captured here, so each
                            // item opens the detail page for its own id.
                            _news.setOnItemClickListener { _, _, position, _ ->
                                context!!.startActivity<BrowserActivity>(
                                    AppSession.titleKey() to "资讯详情",AppSession.urlKey() to "http://www.portal.example//?ct=aznews&ac=info&az=1&id=${news[position].id}")
                            }


                        }
                        // A missing jingpin list keeps whatever adapter the view already had.
                        bean.jingpin?.let {jingpin->

                            val layoutManager=object :LinearLayoutManager(context){
                                // This manager only scrolls sideways; returning false keeps
                                // vertical drags for the surrounding scroll and refresh views.
                                override fun canScrollVertically(): Boolean {
                                    return false //禁止滑动
                                }
                            }
                            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                            _chosen.layoutManager=layoutManager
                            _chosen.adapter = GameListAdapter(context!!,jingpin)

                        }

                        // The cast assumes the app bar sits directly in a CoordinatorLayout whose
                        // behavior is AppBarLayout.Behavior, and the later behavior!! throws if
                        // none is set.
                        val params = _rto.layoutParams as CoordinatorLayout.LayoutParams
                        val behavior = params.behavior as AppBarLayout.Behavior?

                        if (bean.data == null) {
                            // 禁止滑动
                            behavior!!.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                                    return false
                                }
                            })
                        } else {
                            // 启用滑动
                            behavior!!.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                                    return true
                                }
                            })
                        }
                        // Pull-to-drag on the app bar is turned on only when this list exists,
                        // which matches the tab pager being filled below; with data null the
                        // header cannot be dragged.
                        bean.data?.let { data ->
                            val titles = ArrayList<String>()
                            titles.add("人气热门")
                            titles.add("最新上架")
                            titles.add("新游预告")
                            // The three titles set the page count; config.type goes to the adapter
                            // unchanged, even when type 3 was requested above.
                            val adapter = HomeBottomTabAdapter(activity!!, titles,data,config.type)
                            _viewpager.adapter = adapter
                            _viewpager.currentItem = 0
                            // 刷新时先清掉上次的标签监听; setupWithViewPager 会重新加上它自己的
                            _tab.clearOnTabSelectedListeners()
                            // setupWithViewPager makes one tab per adapter page. With three titles
                            // that gives tabs 0, 1 and 2, and the loop below gives each its custom
                            // view from adapter.tabView(i).
                            _tab.setupWithViewPager(_viewpager)

                            val count = titles.size
                            // 设置自定义的标题布局
                            for (i in 0 until count) {
                                val tab: TabLayout.Tab? = _tab.getTabAt(i)
                                // getTabAt can return null if the adapter reports fewer pages than
                                // titles; the safe call then skips that tab.
                                tab?.setCustomView(adapter.tabView(i))
                            }

                            // Selected and reselected tabs get the primary background with white
                            // text, and an unselected tab gets a white background with black text.
                            // The ArcButton with id text must exist in each custom view, or no
                            // style is applied.
                            _tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                                override fun onTabReselected(tab: TabLayout.Tab?) {
                                    tab?.customView?.findViewById<ArcButton>(R.id.text)?.apply {
                                        setBackgroundColor(this@HomeItemFragment.context!!.resources.getColor(R.color.colorPrimary))
                                    }
                                    tab?.customView?.findViewById<ArcButton>(R.id.text)?.apply {
                                        setTextColor(Color.WHITE)
                                    }
                                }

                                override fun onTabSelected(tab: TabLayout.Tab?) {
                                    tab?.customView?.findViewById<ArcButton>(R.id.text)?.apply {
                                        setBackgroundColor(this@HomeItemFragment.context!!.resources.getColor(R.color.colorPrimary))
                                    }
                                    tab?.customView?.findViewById<ArcButton>(R.id.text)?.apply {
                                        setTextColor(Color.WHITE)
                                    }
                                }

                                override fun onTabUnselected(tab: TabLayout.Tab?) {
                                    tab?.customView?.findViewById<ArcButton>(R.id.text)?.apply {
                                        setBackgroundColor(Color.WHITE)
                                    }
                                    tab?.customView?.findViewById<ArcButton>(R.id.text)?.apply {
                                        setTextColor(Color.BLACK)
                                    }
                                }
                            })
                            // After setup tab 0 is usually already selected, and TabLayout reports
                            // a repeated select as a reselect. That is why onTabReselected applies
                            // the same selected style, so the first tab is drawn as selected on
                            // every load.
                            _tab.selectTab(_tab.getTabAt(0))
                        }


                    }
                    else -> {
                        Toast.makeText(context!!, bean.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // The error text is not shown; only the spinner is stopped and the old content stays.
            override fun onFail(error: String) {
                _root.isRefreshing = false
            }

        })

    }

    /**
     * Wires the header shortcuts, links the app bar to the refresh layout, starts the first load
     * and sets the featured heading. It uses requireView(), so it may run only after onCreateView
     * has returned a view.
     */
    private fun initViews() {
        context?.let {
            // setOnLoginClick takes the context and the action; each shortcut is wired only while
            // the fragment has a context.
            requireView().findViewById<TextView>(R.id.tvSign).setOnLoginClick(it) {
                context.startActivity<SignActivity>()
            }
        }
        context?.let {
            requireView().findViewById<TextView>(R.id.tvTask).setOnLoginClick(it) {
                context.startActivity<TaskCenterActivity>()
            }
        }
        context?.let {
            requireView().findViewById<TextView>(R.id.tvChoujiang).setOnLoginClick(it) {
                context.startActivity<BrowserActivity>(
                    AppSession.titleKey() to "抽奖",AppSession.urlKey() to "http://www.portal.example//?ct=choujiang&uid=${ApiDefaults.uid}")
            }
        }
        context?.let {
            requireView().findViewById<TextView>(R.id.tvShare).setOnLoginClick(it) {
                // Opens the shared fragment host with type 13; the more button below uses the same
                // host with type 1.
                context.startActivity<BaseFragmentActivity>(
                    AppSession.typeKey() to 13)
            }
        }
        context?.let {
            requireView().findViewById<TextView>(R.id.tvScore).setOnLoginClick(it) {
                context.startActivity<PointsMallActivity>()
            }
        }

        requireView().findViewById<ImageView>(R.id.more)
            .setOnClickListener {
                context?.startActivity<BaseFragmentActivity>(
                    AppSession.typeKey() to 1)
            }

        // The offset is 0 when the app bar is fully expanded and negative as it collapses, for
        // example -120 after scrolling up 120 px. Refresh is allowed only at offset 0, so a
        // downward drag on a collapsed header scrolls the content back instead of starting a
        // refresh.
        requireView().findViewById<AppBarLayout>(R.id.rto).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(layout: AppBarLayout?, offset: Int) {
                requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.root).isEnabled = offset >=0
            }

        })
        //刷新监听。
        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.root).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener{
            // Refreshing reloads the same type with the same views, replacing the banner, ticker,
            // list and tabs.
            override fun onRefresh() {

                addData(requireView().findViewById(R.id.root),mViewPager,requireView().findViewById(
                    R.id.news_title),requireView().findViewById(R.id.rto),requireView().findViewById(R.id.chosen),requireView().findViewById(R.id.tab),requireView().findViewById(R.id.viewpager))
            }
        })

        // The first load happens here, right after the listeners are attached, without a refresh
        // gesture.
        addData(requireView().findViewById(R.id.root),mViewPager,requireView().findViewById(
            R.id.news_title),requireView().findViewById(R.id.rto),requireView().findViewById(R.id.chosen),requireView().findViewById(R.id.tab),requireView().findViewById(R.id.viewpager))
        // Any type other than 0 to 3 gets the same heading as type 0.
        requireView().findViewById<TextView>(R.id.chosen_title).text = when(config.type){
            0-> "精品·手机网游"
            1-> "精品·BT游戏"
            2-> "精品·折扣游戏"
            3-> "精品·H5游戏"
            else->"精品·手机网游"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The banner is looked up once here and kept in mViewPager for every later load.
        return inflater.inflate(R.layout.frag_home_top_viewpager, container, false).apply {
            mViewPager=findViewById(R.id.banner)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs after super, when requireView() already returns the inflated layout.
        initViews()
    }
}
