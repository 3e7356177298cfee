/*
 * Supplies one item of the item_my_detail_doctor_text layout to a vlayout delegate list, placed by
 * the given LinearLayoutHelper under the caller's view type.
 */
package com.lanneto.user.ui.act

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter

/**
 * Adds nothing to the base binding, so item_my_detail_doctor_text shows as inflated.
 */
class DetailDoctorTextAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_doctor_text, 1, viewType) {

    /**
     * Only the base binding runs, so no question-detail data reaches this view.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

    }
}
