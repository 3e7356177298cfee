/*
 * Exercises LoginActivity and RequestManager's login path against the shared server: sending an
 * SMS code, the resend countdown, the agreement box, the order of form checks and the stored
 * token. Each test proves which account logged in by reading the token from SPUtils under
 * TOKEN_KEY and mapping it to a mobile number with server.mobileOfToken. Some tests call
 * RequestManager directly, with callbacks that only set a local variable the test then waits on.
 * That way they check the request body and failure messages without going through the UI.
 */
package com.lanneto.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.LoginBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.ui.act.LoginActivity
import com.lanneto.user.ui.fragment.MineFragment
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.utils.checkMobile
import com.lanneto.user.view.CheckImageView
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.time.Duration

class LoginTest : AppTest() {
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Reads the token that a successful login stores.
     */
    private fun token() = SPUtils.getInstance().getString(TOKEN_KEY)

    @Test // login ad, SMS code with a 60 s countdown, agreement, token stored
    fun smsLogin() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = screen.get()
        val ad = login.findViewById<View>(R.id.adImageView)
        // The ad image gets its click listener some time after launch, so the click waits for it.
        waitFor { ad.hasOnClickListeners() }
        ad.performClick()
        assertTrue(shadowOf(login).nextStartedActivity.getStringExtra("urlKey")!!.startsWith("https://h5.example/adv/new-user?webAttr="))
        login.findViewById<EditText>(R.id.topEditText).setText("13800000001")
        val send = login.findViewById<TextView>(R.id.doSendSms)
        send.performClick()
        // While it runs, the label ends in " s "; the first reading is 60 or 59, depending on
        // whether a tick has already passed.
        waitFor { send.text.endsWith(" s ") }
        assertTrue(send.text.toString(), send.text.startsWith("60 ") || send.text.startsWith("59 "))
        // Stopping and restarting the activity around 59 s of idle time shows the countdown does
        // not follow the visible lifecycle: after 59 s it still shows seconds, and two more
        // seconds (61 in all) bring back the original label.
        screen.pause().stop() // the user leaves to read the SMS; the countdown runs on
        shadowOf(login.mainLooper).idleFor(Duration.ofSeconds(59))
        screen.restart().start().resume()
        assertTrue(send.text.toString(), send.text.endsWith(" s "))
        shadowOf(login.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals("获取验证码", send.text.toString())
        // Uses the code the server recorded for this number in the "login" scene.
        login.findViewById<EditText>(R.id.bottomEditText).setText(server.lastSmsCode("13800000001", "login"))
        // Without a checked agreement box the commit only shows a toast, as loginFormChecks shows.
        login.findViewById<View>(R.id.selectImage).performClick()
        login.findViewById<View>(R.id.commitButton).performClick()
        waitFor { login.isFinishing }
        assertEquals("13800000001", server.mobileOfToken(token()))

        // a number not yet registered logs in by SMS, as the tab's tip says, and the mine tab shows it
        val newcomer = open()
        newcomer.findViewById<EditText>(R.id.topEditText).setText("13800000099")
        newcomer.findViewById<View>(R.id.doSendSms).performClick()
        // Waits for the server to record the code, since the send finishes asynchronously.
        waitFor { server.lastSmsCode("13800000099", "login") != null }
        newcomer.findViewById<EditText>(R.id.bottomEditText).setText(server.lastSmsCode("13800000099", "login"))
        newcomer.findViewById<View>(R.id.selectImage).performClick()
        newcomer.findViewById<View>(R.id.commitButton).performClick()
        waitFor { newcomer.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mineLinear).performClick()
        // Passes once a MineFragment has a view whose texts include the new number.
        waitFor { main.supportFragmentManager.fragments.any { it is MineFragment && it.view?.let { v -> "13800000099" in texts(v) } == true } }
    }

