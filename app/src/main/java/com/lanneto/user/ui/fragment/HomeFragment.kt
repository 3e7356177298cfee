/*
 * Builds the home screen as one RecyclerView made of stacked vlayout sections. getData fires three
 * requests at once: home layout, recommended doctors and page one of the recommended feed. Each
 * success stores its bean and calls checkAllRequestSuccess, which builds the list only when all
 * three beans are present. initRecyclerView turns the server's index_layout entries, the doctor
 * row and the feed into a LinkedList of per-section adapters and hands them to one
 * DelegateAdapter. Pulling up fetches later feed pages, appends them through addRecommendList and
 * resets that same adapter list. Several results are written into shared top-level variables in
 * utils for other screens to read.
 */
package com.lanneto.user.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.adapter.HomeViewPagerAdapter
import com.lanneto.user.base.BaseFragment
import com.lanneto.user.lis.ViewPagerOnPageChangeListener
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.HomeBean
import com.lanneto.user.net.bean.HomeDoctorBean
import com.lanneto.user.net.bean.HomeRecommendBean
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.ABOUT_US
import com.lanneto.user.utils.COMPANY_TEL
import com.lanneto.user.utils.COMPANY_WECHAT
import com.lanneto.user.utils.CONTACT_US
import com.lanneto.user.utils.HOME_SEARCH_HINT
import com.lanneto.user.utils.HOME_SEARCH_URL
import com.lanneto.user.utils.USER_XIE_YI
import com.lanneto.user.utils.YIN_SI_POLICY
import com.lanneto.user.utils.indexChatPage
import com.lanneto.user.utils.userPage
import com.lanneto.user.utils.StatusBarUtils
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

import java.util.LinkedList

/**
 * Fragment host for the home list; the Int fields below are the type values handed to each section
 * adapter, and the three bean fields hold the latest network results that the bind callbacks read
 * when a cell is drawn.
 */
class HomeFragment : BaseFragment() {

    // cell类型
    //搜索类型
    private var searchType = 0
    // 两个矩形类型
    private val twoRectType = 1
    // 方形网格
    private val gridType = 2
    // banner类型
    private val bannerType = 3
    // 横向列表滚动type
    private val horizontalItemType = 5
    // 标签类型
    private val recommendTitleType = 6
    // 语音
    private val voiceType = 7
    // 视频
    private val videoType = 8
    // 文字
    private val textType = 9

    /**
     * 首页
     */
    private var mHomeBean: HomeBean? = null

    /**
     * 推荐医生
     */
    var mHomeDoctorBean: HomeDoctorBean? = null

    /**
     * 推荐医生文章或者视频
     */
    var mHomeRecommendBean: HomeRecommendBean? = null

    /**
     * 首页适配器
     */
    var adapters: LinkedList<DelegateAdapter.Adapter<*>>? = null
    /**
     * These are assigned only in initRecyclerView. Load more reads them, so it waits for the first
     * full build.
     */
    lateinit var delegateAdapter: DelegateAdapter
    lateinit var virtualLayoutManager: VirtualLayoutManager

    /**
     * 从第一页开始
     */
    var page = 1

    /**
     * true 上拉加载下一页
     */
    var loadMore = false

