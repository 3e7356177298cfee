/*
 * Shows content items grouped into topics, one ViewPager page per topic, with a title strip and an
 * alternative tag grid for switching topics. init requests the topic list. initViewPager then
 * builds an empty container for each topic, and loadData fills the selected container with a
 * RecyclerView whose adapters addRecommendList builds, one per content item. The fields
 * currentPagePosition, page, loadMore, adapters, delegateAdapter, recyclerView and
 * virtualLayoutManager are shared across these steps. A non-load-more response must build the list
 * first, because load more appends to the adapters and layout manager it leaves behind.
 */
package com.lanneto.user.ui.fragment

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.MainActivity
import com.lanneto.user.R
import com.lanneto.user.adapter.ViewPagerAdapter
import com.lanneto.user.base.BaseFragment
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.KepuFenLei
import com.lanneto.user.net.bean.KepuFenLeiContent
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.HOME_SEARCH_HINT
import com.lanneto.user.utils.HOME_SEARCH_URL
import com.lanneto.user.utils.StatusBarUtils
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.LinkedList
import kotlinx.android.synthetic.main.fragment_kepu.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 科普模块
 */
class KePuFragment : BaseFragment() {

    /**
     * Last constructor argument of BmsgDelegateAdapter for items bound with item_voice, which are
     * content beans of type 2.
     */
    private val voiceType = 7

    /**
     * Last constructor argument of BmsgDelegateAdapter for items bound with item_video, which are
     * content beans of type 3.
     */
    private val videoType = 8

    /**
     * Last constructor argument of BmsgDelegateAdapter for item_text rows, which cover every bean
     * type other than 2 and 3.
     */
    private val textType = 9

    /**
     * 分类数据
     */
    private lateinit var mKepuFenLei: KepuFenLei

    /**
     * 科普分类内容数据
     */
    private lateinit var mKepuFenLeiContent: KepuFenLeiContent

    /**
     * viewPager 页面集合
     */
    private lateinit var mViewList: ArrayList<LinearLayout>

    /**
     * 标题导航条
     */
    private lateinit var mCommonNavigator: CommonNavigator

    /**
     * Topic names in page order, rebuilt by initViewPager, so index i names ViewPager page i and
     * tag i in tag_group.
     */
    private val mTagList: MutableList<String> = ArrayList()

    /**
     * Index of the selected topic page. It starts at 0, so the first load after the topics arrive
     * targets the first topic, and loadData uses it to pick both the topic_id and the container to
     * fill.
     */
    private var currentPagePosition = 0

    /**
     * Page number sent with each content request, starting at 1. Selecting a page or refreshing
     * resets it to 1 and load more increments it. A load more that returns nothing or fails undoes
     * the increment, so from page 3 a load more asks for 4 and falls back to 3 when nothing
     * arrives.
     */
    private var page = 1

    override fun getContentLayout(): Int {
        return R.layout.fragment_kepu
    }

    /**
     * Swaps the title strip for the tag grid. Tapping the grid's container swaps back.
     */
    private fun showTagView() {
        tag_group.tags = mTagList
        // The tag for the current page is highlighted, which assumes tag_group's children are
        // TextViews in tag order. Before the topics load there is no tag to highlight.
        (tag_group.getChildAt(currentPagePosition) as TextView?)?.setTextColor(resources.getColor(R.color.c_337dea))
        indicatorLL.visibility = View.GONE
        tagGroupLL.visibility = View.VISIBLE
        tagGroupLL.setOnClickListener {
            showIndicatorView()
        }
    }

    /**
     * Shows the title strip and hides the tag grid, the reverse of showTagView.
     */
    private fun showIndicatorView() {
        indicatorLL.visibility = View.VISIBLE
        tagGroupLL.visibility = View.GONE
    }

