/*
 * Handles the upload response for a question image. On success it appends the returned url to
 * uploadImg and redraws the grid. Every failure shows a toast and dismisses the loading indicator.
 */
package com.lanneto.user.ui.act

import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.UploadBean

class UploadImgCallback(
    private val activity: MyQuestionActivity
) :
    RequestManager.RequestManagerCallback<UploadBean> {
    override fun requestFailure(errorMsg: String) {
        super.requestFailure(errorMsg)
        ToastUtils.showShort(errorMsg)
        activity.dismissLoading()
    }
    override fun requestSuccess(t: UploadBean) {
        super.requestSuccess(t)
        activity.dismissLoading()
        if (t.code == 200 && t.data?.url != null) {
            val url = t.data?.url
            activity.uploadImg.add(url!!)
            activity.showQuestionImage()
        } else {
            // A non-200 code or missing url takes the failure path, so dismissLoading runs a
            // second time. A null msg is shown as "null".
            requestFailure(t.msg.toString())
        }
    }
}
