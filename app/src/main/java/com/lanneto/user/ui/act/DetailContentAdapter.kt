/*
 * Two single-item sections share the item_my_detail_content layout and cast its root to a
 * TextView. One fills it with the question description and the other with the answer content, both
 * read from the activity's detail bean when the row is bound.
 */
package com.lanneto.user.ui.act

import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

class DetailContentAdapter(
    private val activity: MyQuestionActivity, helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_content, 1, viewType) {


    /**
     * The text goes on the root view itself, so that layout's root must be a TextView or the cast
     * throws.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.itemView as TextView).text = activity.myQuestionDetailBean?.data?.description
    }
}

/**
 * One-item section whose root view is a TextView bound to the doctor's answer.
 */
class DetailDoctorContentAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_content, 1, viewType) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val textView = holder.itemView as TextView
        // A null bean, data or answer sets null text, which leaves the view empty.
        textView.text = activity.myQuestionDetailBean?.data?.answer?.content
    }
}
