/*
 * Builds the user profile screen as a vlayout RecyclerView and fills it from the user-info and
 * order-count requests. initContent rebuilds the whole adapter stack on each showUserData call,
 * and onResume calls showUserData. The header row and the order-status row store their views in
 * lateinit fields when they bind. The network callbacks write into those fields later, so they
 * first check that the fields are initialized. A hidden tap counter on the switchUrl view opens a
 * dialog that logs the user out, switches RequestManager between two base URLs and tells
 * MainActivity to refresh.
 */
package com.lanneto.user.ui.fragment

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lanneto.user.MainActivity
import com.lanneto.user.R
import com.lanneto.user.base.BaseFragment
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.UserInfoBean
import com.lanneto.user.net.bean.UserOrderNumberBean
import com.lanneto.user.ui.act.FreeConsultingActivity
import com.lanneto.user.ui.act.SettingActivity
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.PHONE_NUMBER
import com.lanneto.user.utils.indexChatPage
import com.lanneto.user.utils.isLogin
import com.lanneto.user.utils.quitLogin
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import android.text.TextUtils

import java.util.LinkedList

/**
 * Needs to be hosted by MainActivity, because the URL-switch handlers cast mBaseContext to it.
 */
class MineFragment : BaseFragment() {

    private var visibleToUser = false
    /**
     * Row labels for the list adapter, indexed by adapter position; that adapter binds only
     * positions 0 and 1.
     */
    private val itemTextArrays = arrayOf("我的免费提问", "设置", "关于云雀")

    /**
     * Assigned each time the header row binds, and read by the getUserInfo callback, which returns
     * early if the header has not bound yet.
     */
    lateinit var userPhone: TextView
    lateinit var userAvatar: CircleImageView
    /**
     * These three badges are assigned only when the order-status row binds, and that row exists
     * only if indexChatPage is non-empty, so showOrderNumber must check payNum before touching
     * them.
     */
    lateinit var payNum: TextView
    lateinit var ingNum: TextView
    lateinit var completeNum: TextView

    /**
     * Each adapter gets its own view-type id so RecyclerView keeps the different row layouts
     * apart.
     */
    private val avatorType = 1
    private val orderTextType = 2
    private val orderStatusType = 3
    private val normalTextType = 4
    private val buttonType = 5

    override fun getContentLayout() = R.layout.fragment_mine

    /**
     * Counts taps on switchUrl; onResume sets it back to 0, so the eight taps must happen within
     * one resumed session.
     */
    private var count = 0
    /**
     * Scales the background image before anything else; the list itself is built in onResume
     * through showUserData.
     */
    override fun init(view: View) {

        adapterBackgroundHeight()
        // On the 8th tap the counter resets and a bottom-sheet dialog opens, so taps 16, 24 and so
        // on open it again.
        requireView().findViewById<View>(R.id.switchUrl).setOnClickListener {
            count += 1
            if (count >= 8) {
                count = 0
                showCustomViewDialog(
                    dialogBehavior = BottomSheet(layoutMode = LayoutMode.WRAP_CONTENT)
                )
            }

        }
    }

    /**
     * Shows the base-URL chooser; the cancel option only closes it, while each of the other two
     * options runs the same steps with the opposite switchUrl flag.
     */
    private fun showCustomViewDialog(
        dialogBehavior: DialogBehavior = ModalDialog
    ) {

        val dialog = MaterialDialog(mBaseContext, dialogBehavior).cancelOnTouchOutside(false)
        dialog.customView(
            R.layout.switch_base_url_dialog,
            scrollable = true,
            horizontalPadding = true
        )
        dialog.show()
        // dialog.window is nullable, so the background is set only when a window exists.
        dialog.window?.setBackgroundDrawableResource(R.color.c_55000000)
        val view = dialog.getCustomView()

        view.setPadding(0, 0, 0, 0)

        //取消按钮
        val cancelTv: TextView = view.findViewById(R.id.cancelText)
        cancelTv.setOnClickListener {
            dialog.cancel()
        }

        //debug环境
        val debugText: TextView = view.findViewById(R.id.debugText)
        // The order of steps is: close the dialog, log out if logged in, switch to the URL set
        // chosen with true, then ask MainActivity to reload its home and Kepu data against that
        // URL.
        debugText.setOnClickListener {
            dialog.cancel()
            if (isLogin()) {
                quitLogin()
            }
            RequestManager.switchUrl(true)
            (mBaseContext as MainActivity).refreshHomeAndKepuData()
        }

        //release环境
        val releaseText: TextView = view.findViewById(R.id.releaseText)
        releaseText.setOnClickListener {
            dialog.cancel()
            if (isLogin()) {
                quitLogin()
            }
            // Same steps as the debug option, but passing false to switchUrl.
            RequestManager.switchUrl(false)
            (mBaseContext as MainActivity).refreshHomeAndKepuData()
        }
    }

