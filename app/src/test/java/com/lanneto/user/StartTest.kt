/*
 * Robolectric tests of the splash screen's version check and of the privacy consent dialog that
 * MainActivity shows. The splash cases change three things: the shared backend's versions, the
 * dev.api.url property and the RequestManager url switch. A finally block puts all three back, so
 * later tests meet an up-to-date app on the working server. splashDialog builds one splash per
 * case and returns the dialog it raised. consent, dialogTexts and click always work on the newest
 * consent dialog that is still showing. Each consent test first removes the saved agreeYinSi flag
 * so the dialog appears again.
 */
package com.lanneto.user

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.USER_XIE_YI
import com.lanneto.user.utils.YIN_SI_POLICY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

class StartTest : AppTest() {
    private val apkUrl = "https://h5.example/download/lanneto-user.apk"

    private fun splashDialog(): Pair<SplashActivity, Dialog> {
        // Taken before the splash is built so the wait below can tell a newly raised dialog from
        // one left over by an earlier case, which would otherwise end the wait at once.
        val before = ShadowDialog.getLatestDialog()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Ending on isFinishing as well keeps the wait short when the splash moves straight on
        // without showing a dialog.
        waitFor { ShadowDialog.getLatestDialog() !== before || splash.isFinishing }
        return splash to ShadowDialog.getLatestDialog()
    }

    // up to date → MainActivity, splash finished
    @Test
    fun splashOpensMainWhenUpToDate() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    // check failure → main; appUpdate 1 (cancel/close → main, OK → browser chooser, no url → toast, buttons padded to the picture in px); 3 (forced: no cancel, no close)
    @Test
    @Config(qualifiers = "w700dp-h400dp-xxhdpi")
    fun versionCheckBranches() {
        try {
            // The port is free when asked for and is closed again at once, so nothing listens
            // there and the version check cannot reach a server; the splash must still go on to
            // MainActivity.
            System.setProperty("dev.api.url", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
            RequestManager.switchUrl(true)
            val down = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor { down.isFinishing }
            assertEquals(MainActivity::class.java.name, shadowOf(down).nextStartedActivity.component?.className)
            RequestManager.switchUrl(false)

            // By the server's compare, an app at or above v0.9.0 but below v1.1.0 gets appUpdate
            // 1. The defaults restored in finally (current v1.0.0) count as up to date in the
            // first test, and lowest v1.0.1 forces an update further down. So the app's version is
            // from v1.0.0 up to, but not including, v1.0.1.
            server.setVersions("v1.1.0", "v0.9.0", apkUrl)
            // Each button gets its own splash, since a click closes the dialog and finishes the
            // splash.
            for (button in listOf(R.id.dialogCancel, R.id.dialogClose)) {
                val (splash, dialog) = splashDialog()
                dialog.findViewById<View>(button).performClick()
                assertTrue(!dialog.isShowing && splash.isFinishing)
                assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
            }
            val (splash, dialog) = splashDialog()
            // Registers a browser for the apk url's VIEW intent so it resolves in the shadow
            // package manager; the OK click is expected to wrap that intent in a chooser.
            shadowOf(splash.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "Browser" } })
            dialog.findViewById<View>(R.id.dialogOk).performClick()
            val chooser = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_VIEW to apkUrl, view.action to view.dataString)
            // For appUpdate 1 the OK click leaves the dialog open and the splash running.
            assertTrue(dialog.isShowing && !splash.isFinishing)

            // Running the queued main-looper work lets layout set the picture's width and the
            // button row's padding before they are read.
            shadowOf(splash.mainLooper).idle()
            // For example, w700dp at xxhdpi (density 3) is 2100 px wide, and a 1500 px picture
            // would leave 300 px on each side; the button row must use that gap as its left and
            // right padding.
            val gap = (ScreenUtils.getScreenWidth() - dialog.findViewById<View>(R.id.backgroundImage).width) / 2
            assertEquals(listOf(gap, gap), dialog.findViewById<View>(R.id.buttonLL).run { listOf(paddingLeft, paddingRight) })
            // A positive gap shows the picture is narrower than the screen, so the equal paddings
            // are not just zero on both sides.
            assertTrue(gap > 0)

