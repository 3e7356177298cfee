/*
 * On a successful detail request, stores the returned bean on the activity, then calls
 * showDetailData and showStatus in that order.
 */
package com.lanneto.user.ui.act

import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.MyQuestionDetailBean

class QuestionDataCallback(private val activity: MyQuestionActivity) :
    RequestManager.RequestManagerSuccessCallback<MyQuestionDetailBean>() {
    override fun requestSuccess(t: MyQuestionDetailBean) {
        super.requestSuccess(t)

        activity.run {
            myQuestionDetailBean = t
            showDetailData()
            showStatus()
        }
    }
}
