/*
 * Shows the settings screen as one `RecyclerView` laid out by vlayout's `DelegateAdapter`. First
 * comes a fixed two-row card for changing the phone and setting a password. Next is one row per
 * `userPage` entry that opens its URL in `WebViewActivity`, and last a version row. Each
 * sub-adapter uses the `item_mine` layout, and the order they are added to `adapters` is the
 * display order. The whole list is rebuilt in `onResume`, so `PHONE_NUMBER` and `userPage` are
 * read again each time the screen comes back. The quit button calls `quitLogin` and closes the
 * screen.
 */
package com.lanneto.user.ui.act

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.lanneto.user.utils.PHONE_NUMBER
import com.lanneto.user.utils.quitLogin
import com.lanneto.user.utils.userPage

import kotlinx.android.synthetic.main.activity_setting.*

import java.util.LinkedList

class SettingActivity : TopBarBaseActivity() {
    companion object {
        fun forward(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Passed as the view type to every `BmsgDelegateAdapter` here, since all rows share one
     * layout.
     */
    private val itemType = 1
    /**
     * Indexed by position in the first adapter; its two entries match that adapter's item count of
     * 2.
     */
    val itemTopTextArrays = arrayOf("修改手机绑定", "设置登录密码")

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "设置"
    }

    override fun initContent() {
        quitButton.setOnClickListener {
            quitLogin()
            finish()
        }
    }

    /**
     * Rebuilds with a new layout manager and adapter on every resume, not once in `initContent`,
     * so values changed on other screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        showContent()
    }

    private fun showContent() {
        val layoutManager = VirtualLayoutManager(this)
        settingRecyclerView.layoutManager = layoutManager
        val adapters = LinkedList<DelegateAdapter.Adapter<*>>()
        // Count 2. Position 0 is the phone row, with a top-rounded background and a visible
        // divider. Position 1 is the password row, with a bottom-rounded background and a hidden
        // divider, closing the first card.
        adapters.add(object : BmsgDelegateAdapter(this, LinearLayoutHelper(), R.layout.item_mine, 2, itemType) {
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val itemText = holder.getView(R.id.itemText) as TextView
                val line = holder.getView(R.id.line)
                itemText.text = itemTopTextArrays[position]
                when (position) {
                    0 -> {
                        val rightText = holder.getView(R.id.rightText) as TextView
                        rightText.text = PHONE_NUMBER
                        holder.itemView.background = resources.getDrawable(R.drawable.corner_top_contnet_white)
                        line.visibility = View.VISIBLE
                        holder.itemView.setOnClickListener {
                            ChangePhoneActivity.forward(this@SettingActivity)
                        }
                    }
                    1 -> {
                        holder.itemView.background = resources.getDrawable(R.drawable.corner_bottom_contnet_white)
                        line.visibility = View.INVISIBLE
                        holder.itemView.setOnClickListener {
                            UpdatePasswordActivity.forward(this@SettingActivity)
                        }
                    }
                }
            }
        })
        // Only the first userPage row uses the 15dp top margin, which separates the second card.
        // Later page rows each get a helper of their own without a margin, as vlayout keeps one
        // range per helper; the version row uses linearLayoutHelper.
        val topLinearLayoutHelper = LinearLayoutHelper()
        val linearLayoutHelper = LinearLayoutHelper()
        topLinearLayoutHelper.marginTop = ConvertUtils.dp2px(15f)
        // `run` skips the block when `userPage` is null and the `isEmpty` check skips an empty
        // list. In both cases the version row follows the first card directly.
        userPage?.run {
            if (!userPage!!.isEmpty()) {
                for (i in 0 until userPage!!.size) {
                    // One single-row adapter per entry, with `i` captured by the closure to pick
                    // its entry. For example, with three entries, `i` = 0 gets the top-rounded
                    // background and the margin helper, while `i` = 1 and 2 get plain white. The
                    // version row's bottom-rounded background then closes this card.
                    adapters.add(object : BmsgDelegateAdapter(this@SettingActivity, if (i == 0) topLinearLayoutHelper else LinearLayoutHelper(), R.layout.item_mine, 1, itemType) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)
                            val itemText = holder.getView(R.id.itemText) as TextView
                            itemText.text = userPage!![i].title
                            if (i == 0) {
                                holder.itemView.background = resources.getDrawable(R.drawable.corner_top_contnet_white)
                            } else {
                                holder.itemView.setBackgroundColor(Color.WHITE)
                            }
                            holder.itemView.setOnClickListener {
                                // A tap does nothing when the entry's url is null or empty, since
                                // `TextUtils.isEmpty` covers both.
                                if (!TextUtils.isEmpty(userPage!![i].url)) {
                                    val url = userPage!![i].url
                                    WebViewActivity.forward(this@SettingActivity, url)
                                }
                            }
                        }
                    })
                }
            }
        }
        adapters.add(object : BmsgDelegateAdapter(this, linearLayoutHelper, R.layout.item_mine, 1, itemType) {
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val itemText = holder.getView(R.id.itemText) as TextView
                val line = holder.getView(R.id.line)
                // No click listener is set on this row, and its arrow is hidden.
                holder.getView(R.id.arrowImage).visibility = View.GONE
                itemText.text = "版本号"
                holder.itemView.background = resources.getDrawable(R.drawable.corner_bottom_contnet_white)
                line.visibility = View.INVISIBLE
                val rightText = holder.getView(R.id.rightText) as TextView
                // The version name gets a "V" prefix, e.g. "1.2.0" becomes "V1.2.0".
                rightText.text = "V" + AppUtils.getAppVersionName()
            }
        })
        // Built on the same layout manager given to the `RecyclerView`; the helpers of the
        // sub-adapters split the list into consecutive ranges.
        val delegateAdapter = DelegateAdapter(layoutManager)
        delegateAdapter.setAdapters(adapters)
        settingRecyclerView.adapter = delegateAdapter
    }

    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_setting
    }

}