    @Test // login form: mobile, then code or password, then agreement; password mode then logs in
    fun loginFormChecks() {
        val login = open()
        // Two showLoading calls and one dismissLoading leave no dialog showing.
        login.showLoading() // two overlapping requests: the first to end closes the one loading dialog
        login.showLoading()
        login.dismissLoading()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // Resets toasts first so toast() returns only this submit's message; idling the main
        // looper runs the work the click posted.
        fun submit(mobile: String, secret: String): String? {
            ShadowToast.reset()
            login.findViewById<EditText>(R.id.topEditText).setText(mobile)
            login.findViewById<EditText>(R.id.bottomEditText).setText(secret)
            login.findViewById<View>(R.id.commitButton).performClick()
            shadowOf(login.mainLooper).idle()
            return toast()
        }
        // The checks run in order: a 10-digit number fails the mobile check before the empty code
        // is looked at, a valid number with no code fails next, and with both filled the unchecked
        // agreement is reported.
        assertEquals("请输入正确的手机号", submit("1380000000", ""))
        assertEquals("请输入验证码", submit("13800000001", ""))
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", submit("13800000001", "123456"))
        // userLoginText switches to password mode, where an empty secret is reported as a missing
        // password.
        login.findViewById<View>(R.id.userLoginText).performClick()
        assertEquals("请输入密码", submit("13800000001", ""))
        login.findViewById<View>(R.id.selectImage).performClick()
        submit("13800000001", "abc123")
        waitFor { login.isFinishing }
        assertEquals("13800000001", server.mobileOfToken(token()))
    }

    @Test // agreement box: each click flips the state and its image
    fun agreementBox() {
        val box = open().findViewById<CheckImageView>(R.id.selectImage)
        val states = (0..2).map { box.performClick(); box.isChecked to shadowOf(box.drawable).createdFromResId }
        assertEquals(listOf(true to R.mipmap.ic_select, false to R.mipmap.ic_noselect, true to R.mipmap.ic_select), states)
    }

    @Test // login body: login_type 1 sends the password, 2 the SMS code; a refusal passes on the stand-in's msg
    fun loginType() {
        // Returns "ok " plus the mobile that the returned token maps to, or the failure message
        // unchanged.
        fun login(sms: String?, password: String?): String {
            var result: String? = null
            RequestManager.login("", "13800000002", sms, password, object : RequestManager.RequestManagerCallback<LoginBean> {
                override fun requestSuccess(t: LoginBean) { result = "ok " + server.mobileOfToken(t.data.access_token) }
                override fun requestFailure(errorMsg: String) { result = errorMsg }
            })
            waitFor { result != null }
            return result!!
        }
        // With only a password, success depends on the password; with only a code, a made-up code
        // is refused until a real one has been sent.
        assertEquals("密码错误", login(null, "wrong1"))
        assertEquals("ok 13800000002", login(null, "pass456"))
        assertEquals("验证码错误或已失效", login("x", null))
        var sent = false
        // Only requestSuccess is overridden, so requestFailure must have a default body in
        // RequestManagerCallback.
        RequestManager.getSms("13800000002", RequestManager.SmsScene.LOGIN, object : RequestManager.RequestManagerCallback<SmsBean> {
            override fun requestSuccess(t: SmsBean) { sent = true }
        })
        waitFor { sent }
        assertEquals("ok 13800000002", login(server.lastSmsCode("13800000002", "login"), null))
    }

    @Test // responseFailure: true unless HTTP 200 with a body whose code is 200
    fun responseFailure() {
        fun bean(code: Int) = LoginBean().also { it.code = code }
        // Only HTTP 200 with a non-null body whose code is 200 counts as success; a 401 in the
        // body, HTTP 201, a null body and HTTP 500 all count as failure.
        assertFalse(RequestManager.responseFailure(Response.success(bean(200))))
        assertTrue(RequestManager.responseFailure(Response.success(bean(401))))
        assertTrue(RequestManager.responseFailure(Response.success(201, bean(200))))
        assertTrue(RequestManager.responseFailure(Response.success<LoginBean>(null)))
        assertTrue(RequestManager.responseFailure(Response.error<LoginBean>(500, ResponseBody.create(null, "{}"))))
    }

    @Test // checkMobile: exactly 11 characters
    fun checkMobileLength() {
        // Only the 11-character string passes; empty, 10 and 12 characters fail.
        assertEquals(listOf(false, false, true, false), listOf("", "1380000000", "13800000001", "138000000012").map { checkMobile(it) })
    }
}
