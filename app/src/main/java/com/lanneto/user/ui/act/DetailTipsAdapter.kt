/*
 * Binds a single row whose root view is the TextView itself, showing ident_content from the
 * activity's question detail bean.
 */
package com.lanneto.user.ui.act

import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

class DetailTipsAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_tips, 1, viewType) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // This cast only works if the root of item_my_detail_tips is a TextView.
        val textView = holder.itemView as TextView
        textView.text = activity.myQuestionDetailBean?.data?.ident_content

    }
}
