/*
 * Binds a single row about the doctor who answered the question, reading every value from the
 * activity's myQuestionDetailBean at bind time rather than keeping its own copy, so the bean has
 * to be loaded before this row is bound. It loads the avatar with Glide, fills the name, hospital
 * and department, title and button label, and makes a row tap open WebViewActivity with the
 * doctor's url.
 */
package com.lanneto.user.ui.act

import android.text.TextUtils
import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

class DetailDoctorAdapter(
    private val activity: MyQuestionActivity,
    helper: LinearLayoutHelper,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, helper, R.layout.item_my_detail_doctor, 1, viewType) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val headImg = holder.getView<CircleImageView>(R.id.doctorAvator)
        val realName = holder.getView<TextView>(R.id.doctorCheng)
        val yiyuan=holder.getView<TextView>(R.id.doctorYiYuan)
        val zhi=holder.getView<TextView>(R.id.doctorZhi)
        val consultingButton = holder.getView<TextView>(R.id.consultingButton)
        val answerDoctor = activity.myQuestionDetailBean?.data?.answer_doctor
        // If answerDoctor or img_text is null, Kotlin's toString on null gives the literal text
        // "null".
        consultingButton.text = answerDoctor?.img_text.toString()
        Glide.with(activity).load(answerDoctor?.headimg).into(headImg)
        realName.text = answerDoctor?.real_name

        val sb = StringBuilder()
        // The hospital and department are joined with one space: "A" and "B" give "A B". A null
        // part is appended as "null".
        sb.append(answerDoctor?.chuzhen_yiyuan).append(" ")
        yiyuan.text=sb.append(answerDoctor?.yiyuan_keshi).toString()
        zhi.text=answerDoctor?.title
        holder.itemView.setOnClickListener {
            // The url is read again when the row is tapped, not when it is bound. isEmpty rejects
            // both null and "", and the !! below relies on that check.
            if (!TextUtils.isEmpty(activity.myQuestionDetailBean?.data?.answer_doctor?.url)) {
                val url = activity.myQuestionDetailBean?.data?.answer_doctor?.url
                WebViewActivity.forward(activity, url!!)
            }
        }
    }
}
