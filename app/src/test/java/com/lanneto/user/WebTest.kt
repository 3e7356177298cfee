/*
 * Robolectric tests of WebViewActivity: the url it loads, the JavaScript bridge it registers under
 * the name android, its back button, its file chooser and its url helper. open builds a plain
 * Activity and lets WebViewActivity.forward start the page from it. It then builds WebViewActivity
 * from the very intent that was started, so the extras are the ones forward sets. bridge fetches
 * the registered object from the shadow WebView, and the tests call jsToOc on it as a page script
 * would. The token is read and written through SPUtils under TOKEN_KEY.
 */
package com.lanneto.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.ui.act.FreeConsultingActivity
import com.lanneto.user.ui.act.LoginActivity
import com.lanneto.user.ui.act.MyQuestionActivity
import com.lanneto.user.ui.act.RegisterActivity
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.TOKEN_KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class WebTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Expected webAttr query parameter; an empty token gives "token":"".
     */
    private fun attr(token: String) = """webAttr={"token":"$token","device":"android"}"""

    private fun open(url: String): WebViewActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.forward(host, url)
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun bridge(act: WebViewActivity) =
        shadowOf(act.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android") as WebViewActivity.JsInteration

    // the page loads with webAttr, the JS bridge opens a question and saves a token, back walks history then closes.
    @Test
    fun webPageLoadsWithAttrsBridgesAndGoesBack() {
        SPUtils.getInstance().put(TOKEN_KEY, "tok1")
        val act = open("https://h5.example/a")
        val web = act.findViewById<WebView>(R.id.webView)
        // The stored token tok1 is appended after a ? because the url had no query.
        assertEquals("https://h5.example/a?" + attr("tok1"), shadowOf(web).lastLoadedUrl)
        // The bridge stores the page's token tok2 and opens the question with id 3.
        bridge(act).jsToOc("""{"pageType":"askDetails","askId":"3","token":"tok2"}""")
        val next = shadowOf(act).nextStartedActivity
        assertEquals(MyQuestionActivity::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("questionIdKey"))
        assertEquals("tok2", SPUtils.getInstance().getString(TOKEN_KEY))
        // Two history entries, the loaded page and then b. The first back click returns to the
        // loaded url, which still carries tok1; the second, with no history left, finishes the
        // activity.
        shadowOf(web).pushEntryToHistory(web.url)
        shadowOf(web).pushEntryToHistory("https://h5.example/b")
        act.findViewById<android.view.View>(R.id.leftImage).performClick()
        assertEquals("https://h5.example/a?" + attr("tok1"), web.url)
        assertFalse(act.isFinishing)
        act.findViewById<android.view.View>(R.id.leftImage).performClick()
        assertTrue(act.isFinishing)
    }

    // the file chooser answers null until storage is granted, then hands over the picked file.
    @Test
    fun fileChooserNeedsPermissionThenReturnsPickedFile() {
        val act = open("https://h5.example/upload")
        val web = act.findViewById<WebView>(R.id.webView)
        val got = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { got.add(it) }
        // Without storage permission the chooser answers null at once, so the page's callback is
        // not left waiting. It also shows an AlertDialog whose negative button asks for the
        // permission.
        shadowOf(web).webChromeClient.onShowFileChooser(web, callback, null)
        assertEquals(listOf<Array<Uri>?>(null), got)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { shadowOf(act).lastRequestedPermission != null }
        val req = shadowOf(act).lastRequestedPermission
        shadowOf(app).grantPermissions(*req.requestedPermissions)
        // Granting in the shadow and delivering the result by hand takes the place of the user
        // allowing the system prompt.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // With permission granted, the same call starts a picker for result instead of answering
        // null.
        shadowOf(web).webChromeClient.onShowFileChooser(web, callback, null)
        val file = File(app.cacheDir, "page.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Feeds RESULT_OK with the file's uri back to that picker request; the bytes are written
        // only so the file exists.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(listOf(Uri.fromFile(file)), got.last()!!.toList())
    }

    // appendParamsToUrl: ? or & joining, and the stored token or "".
    @Test
    fun appendParamsToUrlJoinsAndCarriesToken() {
        // No token is stored yet, so the attr carries an empty one.
        assertEquals("https://h5.example/a?" + attr(""), WebViewActivity.appendParamsToUrl("https://h5.example/a"))
        SPUtils.getInstance().put(TOKEN_KEY, "tok3")
        // A url that already has a query gets & before webAttr instead of ?.
        assertEquals("https://h5.example/a?x=1&" + attr("tok3"), WebViewActivity.appendParamsToUrl("https://h5.example/a?x=1"))
    }

    // jsToOc: each pageType opens its screen; escaped JSON is unwrapped; "undefined" and unknown types open nothing.
    @Test
    fun jsToOcRoutesPageTypes() {
        val act = open("https://h5.example/a")
        val js = bridge(act)
        val routes = mapOf("login" to LoginActivity::class.java, "register" to RegisterActivity::class.java,
            "user" to MainActivity::class.java, "askList" to FreeConsultingActivity::class.java)
        for ((type, cls) in routes) {
            js.jsToOc("""{"pageType":"$type"}""")
            val next = shadowOf(act).nextStartedActivity
            // The pageType is the assert message, so a failure names the route.
            assertEquals(type, cls.name, next.component!!.className)
            // The user route opens MainActivity on page index 2.
            if (type == "user") assertEquals(2, next.getIntExtra("pageIndexKey", 0))
        }
        // A JSON string holding escaped JSON is unwrapped once and then routed like the plain
        // form.
        js.jsToOc("\"{\\\"pageType\\\":\\\"login\\\"}\"")
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Neither the literal undefined nor an unknown pageType starts anything, and no token is
        // stored.
        js.jsToOc("undefined")
        js.jsToOc("""{"pageType":"chatList"}""")
        assertNull(shadowOf(act).nextStartedActivity)
        assertEquals("", SPUtils.getInstance().getString(TOKEN_KEY))
        // a link followed to another site: its page gets no bridge
        val web = act.findViewById<WebView>(R.id.webView)
        // Once a page from another host starts, the same bridge ignores calls: no screen opens and
        // the token it is given is not stored.
        shadowOf(web).webViewClient.onPageStarted(web, "https://other.example/p", null)
        js.jsToOc("""{"pageType":"login","token":"tok9"}""")
        assertNull(shadowOf(act).nextStartedActivity)
        assertEquals("", SPUtils.getInstance().getString(TOKEN_KEY))
    }
}