    override fun init(view: View) {
        // Top padding equal to the status bar height keeps the first cell, the sticky search bar,
        // from sitting under the status bar.
        requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).setPadding(0, StatusBarUtils.getHeight(mBaseContext), 0, 0)
        getData()
        // Pull-to-refresh only closes the indicator; nothing is re-requested, so the list keeps
        // its current data.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Before the first full build the lateinit fields are unset, so the footer is closed
            // at once and neither page nor the request changes.
            if (!::delegateAdapter.isInitialized) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                return@setOnLoadMoreListener
            }
            loadMore = true
            // page is raised before the request and lowered again on empty or failed results, so
            // it always names the last page that actually delivered items.
            page++
            showLoading()
            RequestManager.getHomeRecommend(page, object : RequestManager.RequestManagerSuccessCallback<HomeRecommendBean>() {
                override fun requestSuccess(t: HomeRecommendBean) {
                    super.requestSuccess(t)
                    dismissLoading()

                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                    // Null data, a null list and an empty list are all treated as the end of the
                    // feed. For example, page 2 is loaded, the pull asks for 3, gets an empty list
                    // and page falls back to 2, so the next pull asks for 3 again.
                    if (t.data == null) {
                        ToastUtils.showShort("没有更多数据了")
                        loadMore = false
                        page--
                        return
                    }

                    if (t.data.list == null) {
                        ToastUtils.showShort("没有更多数据了")
                        loadMore = false
                        page--
                        return
                    }

                    if (t.data.list.isEmpty()) {
                        ToastUtils.showShort("没有更多数据了")
                        loadMore = false
                        page--
                        return
                    }

                    // The position is read before the adapter is reassigned, because reassigning
                    // re-lays out the list; scrolling to one past it afterwards keeps the view
                    // near where the user was instead of jumping to the top.
                    val firstVisibleItem = virtualLayoutManager.findFirstVisibleItemPosition()
                    loadMore = false
                    // New cells are appended to the same LinkedList used at first build, so
                    // setAdapters receives the old sections plus the new page in order.
                    addRecommendList(adapters!!, t)
                    LogUtils.e("adapters size2:" + adapters!!.size)
                    delegateAdapter.setAdapters(adapters)
                    requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).adapter = delegateAdapter
                    requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).scrollToPosition(firstVisibleItem + 1)
                }

                override fun requestFailure(errorMsg: String) {
                    super.requestFailure(errorMsg)
                    dismissLoading()
                    // 请求失败时回退页码
                    page--

                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // Loading and the footer are closed first, so a failed page leaves the
                    // existing list usable and only shows the message.
                    ToastUtils.showShort(errorMsg)
                }
            })
        }
    }

    /**
     * The three requests run concurrently with no fixed order of completion; one loading dialog
     * covers all of them and is closed by either a failure or the final check.
     */
    fun getData() {
        showLoading()
        RequestManager.getHomeData(object : RequestManager.RequestManagerSuccessCallback<HomeBean>() {
            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
                showErrorLayoutWithFailure()
            }

            // The bean is stored before the check so that, if this is the last of the three to
            // arrive, the build sees it; the page URLs are saved after that.
            override fun requestSuccess(t: HomeBean) {
                super.requestSuccess(t)
                mHomeBean = t
                checkAllRequestSuccess()
                saveUserPageUrl()
            }

        })

        RequestManager.getHomeDoctor(object : RequestManager.RequestManagerSuccessCallback<HomeDoctorBean>() {
            override fun requestSuccess(t: HomeDoctorBean) {
                super.requestSuccess(t)
                mHomeDoctorBean = t
                checkAllRequestSuccess()
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
                showErrorLayoutWithFailure()
            }

        })

        RequestManager.getHomeRecommend(page, object : RequestManager.RequestManagerSuccessCallback<HomeRecommendBean>() {
            override fun requestSuccess(t: HomeRecommendBean) {
                super.requestSuccess(t)
                mHomeRecommendBean = t
                checkAllRequestSuccess()
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
                showErrorLayoutWithFailure()
            }

        })
    }

    /**
     * Matches each user_page entry against four fixed titles and copies its url into the matching
     * global; titles not in the list are ignored, and a repeated title overwrites the earlier url.
     */
    private fun saveUserPageUrl() {
        mHomeBean?.data?.user_page?.forEach {
            when (it.title) {
                "用户协议" -> {
                    USER_XIE_YI = it.url
                }
                "关于布谷" -> {
                    ABOUT_US = it.url
                }
                "联系我们" -> {
                    CONTACT_US = it.url
                }
                "隐私政策" -> {
                    YIN_SI_POLICY = it.url
                }
            }
        }
    }

    /**
     * 重新获取数据
     */
    override fun againGetData() {
        super.againGetData()

        // The error layout is hidden before the new requests go out, so a second failure can show
        // it again.
        goneErrorLayout()

        getData()
    }

    /**
     * Acts as the join point of the three callbacks: the list is built only when all beans are
     * non-null. The fields are not cleared on retry, so on a retry a single success completes the
     * check if the other two beans are still held. data of the home bean must be non-null here, or
     * the !! throws.
     */
    private fun checkAllRequestSuccess() {
        if (mHomeBean != null && mHomeDoctorBean != null && mHomeRecommendBean != null) {

            indexChatPage = mHomeBean!!.data!!.index_chat_page
            userPage = mHomeBean!!.data!!.user_page

            COMPANY_TEL = mHomeBean!!.data!!.company_tel
            COMPANY_WECHAT = mHomeBean!!.data!!.company_wechat

            dismissLoading()
            initRecyclerView()
        }
    }

    private fun initRecyclerView() {
        // A new layout manager and a new adapter list are created on each build, so a rebuild
        // replaces every section rather than adding to the old ones.
        virtualLayoutManager = VirtualLayoutManager(mBaseContext)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
        recyclerView.layoutManager = virtualLayoutManager
        adapters = LinkedList()
        // Section order on screen follows the order of index_layout from the server; entry types
        // not listed in the when are skipped.
        mHomeBean!!.data.index_layout.forEach { bean ->
            when (bean.type) {
                "search" -> {
                    // 搜索
                    adapters!!.add(object : BmsgDelegateAdapter(mBaseContext, StickyLayoutHelper(), R.layout.item_search, 1, searchType) {
                        // The search cell shows the server title as its text and opens the server
                        // url in the web view when tapped.
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            val search = holder.getView<TextView>(R.id.homeSearch)
                            search.text = bean.title

                            search.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, bean.url)
                            }

                            // Each bind writes the hint and url into globals, so the last bound
                            // values are what other screens read.
                            HOME_SEARCH_HINT = bean.title.toString()
                            HOME_SEARCH_URL = bean.url.toString()
                        }
                    })
                }
                // 两个类型
                "chat_page" -> {

                    // Two columns with a 15 dp gap and a 15 dp right margin; the adapter is given
                    // 2 cells, matching the position 0 and else branches below.
                    adapters!!.add(object : BmsgDelegateAdapter(mBaseContext, GridLayoutHelper(2).apply {
                        setHGap(ConvertUtils.dp2px(15f))
                        setMarginRight(ConvertUtils.dp2px(15f))
                    }, R.layout.item_two_rect, 2, twoRectType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            val backgroundView = holder.getView<View>(R.id.backgroundView)
                            val topText = holder.getView<TextView>(R.id.topText)
                            val bottomText = holder.getView<TextView>(R.id.bottomText)
                            val imgFlag = holder.getView<ImageView>(R.id.imgFlag)

                            // Position 0 is the free question card and any other position is the
                            // chat consult card, each with its own background, colour, icon and
                            // target url.
                            if (position == 0) {
                                backgroundView.setBackgroundResource(R.drawable.corner_contnet_f9ece4)
                                topText.text = bean.free_ask.title
                                bottomText.text = bean.free_ask.desc
                                bottomText.setTextColor(mBaseContext.resources.getColor(R.color.c_fe6b2e))
                                imgFlag.setImageResource(R.mipmap.ic_msg)

                                holder.itemView.setOnClickListener {
                                    WebViewActivity.forward(mBaseContext, bean.free_ask.url)
                                }
                            } else {
                                backgroundView.setBackgroundResource(R.drawable.corner_contnet_e5eff4)
                                topText.text = bean.chat_consult.title
                                bottomText.text = bean.chat_consult.desc
                                bottomText.setTextColor(mBaseContext.resources.getColor(R.color.c_337dea))
                                imgFlag.setImageResource(R.mipmap.ic_doctor)

                                holder.itemView.setOnClickListener {
                                    WebViewActivity.forward(mBaseContext, bean.chat_consult.url)
                                }
                            }
                        }
                    })
                }
                // 九宫格
                "index_menu" -> {

                    // 每行显示个数
                    val spanSize = if (bean.list.size == 6) 3 else 4

                    // Six items give 3 per row (two rows); any other count gives 4 per row, so 8
                    // items make two rows and 5 items make one full row plus one cell.
                    val gridLayoutHelper = GridLayoutHelper(spanSize)
                    gridLayoutHelper.setMarginLeft(ConvertUtils.dp2px(15f))
                    gridLayoutHelper.setMarginRight(ConvertUtils.dp2px(15f))
                    // The cell count is the list size, so each position maps directly to
                    // bean.list[position] in the bind below.
                    adapters!!.add(object : BmsgDelegateAdapter(mBaseContext, gridLayoutHelper, R.layout.item_home_grid, bean.list.size, gridType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            val gridImage = holder.getView<ImageView>(R.id.gridImage)
                            holder.getView<TextView>(R.id.gridText).text = bean.list[position].name

                            Glide.with(mBaseContext)
                                    .load(bean.list[position].img)
                                    .into(gridImage)

                            // The click opens the entry's pages value in the web view.
                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, bean.list[position].pages)
                            }
                        }
                    })
                }
                // 幻灯片
                "index_adv" -> {
                    adapters!!.add(object : BmsgDelegateAdapter(mBaseContext, SingleLayoutHelper(), R.layout.item_banner, 1, bannerType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            // The banner is a single cell holding a ViewPager plus a row of dot
                            // indicators built here from bean.list.
                            val bannerImage = holder.getView<ViewPager>(R.id.banner)
                            val pointsLayout = holder.getView<LinearLayout>(R.id.point_layout)
                            // Dots are cleared first because the holder can be bound again, and
                            // without this each rebind would add another full row of dots.
                            pointsLayout.removeAllViews()
                            val imageUrls: MutableList<String> = ArrayList()
                            val linkUrls: MutableList<String> = ArrayList()
                            // List(size) is used only as an indexed loop; its result is discarded.
                            List(bean.list.size) { i ->
                                val layoutParams = bannerImage.layoutParams
                                // Height is the banner width, screen width minus 30 dp, scaled by
                                // the entry's height/width ratio. With a 1080 px screen at density
                                // 3, 1080 - 90 = 990; for 750x300, 990 * 300 / 750 = 396 px. Each
                                // pass overwrites the height, so the last entry's ratio is what
                                // remains.
                                layoutParams.height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30f)) * bean.list[i].adv_height / bean.list[i].adv_width

                                bannerImage.layoutParams = layoutParams

                                imageUrls.add(bean.list[i].thumb)
                                linkUrls.add(bean.list[i].adv_url)

                                // 添加原点
                                val point = View(mBaseContext)
                                val pointLayoutParams = LinearLayout.LayoutParams(ConvertUtils.dp2px(5f), ConvertUtils.dp2px(5f))
                                // The first dot starts highlighted and needs no leading margin;
                                // later dots are spaced 9 dp apart and start grey.
                                if (i == 0) {
                                    point.background = mBaseContext.resources.getDrawable(R.drawable.circle_content_337dea)
                                } else {
                                    pointLayoutParams.marginStart = ConvertUtils.dp2px(9f)
                                    point.background = mBaseContext.resources.getDrawable(R.drawable.circle_content_eeeeee)
                                }
                                pointsLayout.addView(point, pointLayoutParams)
                            }
                            // imageUrls and linkUrls are filled in the same loop, so index i of
                            // each comes from the same banner entry.
                            bannerImage.adapter = HomeViewPagerAdapter(mBaseContext, imageUrls, linkUrls)
                            // Old listeners are removed before adding one, so repeated binds do
                            // not stack listeners on the same pager.
                            bannerImage.clearOnPageChangeListeners()
                            bannerImage.addOnPageChangeListener(object : ViewPagerOnPageChangeListener() {

                                // Highlights the dot whose index equals the selected page and
                                // greys all others, keeping the dots in step with swiping.
                                override fun onPageSelected(index: Int) {
                                    val childCount = pointsLayout.childCount
                                    List(childCount) {
                                        if (index == it) {
                                            pointsLayout.getChildAt(it).background = mBaseContext.resources.getDrawable(R.drawable.circle_content_337dea)
                                        } else {
                                            pointsLayout.getChildAt(it).background = mBaseContext.resources.getDrawable(R.drawable.circle_content_eeeeee)
                                        }
                                    }
                                }
                            })
                        }

                    })
                }
            }
        }

        // The doctor row is added only when the list is non-empty; otherwise the section is left
        // out.
        if (mHomeDoctorBean!!.data!!.doctor_list != null && !mHomeDoctorBean!!.data!!.doctor_list.isEmpty()) {
            // 医生
            adapters!!.add(object : BmsgDelegateAdapter(mBaseContext, SingleLayoutHelper(), R.layout.item_horizontal_recyclerview, 1, horizontalItemType) {
                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)

                    val titleText = holder.getView<TextView>(R.id.titleText)
                    val moreText = holder.getView<TextView>(R.id.moreText)
                    // Title and the more link are read from the fragment field at bind time, not
                    // captured when the section was created.
                    titleText.text = mHomeDoctorBean!!.data.title

                    val doctorRecyclerView = holder.getView<RecyclerView>(R.id.doctorRecyclerView)
                    // One span in horizontal orientation makes a single row that scrolls sideways.
                    doctorRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
                    doctorRecyclerView.adapter = DoctorAdapter()

                    moreText.setOnClickListener {
                        // 更多
                        WebViewActivity.forward(mBaseContext, mHomeDoctorBean!!.data.url)
                    }
                }
            })
        }


        // The feed title and items are added only when the first page has items, so an empty feed
        // adds neither the title nor any cells.
        if (mHomeRecommendBean!!.data != null && mHomeRecommendBean!!.data.list != null && !mHomeRecommendBean!!.data.list.isEmpty()) {
            // 标签
            adapters!!.add(object : BmsgDelegateAdapter(mBaseContext, SingleLayoutHelper(), R.layout.item_recommend_title, 1, recommendTitleType) {
                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)

                    val recommendTitle = holder.getView<TextView>(R.id.recommendTitle)
                    // The section title comes from the recommend bean's data.title.
                    recommendTitle.text = mHomeRecommendBean!!.data!!.title.toString()
                }
            })

            // 添加推荐list
            addRecommendList(adapters!!, mHomeRecommendBean!!)

        }

        // The DelegateAdapter is bound to this build's layout manager and receives every section
        // collected above in list order.
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        delegateAdapter.setAdapters(adapters)

        // Assigning the adapter triggers the first layout; load more can run only after this
        // point.
        requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).adapter = delegateAdapter
    }

    /**
     * Appends one single-cell adapter per feed entry to the given list: type 3 gets the video
     * layout, type 2 the voice layout and every other type the text layout. Used for page one and
     * for each load-more page. data is forced with !!, so callers check it for null first.
     */
    fun addRecommendList(adapters: LinkedList<DelegateAdapter.Adapter<*>>, mHomeRecommendBean: HomeRecommendBean?) {
        // 遍历list
        mHomeRecommendBean?.data!!.list.forEach { recommend ->

            when (recommend.type) {
                3 -> {
                    // 视频
                    adapters.add(object : BmsgDelegateAdapter(mBaseContext, LinearLayoutHelper(), R.layout.item_video, 1, videoType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            val doctorGroup = holder.getView<Group>(R.id.doctorGroup)

                            // Entries with no doctor hide the whole doctor group; otherwise
                            // avatar, name, title and view count are filled in.
                            if (recommend.doctor == null) {
                                doctorGroup.visibility = View.GONE
                            } else {
                                val doctorAvator = holder.getView<CircleImageView>(R.id.doctorAvator)
                                val doctorNickname = holder.getView<TextView>(R.id.doctorNickname)
                                val zhiChengText = holder.getView<TextView>(R.id.zhiChengText)
                                val peopleNumber = holder.getView<TextView>(R.id.peopleNumber)

                                Glide.with(mBaseContext)
                                        .load(recommend.doctor.headimg)
                                        .into(doctorAvator)

                                doctorNickname.text = recommend.doctor.real_name
                                zhiChengText.text = recommend.doctor.zhichengname
                                peopleNumber.text = recommend.views.toString()
                            }

                            val contentTitle = holder.getView<TextView>(R.id.contentTitle)
                            val videoPic = holder.getView<RoundedImageView>(R.id.videoPic)
                            val layoutParams = videoPic.layoutParams
                            // The cover is kept at 16:9 across the banner width: 990 px wide gives
                            // 990 * 9 / 16 = 556 px after integer division.
                            layoutParams.height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30f)) * 9 / 16
                            videoPic.layoutParams = layoutParams
                            contentTitle.text = recommend.title.toString()
                            Glide.with(mBaseContext)
                                    .load(recommend.litpic)
                                    .into(videoPic)

                            // Every feed cell, whatever its type, opens the entry's page_url in
                            // the web view.
                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, recommend.page_url)
                            }
                        }
                    })
                }
                2 -> {
                    // 语音
                    adapters.add(object : BmsgDelegateAdapter(mBaseContext, LinearLayoutHelper(), R.layout.item_voice, 1, voiceType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            val doctorGroup = holder.getView<Group>(R.id.doctorGroup)

                            if (recommend.doctor == null) {
                                doctorGroup.visibility = View.GONE
                            } else {
                                val doctorAvator = holder.getView<CircleImageView>(R.id.doctorAvator)
                                val doctorNickname = holder.getView<TextView>(R.id.doctorNickname)
                                val zhiChengText = holder.getView<TextView>(R.id.zhiChengText)
                                val peopleNumber = holder.getView<TextView>(R.id.peopleNumber)

                                Glide.with(mBaseContext)
                                        .load(recommend.doctor.headimg)
                                        .into(doctorAvator)

                                doctorNickname.text = recommend.doctor.real_name
                                zhiChengText.text = recommend.doctor.zhichengname
                                peopleNumber.text = recommend.views.toString()
                            }

                            val contentTitle = holder.getView<TextView>(R.id.contentTitle)
                            val durationText = holder.getView<TextView>(R.id.durationText)

                            contentTitle.text = recommend.title.toString()
                            // The duration value is shown as given, converted with toString.
                            durationText.text = recommend.duration.toString()

                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, recommend.page_url)
                            }
                        }
                    })
                }
                else -> {
                    adapters.add(object : BmsgDelegateAdapter(mBaseContext, LinearLayoutHelper(), R.layout.item_text, 1, textType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)

                            val doctorGroup = holder.getView<Group>(R.id.doctorGroup)

                            if (recommend.doctor == null) {
                                doctorGroup.visibility = View.GONE
                            } else {
                                val doctorAvator = holder.getView<CircleImageView>(R.id.doctorAvator)
                                val doctorNickname = holder.getView<TextView>(R.id.doctorNickname)
                                val zhiChengText = holder.getView<TextView>(R.id.zhiChengText)
                                val peopleNumber = holder.getView<TextView>(R.id.peopleNumber)

                                Glide.with(mBaseContext)
                                        .load(recommend.doctor.headimg)
                                        .into(doctorAvator)

                                doctorNickname.text = recommend.doctor.real_name
                                zhiChengText.text = recommend.doctor.zhichengname
                                peopleNumber.text = recommend.views.toString()
                            }

                            val contentTitle = holder.getView<TextView>(R.id.contentTitle)
                            val textContent = holder.getView<TextView>(R.id.textContent)
                            val voiceFlag = holder.getView<TextView>(R.id.voiceFlag)

                            contentTitle.text = recommend.title.toString()

                            // Within this branch type 1 is labelled as a question and shows
                            // content; all remaining types are labelled as an article and show
                            // summary.
                            if (recommend.type == 1) {
                                voiceFlag.text = "问答"
                                textContent.text = recommend.content.toString()
                            } else {
                                voiceFlag.text = "文章"
                                textContent.text = recommend.summary.toString()
                            }

                            holder.itemView.setOnClickListener {
                                WebViewActivity.forward(mBaseContext, recommend.page_url)
                            }
                        }
                    })
                }
            }

        }


    }

    /**
     * Supplies the layout that the base fragment inflates for this screen.
     */
    override fun getContentLayout(): Int {
        return R.layout.fragment_home
    }

    /**
     * 推荐医生列表
     */
    inner class DoctorAdapter : RecyclerView.Adapter<DoctorViewHolder>() {
        /**
         * Inner class so the bind can read the fragment's mHomeDoctorBean directly; each cell
         * inflates the doctor layout without attaching it to the parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorViewHolder {
            return DoctorViewHolder(LayoutInflater.from(mBaseContext).inflate(R.layout.item_doctor, parent, false))
        }

        /**
         * Every field is read from the current bean at this position; the button text is the same
         * chat_title for all doctors.
         */
        override fun onBindViewHolder(holder: DoctorViewHolder, position: Int) {
            Glide.with(mBaseContext)
                    .load(mHomeDoctorBean?.data?.doctor_list!![position].headimg)
                    .into(holder.doctorAvator)
            holder.doctorName.text = mHomeDoctorBean?.data?.doctor_list!![position].real_name
            holder.doctorLevel.text = mHomeDoctorBean?.data?.doctor_list!![position].zhichengname
            holder.doctorKeShi.text = mHomeDoctorBean?.data?.doctor_list!![position].yiyuan_keshi
            holder.doctorYiYuan.text = mHomeDoctorBean?.data?.doctor_list!![position].chuzhen_yiyuan
            holder.doctorButton.text = mHomeDoctorBean?.data?.chat_title.toString()
            holder.itemView.setOnClickListener {
                WebViewActivity.forward(mBaseContext, mHomeDoctorBean?.data?.doctor_list!![position].page_url)
            }
        }

        /**
         * The count is read from the bean on each call, and the !! throws if the bean, data or
         * list is null.
         */
        override fun getItemCount(): Int {
            return mHomeDoctorBean?.data?.doctor_list!!.size
        }

    }

    /**
     * Finds each child view once when the holder is created, so binds reuse these references.
     */
    class DoctorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doctorAvator: CircleImageView = itemView.findViewById(R.id.doctorAvator)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val doctorLevel: TextView = itemView.findViewById(R.id.doctorLevel)
        val doctorKeShi: TextView = itemView.findViewById(R.id.doctorKeShi)
        val doctorYiYuan: TextView = itemView.findViewById(R.id.doctorYiYuan)
        val doctorButton: TextView = itemView.findViewById(R.id.doctorButton)
    }


}