    /**
     * Pads the root below the status bar, wires the search, toggle, tag, refresh and load more
     * handlers, then starts the topic request that triggers the first content load.
     */
    override fun init(view: View) {
        kepuRoot.setPadding(0, StatusBarUtils.getHeight(mBaseContext), 0, 0)
        requireView().findViewById<TextView>(R.id.searchTextView).text = HOME_SEARCH_HINT
        kepuSearch.setOnClickListener {
            // Search opens only when a search URL is configured. Otherwise the tap does nothing.
            if (!TextUtils.isEmpty(HOME_SEARCH_URL)) {
                WebViewActivity.forward(
                    mBaseContext,
                    HOME_SEARCH_URL
                )
            }
        }
        showTagImage.setOnClickListener {
            showTagView()
        }
        showIndicatorImage.setOnClickListener {
            showIndicatorView()
        }
        // The tag index is used as the page index. Moving to a different page fires
        // onPageSelected, which loads that topic, and the grid then closes.
        tag_group.setOnTagClickListener {
            kepuViewPager.currentItem = it
            showIndicatorView()
        }
        // Covers the topic request. Failure dismisses it here, while on success loadData shows it
        // again and its own callback dismisses it.
        showLoading()
        RequestManager.getKepuFenLei(object :
            RequestManager.RequestManagerSuccessCallback<KepuFenLei>() {
            override fun requestSuccess(t: KepuFenLei) {
                super.requestSuccess(t)
                mKepuFenLei = t
                initViewPager()
                loadData()
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
            }
        })
        // Refresh resets the page, stops the spinner at once and passes this fragment to
        // MainActivity.replaceFragment. The cast requires the hosting context to be MainActivity.
        refreshLayout.setOnRefreshListener {
            page = 1
            refreshLayout.finishRefresh()
            (mBaseContext as MainActivity).replaceFragment(this)
        }
        refreshLayout.setOnLoadMoreListener {
            // Waits for a topic's first list, which load more appends to.
            if (!::delegateAdapter.isInitialized) {
                refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            // Moves to the next page and flags the request, so loadData's callback appends to the
            // current list rather than rebuilding it.
            page++
            loadMore = true
            loadData()
        }
    }

    /**
     * Re-requests the topic list and rebuilds the pages and the current list the same way init
     * does, but without showing the loading view first.
     */
    fun freshKepuData() {
        RequestManager.getKepuFenLei(object :
            RequestManager.RequestManagerSuccessCallback<KepuFenLei>() {
            override fun requestSuccess(t: KepuFenLei) {
                super.requestSuccess(t)
                mKepuFenLei = t
                initViewPager()
                loadData()
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
            }
        })
    }

    /**
     * The list inside the selected page's container. It is replaced on every non-load-more
     * response.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the per-item adapters for the current list. Load more checks that it is initialized
     * before it can append.
     */
    private lateinit var delegateAdapter: DelegateAdapter

    /**
     * Layout manager of the current RecyclerView. The append path reads its first visible position
     * to restore the scroll.
     */
    private lateinit var virtualLayoutManager: VirtualLayoutManager

    /**
     * True only between a load more trigger and its response. It picks the append branch in
     * loadData's success callback and is cleared on every outcome of that request.
     */
    private var loadMore = false

    /**
     * One delegate adapter per content item of the current list, in display order. It stays null
     * until the first successful content load.
     */
    private var adapters: LinkedList<DelegateAdapter.Adapter<*>>? = null

    /**
     * Creates one vertical, full-size LinearLayout per topic and records each topic's name. It
     * then sets the pager adapter over those containers and builds the title strip. The containers
     * stay empty until loadData fills the selected one.
     */
    private fun initViewPager() {
        mViewList = ArrayList()
        mTagList.clear()
        // Assumes the topic response has non-null data and topic_list. The !! operators throw
        // otherwise, and an empty list creates no pages.
        for (i in 0 until mKepuFenLei.data!!.topic_list!!.size) {
            val linearLayout = LinearLayout(mBaseContext)
            linearLayout.orientation = LinearLayout.VERTICAL
            linearLayout.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            mViewList.add(linearLayout)
            mTagList.add(mKepuFenLei.data!!.topic_list!![i].name)
        }
        kepuViewPager.adapter = ViewPagerAdapter(mViewList)
        kepuViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // A topic switch starts that topic at page 1 and rebuilds its list from a fresh
            // request.
            override fun onPageSelected(position: Int) {
                currentPagePosition = position
                page = 1
                loadData()
            }

        })
        mCommonNavigator = CommonNavigator(mBaseContext)
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            // One title per topic, matching the number of pager pages.
            override fun getCount(): Int {
                return mKepuFenLei.data!!.topic_list!!.size
            }

