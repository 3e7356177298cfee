/*
 * A single-item section of the question detail list that shows the prompt text of the answer in
 * the activity's detail bean.
 */
package com.lanneto.user.ui.act

import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

class AnswerTipsAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_answer_tips, 1, viewType) {


    /**
     * The bean is read at bind time, so if the bean, its data or its answer is null, the text is
     * null and the view shows nothing.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.getView(R.id.answerTipsTime) as TextView).text =
            activity.myQuestionDetailBean?.data?.answer?.prompt
    }
}
