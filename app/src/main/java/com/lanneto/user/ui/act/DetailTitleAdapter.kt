/*
 * A single-item section whose root TextView shows the question title, read from the activity's
 * detail bean when the row is bound.
 */
package com.lanneto.user.ui.act

import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

class DetailTitleAdapter(
    private val activity: MyQuestionActivity, helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_title, 1, viewType) {


    /**
     * If the bean or its data is null, the text is set to null and the row shows nothing.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.itemView as TextView).text = activity.myQuestionDetailBean?.data?.title
    }
}
