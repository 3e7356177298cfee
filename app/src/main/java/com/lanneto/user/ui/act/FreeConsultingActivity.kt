/*
 * Shows the signed-in user's free consultations as a paged list with pull-to-refresh and
 * load-more. The refresh and load-more listeners set `page` and `loadMore`, then both call
 * `getFreeData`. Its callback reads those same fields to decide whether to append to `dataList` or
 * replace it. On failure or on an empty extra page, it moves `page` back so the next load-more
 * asks for the same page again. `FreeAdapter` reads `dataList` directly, so after any replacement
 * the adapter must be rebuilt or notified.
 */
package com.lanneto.user.ui.act

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.FreeConsultingBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_free_consulting.*

class FreeConsultingActivity : TopBarBaseActivity() {

    // Page number sent with the next request; refresh resets it to 1 and load-more raises it
    // before the call.
    private var page = 1

    // Set only by the load-more listener and cleared in both callbacks, so it tells the callback
    // which kind of request is finishing.
    private var loadMore = false

    // Replaced by a refresh or first-load response; empty until then, so a load-more after a
    // failed first load has a list to add to.
    private var dataList: MutableList<FreeConsultingBean.DataBean> = ArrayList()

    // Null until the first non-empty response, so the notify calls before then do nothing.
    private var freeAdapter: FreeAdapter? = null

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "我的免费咨询"
    }

    override fun initContent() {
        freeRefreshLayout.setOnRefreshListener {
            page = 1
            getFreeData()
        }
        freeRefreshLayout.setOnLoadMoreListener {
            page += 1
            loadMore = true
            getFreeData()
        }
        showLoading()
        getFreeData()
    }

    // Requests the current `page`; the response is handled by whichever mode `loadMore` shows.
    private fun getFreeData() {
        RequestManager.getFreeConsultingList(page, object :
            RequestManager.RequestManagerSuccessCallback<FreeConsultingBean>() {

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
                freeRefreshLayout.finishRefresh()
                freeRefreshLayout.finishLoadMore()
                // Undoes the load-more increment, e.g. a failed request for page 3 leaves `page`
                // at 2.
                if (loadMore){
                    page -=1
                }
                loadMore = false
            }

            override fun requestSuccess(t: FreeConsultingBean) {
                super.requestSuccess(t)
                freeRefreshLayout.finishRefresh()
                freeRefreshLayout.finishLoadMore()
                dismissLoading()
                if (loadMore) {
                    loadMore = false
                    // An empty extra page means the end; stepping `page` back keeps later
                    // load-more attempts on the same page.
                    if (t.data.isNullOrEmpty()) {
                        ToastUtils.showShort("没有更多数据了")
                        page -= 1
                    } else {
                        dataList.addAll(t.data)
                        freeAdapter?.notifyDataSetChanged()
                    }
                } else {
                    // Refresh or first load: the list is swapped for the response rather than
                    // merged.
                    dataList = t.data
                    if (dataList.isNotEmpty()) {
                        // A new adapter is built on each non-empty refresh, so it binds the newly
                        // assigned `dataList`.
                        showContent()
                    } else {
                        // Clears rows still shown from an earlier response before the empty-state
                        // view covers the list.
                        freeAdapter?.notifyDataSetChanged()
                        showNoDataLayout()
                    }
                }
            }
        })
    }

    private fun showNoDataLayout() {
        errorLayout.visibility = View.VISIBLE
        errorText.text = resources.getString(R.string.noData)
        errorImage.setImageResource(R.mipmap.pic_no_data)
        // Tapping the empty state repeats the request with the current `page`.
        errorLayout.setOnClickListener {
            getFreeData()
        }
    }

    private fun showContent() {
        errorLayout.visibility = View.GONE
        freeRecyclerView.layoutManager = LinearLayoutManager(this)
        freeAdapter = FreeAdapter()
        freeRecyclerView.adapter = freeAdapter
    }

    inner class FreeAdapter : RecyclerView.Adapter<FreeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeViewHolder {
            return FreeViewHolder(
                LayoutInflater.from(this@FreeConsultingActivity)
                    .inflate(R.layout.item_free, parent, false)
            )
        }

        override fun onBindViewHolder(holder: FreeViewHolder, position: Int) {
            // Hides the divider above the first row only.
            holder.lineView.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            val itemBean = dataList[position]
            holder.titleView.text = itemBean.title
            holder.freeTimeText.text = itemBean.created_at
            holder.freeItemStatus.text = itemBean.status_name
            // Status 0, 1 and 2 each get their own color; any other value falls to the last color.
            holder.freeItemStatus.setTextColor(resources.getColor(when (itemBean.status) {
                0 -> R.color.c_ed9f17
                1 -> R.color.c_6d6d6d
                2 -> R.color.c_337dea
                else -> R.color.c_ee7777
            }))
            holder.itemView.setOnClickListener {
                MyQuestionActivity.forward(this@FreeConsultingActivity,dataList[position].id.toString())
            }

        }

        override fun getItemCount(): Int {
            return dataList.size
        }

    }


    // Nested rather than inner, so it looks up its four views once per holder and keeps no
    // activity reference.
    class FreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lineView: View = itemView.findViewById(R.id.horLine)
        val titleView: TextView = itemView.findViewById(R.id.freeItemTitle)
        val freeTimeText: TextView = itemView.findViewById(R.id.freeTimeText)
        val freeItemStatus: TextView = itemView.findViewById(R.id.freeItemStatus)

    }

    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_free_consulting
    }

    companion object {
        /**
         * Opens the list with no extras; the request takes no id from the intent.
         */
        fun forward(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    FreeConsultingActivity::class.java
                )
            )
        }
    }
}