            server.setVersions("v1.1.0", "v0.9.0", "")
            val (noUrlSplash, noUrl) = splashDialog()
            noUrl.findViewById<View>(R.id.dialogOk).performClick()
            // Idling first lets the toast posted by the click appear before it is read.
            shadowOf(noUrlSplash.mainLooper).idle()
            assertEquals("下载地址有误,请到应用市场更新", toast())
            assertTrue(noUrl.isShowing && shadowOf(noUrlSplash).nextStartedActivity == null)

            // The lowest supported version now sits above the app's, so the answer is appUpdate 3
            // and only OK is left.
            server.setVersions("v1.1.0", "v1.0.1", apkUrl)
            val forced = splashDialog().second
            assertEquals(View.GONE, forced.findViewById<View>(R.id.dialogCancel).visibility)
            assertEquals(View.GONE, forced.findViewById<View>(R.id.dialogClose).visibility)
            assertEquals(View.VISIBLE, forced.findViewById<View>(R.id.dialogOk).visibility)
        } finally {
            // Puts back the versions and the working server url that the other tests rely on, even
            // when an assert above has failed.
            server.setVersions("v1.0.0", "v0.9.0", apkUrl)
            System.setProperty("dev.api.url", server.url())
            RequestManager.switchUrl(false)
        }
    }

    /**
     * The newest MaterialDialog that is still showing, or null once every one is dismissed.
     */
    private fun consent() = ShadowDialog.getShownDialogs().lastOrNull { it is MaterialDialog && it.isShowing }

    /**
     * Texts of the consent dialog's views, empty when none is showing; the asserts take the last
     * two as the button labels.
     */
    private fun dialogTexts() = consent()?.let { texts(it.window!!.decorView) }.orEmpty()

    private fun click(id: Int) = consent()!!.findViewById<View>(id).performClick()

    // consent shows until agreed; agree saves agreeYinSi and runs initThird (JPush started)
    @Test
    fun consentAgreeStartsSdks() {
        SPUtils.getInstance().remove("agreeYinSi")
        val app = RuntimeEnvironment.getApplication()
        // The registration id kept in JPushInterface outlives earlier tests. Clearing its
        // preferences makes init create a fresh id, so a non-empty id that differs from before
        // shows init ran after this agreement.
        app.getSharedPreferences("jpush", 0).edit().clear().commit()
        val before = JPushInterface.getRegistrationID(app)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("不同意", "同意"), dialogTexts().takeLast(2))
        click(R.id.dialogOk)
        assertTrue(dialogTexts().isEmpty() && SPUtils.getInstance().getBoolean("agreeYinSi"))
        assertTrue(JPushInterface.getRegistrationID(app).let { it.isNotEmpty() && it != before })
        // A second launch with agreeYinSi saved shows no consent dialog.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(dialogTexts().isEmpty())
    }

    // links open the agreement pages; decline → second dialog: 查看协议 reopens consent, 退出应用 finishes
    @Test
    fun consentLinksAndDecline() {
        SPUtils.getInstance().remove("agreeYinSi")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = consent()!!.findViewById<TextView>(R.id.dialogContent)
        val text = content.text as Spanned
        // Sorted by start position so the spans line up with the two titles and urls in text
        // order.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《用户协议》", "《隐私政策》"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // The span clicks use these agreement urls, so the test waits until both are filled in.
        waitFor { USER_XIE_YI.isNotEmpty() && YIN_SI_POLICY.isNotEmpty() }
        for ((span, url) in spans.zip(listOf("https://h5.example/agreement", "https://h5.example/privacy"))) {
            span.onClick(content)
            val next = shadowOf(main).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, next.component?.className)
            // Only the start is compared, leaving room for parameters added after the url.
            assertTrue(next.getStringExtra("urlKey")!!.startsWith(url))
        }
        // Declining opens a second dialog whose OK, 查看协议, brings the consent back. Declining twice
        // more exits through 退出应用 with no consent saved.
        click(R.id.dialogCancel)
        assertEquals(listOf("退出应用", "查看协议"), dialogTexts().takeLast(2))
        click(R.id.dialogOk)
        assertEquals(listOf("不同意", "同意"), dialogTexts().takeLast(2))
        click(R.id.dialogCancel)
        click(R.id.dialogCancel)
        assertTrue(main.isFinishing && dialogTexts().isEmpty() && !SPUtils.getInstance().getBoolean("agreeYinSi"))
    }
}
