/*
 * Renders the comment at the given index of the detail's comment list as one single-item section.
 * The entry's position sets its look: index 0 gets a top-rounded background, the last index a
 * bottom-rounded one, and middle entries a flat fill. Entries of type doctor are labelled as
 * replies and all others as follow-ups. Attachments are handed to the activity's picture grid, and
 * the follow-up button appears only on a last entry that is a doctor reply while is_reply is true.
 */
package com.lanneto.user.ui.act

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.lanneto.user.net.bean.MyQuestionDetailBean

class ZhuiwenItemAdapter(
    private val activity: MyQuestionActivity,
    private val zhuiwenLayoutHelper: LinearLayoutHelper,
    private val index: Int,
    private val commentItem: MyQuestionDetailBean.DataBean.CommentBean,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, zhuiwenLayoutHelper, R.layout.item_my_detail_zhuiwen_item, 1, viewType) {


    /**
     * The comment list size is re-read from the activity on every bind, and a null comment list
     * throws at the assertions.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Every entry except the last drops its bottom padding, so stacked entries sit flush; with
        // 3 comments, indexes 0 and 1 lose it and index 2 keeps it.
        if (index != activity.myQuestionDetailBean?.data?.comment!!.size - 1) {
            holder.itemView.setPadding(
                holder.itemView.paddingLeft,
                holder.itemView.paddingTop,
                holder.itemView.paddingRight,
                0
            )
        }
        // Only a type equal to "doctor" counts as a reply; any other value, or null, is treated as
        // a follow-up.
        val isReply = commentItem.type == "doctor"

        // The when tests 0 first, so with a single comment (index 0 is also the last) the entry
        // gets the top-rounded background, not the bottom one.
        when (index) {
            0 -> holder.itemView.background =
                activity.resources.getDrawable(R.drawable.corner_contnet_f4f4f4_2_top)
            activity.myQuestionDetailBean?.data?.comment!!.size - 1 -> holder.itemView.background =
                activity.resources.getDrawable(R.drawable.corner_contnet_f4f4f4_2_bottom)
            else -> holder.itemView.setBackgroundColor(activity.resources.getColor(R.color.c_F4F4F4))
        }


        // The label is two characters plus a full-width colon, so the span from 0 to 3 colours
        // exactly that prefix: c_ee7777 for replies and c_337dea for follow-ups.
        SpannableStringBuilder((if (isReply) "回复" else "追问") + "：" + commentItem.content).apply {
            setSpan(ForegroundColorSpan(activity.resources.getColor(if (isReply) R.color.c_ee7777 else R.color.c_337dea)
            ), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            (holder.getView(R.id.contentText) as TextView).text = this

            (holder.getView(R.id.contentTime) as TextView).text = commentItem.created_at.toString()
        }

        (holder.getView(R.id.picRecyclerView) as RecyclerView).apply {
            val picList = commentItem.fujian
            // With no attachments the grid is hidden. Otherwise the time gets 5dp of top padding,
            // the text loses its padding, and the activity fills this RecyclerView with the list.
            if (picList.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                holder.getView(R.id.contentTime).setPadding(0, ConvertUtils.dp2px(5f), 0, 0)
                holder.getView(R.id.contentText).setPadding(0, 0, 0, 0)
                visibility = View.VISIBLE
                activity.showPic(this, picList)
            }
        }

        holder.getView(R.id.zhuiwenButton).apply {
            // The button shows only on the last entry, and only when that entry is a doctor reply
            // and is_reply is true; with comments [user, doctor], only index 1 shows it.
            if (activity.myQuestionDetailBean!!.data!!.is_reply && isReply && index == activity.myQuestionDetailBean?.data?.comment!!.size - 1) {
                visibility = View.VISIBLE
                setOnClickListener {
                    activity.showCustomViewDialog(BottomSheet(LayoutMode.WRAP_CONTENT))
                }
            } else {
                visibility = View.GONE
            }
        }


        holder.getView(R.id.line).apply {
            // The divider shows under a doctor reply that is not the last entry and stays hidden
            // everywhere else.
            if (index != activity.myQuestionDetailBean?.data?.comment!!.size - 1 && isReply) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }
}