    /**
     * Records the hint in visibleToUser as well as passing it to the base class.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the list and re-requests data on every resume, so counts and the profile
        // refresh each time the screen returns.
        showUserData()
        count = 0
    }

    /**
     * initContent runs before the requests, so the adapters exist when the responses arrive. The
     * header and status rows may still be unbound at that point, which is why the callbacks check
     * the lateinit fields. If the user is logged out, only the list is rebuilt and no request is
     * made.
     */
    fun showUserData() {
        LogUtils.e("showUserData")
        initContent()
        if (isLogin()) {
            RequestManager.getUserInfo(object : RequestManager.RequestManagerSuccessCallback<UserInfoBean>() {
                override fun requestSuccess(t: UserInfoBean) {
                    super.requestSuccess(t)
                    // PHONE_NUMBER is stored globally before the bind check, so the header's own
                    // bind can still display it.
                    PHONE_NUMBER = t.data.mobile
                    // A header not bound yet shows PHONE_NUMBER when it is.
                    if (!::userPhone.isInitialized) {
                        return
                    }
                    userPhone.text = PHONE_NUMBER
                    userPhone.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                    // The avatar loads only when the URL is non-empty and the header was already
                    // bound. Because the header's bind sets ic_head, a later rebind replaces the
                    // loaded image with the placeholder.
                    if (!TextUtils.isEmpty(t.data.avatar)) {
                        Glide.with(mBaseContext).load(t.data.avatar).into(userAvatar)
                    }
                }

                override fun requestFailure(errorMsg: String) {
                    super.requestFailure(errorMsg)
                }
            })

            // Counts reach the badges only through showOrderNumber, which does nothing while the
            // status row is unbound or absent.
            RequestManager.getUserOrderNumber(object : RequestManager.RequestManagerSuccessCallback<UserOrderNumberBean>() {
                override fun requestFailure(errorMsg: String) {
                    super.requestFailure(errorMsg)
                }

                override fun requestSuccess(t: UserOrderNumberBean) {
                    super.requestSuccess(t)
                    showOrderNumber(t)
                }
            })
        }

    }

