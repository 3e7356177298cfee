/*
 * A single-item section that shows the answer's creation time and a follow-up button. The button
 * is visible only while the detail's is_reply flag is true. Tapping it asks the activity to show a
 * bottom-sheet dialog built with WRAP_CONTENT layout.
 */
package com.lanneto.user.ui.act

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

class ZhuiwenButtonAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) : BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_zhuiwen_button, 1, viewType) {


    /**
     * If anything in the created_at chain is null, toString() produces the text "null" rather than
     * an empty view.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.getView(R.id.answerTime) as TextView).text =
            activity.myQuestionDetailBean?.data?.answer?.created_at.toString()

        holder.getView(R.id.zhuiwenButton).apply {
            // This check uses non-null assertions, unlike the time line above, so binding before
            // the bean has loaded throws.
            if (activity.myQuestionDetailBean!!.data!!.is_reply) {
                visibility = View.VISIBLE
                setOnClickListener {
                    activity.showCustomViewDialog(BottomSheet(LayoutMode.WRAP_CONTENT))
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes up no space in the row.
                visibility = View.GONE
            }
        }
    }
}
