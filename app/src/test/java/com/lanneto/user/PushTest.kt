/*
 * Checks how push notifications reach screens. JPushReceiver records the question id or page a
 * notification opens in companion fields of MyQuestionActivity and WebViewActivity. Both
 * activities read a JSON extra under "JMessageExtra" on create and on a new intent. go_type picks
 * the target: 11 with data_id opens a question, 21 with h5_url opens a page. Because those
 * companion fields are shared static state, the test clears them after checking and again in
 * finally. A second test resolves the Huawei messaging service from the manifest and checks each
 * callback writes a log line.
 */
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

    /**
     * Builds an intent the way a push delivers its payload, as a JSON string under JMessageExtra.
     */
    private fun push(cls: Class<*>, extra: String) = Intent(app, cls).putExtra("JMessageExtra", extra)

    // go_type 11 opens the pushed question, 21 the pushed page (with webAttr); a later push or forward reaches the open screen.
    @Test
    fun pushOpensQuestionOrPage() {
        loginAs("13800000001", "abc123")
        val question = """{"go_type":"11","data_id":"3"}"""
        val page = """{"go_type":"21","h5_url":"https://h5.example/news/1"}"""
        try {
            val receiver = Robolectric.buildService(JPushReceiver::class.java).create().get()
            receiver.onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = question })
            receiver.onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = page })
            // An empty extra is delivered too; the values set by the two earlier notifications
            // must survive it.
            receiver.onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = "" })
            assertEquals("3", MyQuestionActivity.pushQuestionId)
            assertEquals("https://h5.example/news/1", WebViewActivity.pushUrl)
            MyQuestionActivity.pushQuestionId = ""
            WebViewActivity.pushUrl = ""
            val detail = Robolectric.buildActivity(MyQuestionActivity::class.java, push(MyQuestionActivity::class.java, question)).setup()
            val list = detail.get().findViewById<RecyclerView>(R.id.myDetailRecyclerView)
            waitFor { texts(list).firstOrNull() == "孕早期可以喝咖啡吗" }
            // A new intent on the already open activity reloads the list for the new id.
            detail.newIntent(push(MyQuestionActivity::class.java, """{"go_type":"11","data_id":"4"}"""))
            waitFor { texts(list).firstOrNull() == "宝宝出疹子" }
            // forward starts an intent; feeding it back through newIntent shows that forwarding to
            // the open screen reloads it as well.
            MyQuestionActivity.forward(detail.get(), "5")
            detail.newIntent(shadowOf(detail.get()).nextStartedActivity)
            waitFor { texts(list).firstOrNull() == "头疼" }

            val web = Robolectric.buildActivity(WebViewActivity::class.java, push(WebViewActivity::class.java, page)).setup()
            val view = web.get().findViewById<WebView>(R.id.webView)
            // The loaded URL is the pushed one passed through appendParamsToUrl, both on create
            // and after newIntent.
            assertEquals(WebViewActivity.appendParamsToUrl("https://h5.example/news/1"), shadowOf(view).lastLoadedUrl)
            web.newIntent(push(WebViewActivity::class.java, """{"go_type":"21","h5_url":"https://h5.example/news/2"}"""))
            assertEquals(WebViewActivity.appendParamsToUrl("https://h5.example/news/2"), shadowOf(view).lastLoadedUrl)
            WebViewActivity.forward(web.get(), "https://h5.example/b")
            val other = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(web.get()).nextStartedActivity).setup().get()
            assertEquals(WebViewActivity.appendParamsToUrl("https://h5.example/b"), shadowOf(other.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        } finally {
            MyQuestionActivity.pushQuestionId = ""
            WebViewActivity.pushUrl = ""
        }
    }

    // the Huawei push service is registered for its action and each callback logs.
    @Test
    fun huaweiServiceRegisteredAndLogs() {
        // Resolving this action within the app's own package shows the manifest registers
        // HwOriginalService for it.
        val info = app.packageManager.resolveService(Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(HwOriginalService::class.java.name, info!!.serviceInfo.name)
        val service = Robolectric.buildService(HwOriginalService::class.java).create().get()
        ShadowLog.clear()
        service.onNewToken("hw-token-1")
        service.onMessageReceived(RemoteMessage(Bundle()))
        service.onMessageSent("m1")
        service.onSendError("m1", Exception())
        service.onDeletedMessages()
        // Only substrings are checked, so each callback's log just has to contain its name
        // followed by a colon.
        val logged = ShadowLog.getLogs().joinToString("\n") { it.msg }
        for (line in listOf("onNewToken:hw-token-1", "onMessageReceived:", "onMessageSent:", "onSendError:", "onDeletedMessages:"))
            assertTrue(line, line in logged)
    }
}