    /**
     * Creates a new VirtualLayoutManager and DelegateAdapter on each call, replacing whatever the
     * RecyclerView showed before. The rows appear in the order they are added: header, then the
     * two order rows when indexChatPage has entries, then the two-row list.
     */
    private fun initContent() {
        val virtualLayoutManager = VirtualLayoutManager(mBaseContext)
        requireView().findViewById<RecyclerView>(R.id.mineRecyclerView).layoutManager =
            virtualLayoutManager

        // DelegateAdapter.setAdapters takes this list and lays the sub-adapters out one after
        // another in list order.
        val adapters: MutableList<DelegateAdapter.Adapter<*>> = LinkedList()

        //头部
        adapters.add(object : BmsgDelegateAdapter(mBaseContext, SingleLayoutHelper(), R.layout.item_avator, 1, avatorType) {
                // Rebinds the lateinit header fields and their click handlers on every bind. Both
                // views run isLogin(mBaseContext, true) when tapped.
                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)
                    userPhone = holder.getView(R.id.userPhone) as TextView
                    userAvatar = holder.getView(R.id.doctorAvator) as CircleImageView
                    userAvatar.setOnClickListener {
                        isLogin(mBaseContext, true)
                    }
                    userPhone.setOnClickListener {
                        isLogin(mBaseContext, true)
                    }
                    if (isLogin()) {
                        userPhone.text = PHONE_NUMBER
                        userPhone.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                    }
                    // Resets to the placeholder on every bind, even when logged in.
                    userAvatar.setImageResource(R.mipmap.ic_head)
                }
            }
        )

        // Both order rows depend on indexChatPage, so a null or empty list leaves out both rows
        // and their badges.
        if (indexChatPage != null && indexChatPage!!.isNotEmpty()) {

            adapters.add(object : BmsgDelegateAdapter(
                mBaseContext,
                SingleLayoutHelper(),
                R.layout.item_order_text,
                1,
                orderTextType
            ) {
                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)
                    holder.itemView.setOnClickListener {
                        // The size check is repeated inside the click handler because
                        // indexChatPage is read again at tap time, not when the row binds.
                        if (isLogin(mBaseContext, true) && indexChatPage!!.size > 0) {
                            //浏览器打开
                            WebViewActivity.forward(
                                mBaseContext,
                                indexChatPage!![0].url
                            )
                        }
                    }
                    (holder.getView(R.id.rightText) as TextView).text = indexChatPage!![0].title.toString()
                }
            }
            )
            adapters.add(object : BmsgDelegateAdapter(
                mBaseContext,
                SingleLayoutHelper(),
                R.layout.item_order_status,
                1,
                orderStatusType
            ) {
                // Binding this row is the only place payNum, ingNum and completeNum are assigned.
                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)
                    payNum = holder.getView(R.id.payNum) as TextView
                    ingNum = holder.getView(R.id.ingNum) as TextView
                    completeNum = holder.getView(R.id.completeNum) as TextView

                    val cancelText = holder.getView(R.id.cancelText) as TextView
                    val cancelGroup = holder.getView(R.id.cancelGroup)
                    val completeText = holder.getView(R.id.completeText) as TextView
                    val completeGroup = holder.getView(R.id.completeGroup)
                    val ingText = holder.getView(R.id.ingText) as TextView
                    val ingGroup = holder.getView(R.id.ingGroup)
                    val unPayText = holder.getView(R.id.unPayText) as TextView
                    val payGroup = holder.getView(R.id.payGroup)

                    // Each page's type picks which of the four groups it labels and links. An
                    // unknown type is ignored. If two pages share a type, the later one overwrites
                    // the earlier one's text and listener. A group with no matching page keeps its
                    // layout text and gets no click listener from this code.
                    indexChatPage?.let {
                        for (page in it) {
                            when (page.type) {
                                "cancle" -> {
                                    cancelText.text = page.title
                                    cancelGroup.setOnClickListener {
                                        if (isLogin(mBaseContext, true)) {
                                            //浏览器打开
                                            WebViewActivity.forward(
                                                mBaseContext,
                                                page.url
                                            )
                                        }
                                    }

                                }
                                "end" -> {
                                    completeText.text = page.title
                                    completeGroup.setOnClickListener {
                                        if (isLogin(mBaseContext, true)) {
                                            //浏览器打开
                                            WebViewActivity.forward(
                                                mBaseContext,
                                                page.url
                                            )
                                        }
                                    }

                                }
                                "unpay" -> {
                                    unPayText.text = page.title
                                    payGroup.setOnClickListener {
                                        if (isLogin(mBaseContext, true)) {
                                            //浏览器打开
                                            WebViewActivity.forward(
                                                mBaseContext,
                                                page.url
                                            )
                                        }
                                    }
                                }
                                "chating" -> {
                                    ingText.text = page.title
                                    ingGroup.setOnClickListener {
                                        if (isLogin(mBaseContext, true)) {
                                            //浏览器打开
                                            WebViewActivity.forward(
                                                mBaseContext,
                                                page.url
                                            )
                                        }
                                    }
                                }
                                else -> {

                                }
                            }
                        }
                    }

                }
            }
            )
        }

        //列表
        adapters.add(
            object : BmsgDelegateAdapter(
                mBaseContext,
                LinearLayoutHelper(),
                R.layout.item_mine,
                2,
                normalTextType
            ) {
                // Position 0 gets the top-rounded background with a visible divider and opens
                // FreeConsultingActivity. Position 1 gets the bottom-rounded background with the
                // divider hidden and opens SettingActivity. In both cases isLogin(mBaseContext,
                // true) must return true first.
                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)

                    val itemText = holder.getView(R.id.itemText) as TextView
                    val line = holder.getView(R.id.line)

                    // Indexes itemTextArrays directly, so any position outside the array's range
                    // would throw.
                    itemText.text = itemTextArrays[position]
                    when (position) {
                        0 -> {
                            holder.itemView.background =
                                resources.getDrawable(R.drawable.corner_top_contnet_white)
                            line.visibility = View.VISIBLE
                            holder.itemView.setOnClickListener {
                                if (isLogin(mBaseContext, true)) {
                                    FreeConsultingActivity.forward(mBaseContext)
                                }
                            }
                        }
                        1 -> {
                            holder.itemView.background =
                                resources.getDrawable(R.drawable.corner_bottom_contnet_white)
                            line.visibility = View.INVISIBLE
                            holder.itemView.setOnClickListener {
                                if (isLogin(mBaseContext, true)) {
                                    SettingActivity.forward(mBaseContext)
                                }
                            }
                        }
                    }
                }
            }
        )
        val delegateAdapter = DelegateAdapter(virtualLayoutManager)
        delegateAdapter.setAdapters(adapters)

        requireView().findViewById<RecyclerView>(R.id.mineRecyclerView).adapter = delegateAdapter
    }


    /**
     * Keeps the background at a 375:162 width-to-height ratio. For example, a 1080px-wide screen
     * gives 1080 * 162 / 375 = 466 with integer division.
     */
    private fun adapterBackgroundHeight() {
        val layoutParams =
            requireView().findViewById<ImageView>(R.id.mineBackground).layoutParams
        layoutParams.height = ScreenUtils.getScreenWidth() * 162 / 375
        // The params are assigned back so the view picks up the new height.
        requireView().findViewById<ImageView>(R.id.mineBackground).layoutParams = layoutParams
    }

    /**
     * Applies the same rule to each of the three badges. A count of 0 hides the badge with GONE. A
     * count over 99, for example 120, wraps its text and gets 1dp side padding. Any other nonzero
     * count, for example 5 or a negative value, gets a fixed 14dp square with no padding.
     */
    fun showOrderNumber(t: UserOrderNumberBean) {

        // Checking only payNum is enough, because all three badges are assigned together in the
        // same bind.
        if (!::payNum.isInitialized) {
            return
        }
        if (t.data.unpay_num != 0) {
            payNum.visibility = View.VISIBLE
            val layoutParams: ViewGroup.LayoutParams = payNum.layoutParams
            if (t.data.unpay_num > 99) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                // The layout params object is changed in place without being assigned back;
                // setPadding is what triggers the next layout.
                payNum.setPadding(ConvertUtils.dp2px(1f), 0, ConvertUtils.dp2px(1f), 0)
            } else {
                layoutParams.height = ConvertUtils.dp2px(14f)
                layoutParams.width = ConvertUtils.dp2px(14f)
                payNum.setPadding(0, 0, 0, 0)
            }
            payNum.apply {
                visibility = View.VISIBLE
                text = t.data.unpay_num.toString()
            }

        } else {
            payNum.visibility = View.GONE
        }

        // This count feeds ingNum, the badge on the "chating" group.
        if (t.data.chat_unread_num != 0) {
            ingNum.visibility = View.VISIBLE
            val layoutParams: ViewGroup.LayoutParams = ingNum.layoutParams
            if (t.data.chat_unread_num > 99) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                ingNum.setPadding(ConvertUtils.dp2px(1f), 0, ConvertUtils.dp2px(1f), 0)
            } else {
                layoutParams.height = ConvertUtils.dp2px(14f)
                layoutParams.width = ConvertUtils.dp2px(14f)
                ingNum.setPadding(0, 0, 0, 0)
            }
            ingNum.apply {
                visibility = View.VISIBLE
                text = t.data.chat_unread_num.toString()
            }


        } else {
            ingNum.visibility = View.GONE
        }

        // This count feeds completeNum, the badge on the "end" group.
        if (t.data.end_unread_num != 0) {
            completeNum.visibility = View.VISIBLE
            val layoutParams: ViewGroup.LayoutParams = completeNum.layoutParams
            if (t.data.end_unread_num > 99) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                completeNum.setPadding(ConvertUtils.dp2px(1f), 0, ConvertUtils.dp2px(1f), 0)
            } else {
                layoutParams.height = ConvertUtils.dp2px(14f)
                layoutParams.width = ConvertUtils.dp2px(14f)
                completeNum.setPadding(0, 0, 0, 0)
            }
            completeNum.apply {
                visibility = View.VISIBLE
                text = t.data.end_unread_num.toString()
            }

        } else {
            completeNum.visibility = View.GONE
        }


    }
}
