/*
 * Supplies one item of the item_my_detail_line layout to a vlayout delegate list, placed by a
 * SingleLayoutHelper under the caller's view type.
 */
package com.lanneto.user.ui.act

import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

/**
 * Adds nothing to the base binding, so item_my_detail_line shows as inflated.
 */
class DetailLineAdapter(
    private val activity: MyQuestionActivity,
    helper: SingleLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_line, 1, viewType) {

    /**
     * Only the base binding runs; the stored activity is never read here.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

    }
}
