package com.lanneto.user

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.NotificationMessage
import com.huawei.hms.push.RemoteMessage
import com.lanneto.user.push.HwOriginalService
import com.lanneto.user.push.JPushReceiver
import com.lanneto.user.ui.act.MyQuestionActivity
import com.lanneto.user.ui.act.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    // J18: go_type 11 opens the pushed question, 21 the pushed page (with webAttr).
    @Test
    fun pushOpensQuestionOrPage() {
        loginAs("13800000002", "pass456")
        val question = """{"go_type":"11","data_id":"6"}"""
        val page = """{"go_type":"21","h5_url":"https://h5.example/news/1"}"""
        try {
            val receiver = Robolectric.buildService(JPushReceiver::class.java).create().get()
            receiver.onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = question })
            receiver.onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = page })
            assertEquals("6", MyQuestionActivity.pushQuestionId)
            assertEquals("https://h5.example/news/1", WebViewActivity.pushUrl)
            MyQuestionActivity.pushQuestionId = ""
            WebViewActivity.pushUrl = ""
            val detail = Robolectric.buildActivity(MyQuestionActivity::class.java,
                Intent(app, MyQuestionActivity::class.java).putExtra("JMessageExtra", question)).setup().get()
            val list = detail.findViewById<RecyclerView>(R.id.myDetailRecyclerView)
            waitFor { list.childCount > 0 }
            assertEquals("经期推迟一周正常吗", texts(list).first())
            val web = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(app, WebViewActivity::class.java).putExtra("JMessageExtra", page)).setup().get()
            assertEquals(WebViewActivity.appendParamsToUrl("https://h5.example/news/1"),
                shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        } finally {
            MyQuestionActivity.pushQuestionId = ""
            WebViewActivity.pushUrl = ""
        }
    }

    // J19: the Huawei push service is registered for its action and each callback logs.
    @Test
    fun huaweiServiceRegisteredAndLogs() {
        val info = app.packageManager.resolveService(Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(HwOriginalService::class.java.name, info!!.serviceInfo.name)
        val service = Robolectric.buildService(HwOriginalService::class.java).create().get()
        ShadowLog.clear()
        service.onNewToken("hw-token-1")
        service.onMessageReceived(RemoteMessage(Bundle()))
        service.onMessageSent("m1")
        service.onSendError("m1", Exception())
        service.onDeletedMessages()
        val logged = ShadowLog.getLogs().joinToString("\n") { it.msg }
        for (line in listOf("onNewToken:hw-token-1", "onMessageReceived:", "onMessageSent:", "onSendError:", "onDeletedMessages:"))
            assertTrue(line, line in logged)
    }
}
