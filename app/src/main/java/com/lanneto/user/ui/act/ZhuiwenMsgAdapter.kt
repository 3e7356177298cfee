/*
 * Fills its single row from the activity's myQuestionDetailBean on each bind, so the texts show
 * whatever bean the activity holds at that moment.
 */
package com.lanneto.user.ui.act

import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

/**
 * One-item row with the answer time and a follow-up count label.
 */
class ZhuiwenMsgAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) : BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_zhuiwen_msg, 1, viewType) {


    /**
     * Null bean, data or answer never throws here: toString() on null gives "null", and a count of
     * 3 shows "追问(3)" while a missing count shows "追问(null)".
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.getView(R.id.answerTime) as TextView).text =
            activity.myQuestionDetailBean?.data?.answer?.created_at.toString()
        (holder.getView(R.id.zhuiwenButton) as TextView).text =
            "追问(${activity.myQuestionDetailBean?.data?.comment_count})"


    }
}
