package com.lanneto.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.lanneto.stubs.backend.BackendServer
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.LoginBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.utils.TOKEN_KEY
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the app under Robolectric against the backend stand-in, started once on a free port.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendServer by lazy {
            BackendServer.start(0).also {
                System.setProperty("api.url", it.url())
                System.setProperty("dev.api.url", it.url())
            }
        }

        /** Runs the main looper until cond holds, while the stand-in answers on other threads. */
        fun waitFor(cond: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                if (cond()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(10)
            }
        }

        /** The visible text of a view tree, in tree order. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun texts(activity: Activity) = texts(activity.window.decorView)

        /** Every view of a tree, in tree order. */
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    }

    @Before
    fun resetApp() {
        server
        Utils.init(RuntimeEnvironment.getApplication()) // utilcode would keep the first test's app, and its screen
        SPUtils.getInstance().clear()
        SPUtils.getInstance().put("agreeYinSi", true)
    }

    /** The text of the latest toast (utilcode's ToastUtils shows it in a view of its own). */
    /** SPUtils outlives the test's app: clear it, so the next app starts as a new install. */
    @After
    fun clearPreferences() {
        SPUtils.getInstance().clear()
    }

    fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString("") }

    /** Logs in through the app's own request, as LoginActivity does, and stores the token. */
    fun loginAs(mobile: String, password: String) {
        RequestManager.login("", mobile, null, password, object : RequestManager.RequestManagerCallback<LoginBean> {
            override fun requestSuccess(t: LoginBean) {
                SPUtils.getInstance().put(TOKEN_KEY, t.data.access_token)
            }
        })
        waitFor { SPUtils.getInstance().getString(TOKEN_KEY).isNotEmpty() }
    }

    /** Registers a new number with the code the stand-in sent, through the app's requests, and stores its token. */
    fun registerUser(mobile: String, password: String) {
        RequestManager.getSms(mobile, RequestManager.SmsScene.REG, object : RequestManager.RequestManagerCallback<SmsBean> {})
        waitFor { server.lastSmsCode(mobile, "reg") != null }
        RequestManager.register("", mobile, server.lastSmsCode(mobile, "reg"), password, object : RequestManager.RequestManagerCallback<LoginBean> {
            override fun requestSuccess(t: LoginBean) = SPUtils.getInstance().put(TOKEN_KEY, t.data.access_token)
        })
        waitFor { SPUtils.getInstance().getString(TOKEN_KEY).isNotEmpty() }
    }
}
