/*
 * Handles a request that returns no payload. It hides the activity's loading indicator on both
 * failure and success; on success it also shows a short toast and closes the activity.
 */
package com.lanneto.user.ui.act

import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.NoDataBean

class CustomViewDialogCallback(private val activity: MyQuestionActivity) :
    RequestManager.RequestManagerCallback<NoDataBean> {
    override fun requestFailure(errorMsg: String) {
        super.requestFailure(errorMsg)
        activity.dismissLoading()
    }

    override fun requestSuccess(t: NoDataBean) {
        super.requestSuccess(t)
        activity.dismissLoading()

        ToastUtils.showShort("追问成功")

        // The activity is finished only after the toast is queued, so the message is still shown
        // after the screen closes.
        activity.finish()
    }
}