            // Each title shifts between the grey normal color and black as its page becomes
            // selected, and tapping it jumps to that page.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(
                    mBaseContext,
                    R.color.black
                )
                simplePagerTitleView.normalColor = ContextCompat.getColor(
                    mBaseContext,
                    R.color.c_797979
                )
                simplePagerTitleView.text = mKepuFenLei.data!!.topic_list!![index].name
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                simplePagerTitleView.setOnClickListener {
                    if (kepuViewPager != null) {
                        kepuViewPager.currentItem = index
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // The underline spans the title text, pulled in 8dp and rounded with a 2dp radius,
                // in the same blue used to highlight the current tag.
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                linePagerIndicator.xOffset = ConvertUtils.dp2px(8f).toFloat()
                linePagerIndicator.roundRadius = ConvertUtils.dp2px(2f).toFloat()
                linePagerIndicator.setColors(ContextCompat.getColor(mBaseContext, R.color.c_337dea))
                return linePagerIndicator
            }
        }
        magicIndicator.navigator = mCommonNavigator
        // Keeps the title strip's selection and underline following the pager's scrolling and page
        // changes.
        ViewPagerHelper.bind(magicIndicator, kepuViewPager)
    }

    /**
     * Requests the selected topic's current page. On success it either appends to the existing
     * list (load more) or builds a new list in the selected container. Both paths stop the refresh
     * and load more spinners.
     */
    private fun loadData() {
        showLoading()
        RequestManager.getKepuFenLeiContent(
            mKepuFenLei.data!!.topic_list!![currentPagePosition].topic_id,
            page,
            object : RequestManager.RequestManagerSuccessCallback<KepuFenLeiContent>() {
                override fun requestSuccess(t: KepuFenLeiContent) {
                    super.requestSuccess(t)
                    dismissLoading()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (loadMore) {
                        // An empty page ends load more. It shows a toast and steps page back, so
                        // the next attempt asks for the same page.
                        if (t.data == null || t.data!!.isEmpty()) {
                            ToastUtils.showShort("没有更多数据了")
                            loadMore = false
                            page--
                            return
                        }
                        // Setting the adapter again resets the list's position, so the first
                        // visible position is saved and the list scrolls back to one past it. For
                        // example, first visible 4 scrolls to 5.
                        val firstVisibleItem = virtualLayoutManager.findFirstVisibleItemPosition()
                        loadMore = false
                        addRecommendList(adapters!!, t)
                        LogUtils.e("adapters size2:${adapters!!.size}")
                        delegateAdapter.setAdapters(adapters)
                        recyclerView.adapter = delegateAdapter
                        recyclerView.scrollToPosition(firstVisibleItem + 1)
                    } else {
                        // The latest first-page response for the selected topic.
                        mKepuFenLeiContent = t
                        // A non-load-more response builds a new RecyclerView, layout manager and
                        // adapter list, replacing the list in the selected page's container.
                        recyclerView = RecyclerView(mBaseContext)
                        mViewList[currentPagePosition].removeAllViews()
                        mViewList[currentPagePosition].addView(recyclerView)
                        virtualLayoutManager = VirtualLayoutManager(mBaseContext)
                        recyclerView.layoutManager = virtualLayoutManager
                        adapters = LinkedList()
                        // Makes the first item bound in the new list hide its top divider.
                        dismissTopLine = true
                        addRecommendList(adapters!!, mKepuFenLeiContent)
                        delegateAdapter = DelegateAdapter(virtualLayoutManager)
                        delegateAdapter.setAdapters(adapters)
                        recyclerView.adapter = delegateAdapter
                    }
                }

                // A failed load more undoes its page increment. A failed first load leaves the
                // container as it was.
                override fun requestFailure(errorMsg: String) {
                    super.requestFailure(errorMsg)
                    dismissLoading()
                    if (loadMore) page--
                    loadMore = false
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }

    /**
     * 首个条目隐藏顶部分割线
     */
    var dismissTopLine = false

    /**
     * Appends one vertically laid out delegate adapter per bean to adapters, in response order.
     * Type 2 binds item_voice, type 3 binds item_video and every other type binds item_text. Each
     * adapter captures its own bean, and all of them open the bean's page_url in WebViewActivity
     * when tapped.
     */
    private fun addRecommendList(
        adapters: LinkedList<DelegateAdapter.Adapter<*>>, kepuFenLeiContent: KepuFenLeiContent?
    ) {
        // Each bean gets its own delegate adapter. Missing content or data gives an empty list.
        for (bean in kepuFenLeiContent?.data.orEmpty()) {
            when (bean.type) {
                2 -> {
                    adapters.add(object : BmsgDelegateAdapter(
                        mBaseContext, LinearLayoutHelper(), R.layout.item_voice, 1, voiceType
                    ) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)
                            // Only the first bound row of a freshly built list hides its top line.
                            if (dismissTopLine && position == 0) {
                                dismissTopLine = false
                                holder.getView<View>(R.id.topLine).visibility = View.INVISIBLE
                            }
                            val doctorGroup = holder.getView<Group>(R.id.doctorGroup)
                            // Without a doctor, the avatar, name, title and view-count group is
                            // hidden. Otherwise those views are filled from the doctor and the
                            // bean.
                            if (bean.doctor == null) {
                                doctorGroup.visibility = View.GONE
                            } else {
                                val doctorAvator = holder.getView<CircleImageView>(R.id.doctorAvator)
                                val doctorName = holder.getView<TextView>(R.id.doctorNickname)
                                val zhichengText = holder.getView<TextView>(R.id.zhiChengText)
                                val peopleNumber = holder.getView<TextView>(R.id.peopleNumber)
                                Glide.with(mBaseContext).load(bean.doctor.headimg)
                                    .into(doctorAvator)
                                doctorName.text = bean.doctor.real_name
                                zhichengText.text = bean.doctor.zhichengname
                                // The count shown beside the doctor is the bean's views number,
                                // not a doctor field.
                                peopleNumber.text = bean.views.toString()
                            }
                            val contentTitle = holder.getView<TextView>(R.id.contentTitle)
                            val durationText = holder.getView<TextView>(R.id.durationText)
                            contentTitle.text = bean.title.toString()
                            // Shows the duration value as the API returns it, converted with
                            // toString.
                            durationText.text = bean.duration.toString()
                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, bean.page_url)
                            }
                        }
                    })
                }
                3 -> {
                    adapters.add(object : BmsgDelegateAdapter(
                        mBaseContext, LinearLayoutHelper(), R.layout.item_video, 1, videoType
                    ) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)
                            if (dismissTopLine && position == 0) {
                                dismissTopLine = false
                                holder.getView<View>(R.id.topLine).visibility = View.INVISIBLE
                            }
                            val doctorGroup = holder.getView<Group>(R.id.doctorGroup)
                            if (bean.doctor == null) {
                                doctorGroup.visibility = View.GONE
                            } else {
                                val doctorAvator = holder.getView<CircleImageView>(R.id.doctorAvator)
                                val doctorName = holder.getView<TextView>(R.id.doctorNickname)
                                val zhichengText = holder.getView<TextView>(R.id.zhiChengText)
                                val peopleNumber = holder.getView<TextView>(R.id.peopleNumber)
                                Glide.with(mBaseContext).load(bean.doctor.headimg)
                                    .into(doctorAvator)
                                doctorName.text = bean.doctor.real_name
                                zhichengText.text = bean.doctor.zhichengname
                                peopleNumber.text = bean.views.toString()
                            }
                            val contentTitle = holder.getView<TextView>(R.id.contentTitle)
                            val videoImage = holder.getView<RoundedImageView>(R.id.videoPic)
                            // The cover's height is set in code on every bind, and the width comes
                            // from the layout.
                            val layoutParams = videoImage.layoutParams
                            // 16:9 cover sized to the screen width minus side margins
                            layoutParams.height =
                                (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30f)) * 9 / 16
                            videoImage.layoutParams = layoutParams
                            contentTitle.text = bean.title.toString()
                            // Loads the bean's litpic into the resized cover.
                            Glide.with(mBaseContext).load(bean.litpic).into(videoImage)
                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, bean.page_url)
                            }
                        }
                    })
                }
                else -> {
                    adapters.add(object : BmsgDelegateAdapter(
                        mBaseContext, LinearLayoutHelper(), R.layout.item_text, 1, textType
                    ) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)
                            if (dismissTopLine && position == 0) {
                                dismissTopLine = false
                                holder.getView<View>(R.id.topLine).visibility = View.INVISIBLE
                            }
                            val doctorGroup = holder.getView<Group>(R.id.doctorGroup)
                            if (bean.doctor == null) {
                                doctorGroup.visibility = View.GONE
                            } else {
                                val doctorAvator = holder.getView<CircleImageView>(R.id.doctorAvator)
                                val doctorName = holder.getView<TextView>(R.id.doctorNickname)
                                val zhichengText = holder.getView<TextView>(R.id.zhiChengText)
                                val peopleNumber = holder.getView<TextView>(R.id.peopleNumber)
                                Glide.with(mBaseContext).load(bean.doctor.headimg)
                                    .into(doctorAvator)
                                doctorName.text = bean.doctor.real_name
                                zhichengText.text = bean.doctor.zhichengname
                                peopleNumber.text = bean.views.toString()
                            }
                            val contentTitle = holder.getView<TextView>(R.id.contentTitle)
                            val textContent = holder.getView<TextView>(R.id.textContent)
                            contentTitle.text = bean.title.toString()
                            // Type 1 beans show their full content, and all other text-row types
                            // show the summary.
                            textContent.text = (if (bean.type == 1) bean.content else bean.summary).toString()
                            val voiceFlag = holder.getView<TextView>(R.id.voiceFlag)
                            // Type 1 gets the first label and every other type reaching this row
                            // gets the second.
                            voiceFlag.text = if (bean.type == 1) "问答" else "文章"
                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, bean.page_url)
                            }
                        }

                    })
                }
            }
        }
    }
}
