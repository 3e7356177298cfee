/*
 * Handles taps on push notifications by parsing the notification's extras JSON into a PushBean
 * and, depending on its go_type, storing either a question id on MyQuestionActivity or an H5 URL
 * on WebViewActivity. Nothing here opens a screen; it only sets those class-level properties.
 */
package com.lanneto.user.push

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import com.blankj.utilcode.util.LogUtils
import com.lanneto.user.net.bean.PushBean
import com.lanneto.user.ui.act.MyQuestionActivity
import com.lanneto.user.ui.act.WebViewActivity
import com.google.gson.Gson

class JPushReceiver : JPushMessageService() {

    private var mContext: Context? = null
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.e("jpush handler goType:$goType")
        }
    }
    private var goType = 0

    override fun onNotifyMessageOpened(
        context: Context?,
        message: NotificationMessage?,
    ) {
        super.onNotifyMessageOpened(context, message)
        // Keeps the context of the most recently opened notification.
        mContext = context
        //点击打开的通知
        val extras = message?.notificationExtras
        LogUtils.e("open json:$extras")
        // Empty or missing extras parse to null, and such a tap sets nothing.
        val bean = Gson().fromJson(extras, PushBean::class.java) ?: return
        LogUtils.e("type:${bean.go_type}")
        // go_type is matched as a string. "11" stores data_id and "21" stores h5_url. Any other
        // value changes nothing. The two checks are separate ifs, not else-if.
        if ("11" == bean.go_type) {
            MyQuestionActivity.pushQuestionId = bean.data_id
        }
        if("21" == bean.go_type){
            WebViewActivity.pushUrl = bean.h5_url
        }
    }
}
