/*
 * Drives the account screens end to end under Robolectric against AppTest's BackendServer:
 * register, forgot password, change phone, set password and settings. Helpers fill up to four form
 * fields by position, tap views, request an SMS code and read it back from the server, and collect
 * the toast that each invalid form shows. Each flow checks the UI outcome, such as a finished
 * screen, a toast or a started activity, and the server's state, such as the token's owner or the
 * accepted password.
 */
package com.lanneto.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.ui.act.ChangePhoneActivity
import com.lanneto.user.ui.act.ForgetPasswordActivity
import com.lanneto.user.ui.act.LoginActivity
import com.lanneto.user.ui.act.RegisterActivity
import com.lanneto.user.ui.act.SettingActivity
import com.lanneto.user.ui.act.UpdatePasswordActivity
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.COMPANY_TEL
import com.lanneto.user.utils.PHONE_NUMBER
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.utils.userPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class AccountTest : AppTest() {
    private val mainActivity = MainActivity::class.java.name

    private fun token() = SPUtils.getInstance().getString(TOKEN_KEY)

    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(c, intent).setup().get()

    /**
     * Values are paired with the four edit texts in order, and zip stops at the shorter list. One
     * value fills only topEditText and leaves the others as they are.
     */
    private fun type(a: Activity, vararg values: String) =
        listOf(R.id.topEditText, R.id.bottomEditText, R.id.thirdEditText, R.id.fourEditText).zip(values)
            .forEach { (id, v) -> a.findViewById<EditText>(id).setText(v) }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * The countdown label ending in " s " is taken as the sign that the request was answered. The
     * code returned is the one the server recorded for this number and scene.
     */
    private fun sendCode(a: Activity, mobile: String, scene: String): String {
        click(a, R.id.doSendSms)
        waitFor { a.findViewById<TextView>(R.id.doSendSms).text.endsWith(" s ") }
        return server.lastSmsCode(mobile, scene)
    }

    /**
     * For each form the toast record is reset, the form is filled and submitted, and pending
     * main-looper work is run. Each element is therefore the toast from that one submission, or
     * null if none showed.
     */
    private fun formMessages(a: Activity, vararg forms: List<String>) = forms.map {
        ShadowToast.reset()
        type(a, *it.toTypedArray())
        click(a, R.id.commitButton)
        shadowOf(a.mainLooper).idle()
        toast()
    }

    private fun loadHome() {
        open(MainActivity::class.java)
        waitFor { userPage != null && COMPANY_TEL.isNotEmpty() }
    }

    @Test // register from login: token stored, all activities finished, MainActivity started, password logs in
    fun register() {
        val mobile = "13900007209"
        val login = open(LoginActivity::class.java)
        click(login, R.id.userLoginText)
        click(login, R.id.regTextView)
        // The register screen is built from the intent LoginActivity really started, which checks
        // that the two taps lead there.
        val screen = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        val reg = screen.get()
        type(reg, mobile)
        val code = sendCode(reg, mobile, "reg")
        screen.pause().stop() // the user leaves to read the SMS; the countdown runs on and frees the button
        // Advancing the main looper 61 s runs the countdown's pending ticks while the screen is
        // stopped.
        shadowOf(reg.mainLooper).idleFor(Duration.ofSeconds(61))
        screen.restart().start().resume()
        assertEquals("获取验证码", reg.findViewById<TextView>(R.id.doSendSms).text.toString())
        type(reg, mobile, code, "regpw123")
        click(reg, R.id.selectImage)
        click(reg, R.id.commitButton)
        waitFor { reg.isFinishing }
        // The register success must finish every open activity, including the login screen, and
        // not only itself.
        assertTrue(UserApplication.context.activitys.containsAll(listOf(login, reg)))
        assertTrue(UserApplication.context.activitys.all { it.isFinishing })
        assertEquals(mainActivity, shadowOf(reg).nextStartedActivity.component?.className)
        assertEquals(mobile, server.mobileOfToken(token()))
        assertTrue(server.checkPassword(mobile, "regpw123"))
    }

    @Test // register form: mobile, code, 6-12 char password, then agreement
    fun registerFormChecks() {
        val m = "13900007299"
        // There is one submission per rule, in order: a bad mobile, an empty code, 5 and 13
        // character passwords, then 6 and 12 character passwords. The last two pass the length
        // check and reach the agreement rule, which shows that both ends of the 6-12 range are
        // accepted.
        assertEquals(listOf("请输入正确的手机号", "请输入验证码", "请输入 6 - 12 位新密码", "请输入 6 - 12 位新密码",
            "请阅读并同意《用户协议》和《隐私政策》", "请阅读并同意《用户协议》和《隐私政策》"),
            formMessages(open(RegisterActivity::class.java), listOf("139", "", ""), listOf(m, "", ""), listOf(m, "1", "12345"),
                listOf(m, "1", "1234567890123"), listOf(m, "1", "123456"), listOf(m, "1", "123456789012")))
    }

    @Test // forgot password with the forget_pass code: stand-in's msg shown, screen closed, new password accepted
    fun forgetPassword() {
        val mobile = "13900007210"
        registerUser(mobile, "oldpw123")
        val act = open(ForgetPasswordActivity::class.java)
        type(act, mobile)
        // The first type fills only the mobile so the send tap has a number. The second refills
        // all four fields with the received code.
        type(act, mobile, sendCode(act, mobile, "forget_pass"), "newpw123", "newpw123")
        click(act, R.id.commitButton)
        waitFor { act.isFinishing }
        assertEquals("密码已重置，请使用新密码登录", toast())
        assertTrue(server.checkPassword(mobile, "newpw123"))
    }

    @Test // forgot form: mobile, code, password length, then both passwords equal
    fun forgetFormChecks() {
        val m = "13900007299"
        assertEquals(listOf("请输入正确的手机号", "请输入验证码", "请输入 6 - 12 位新密码", "两次密码输入不一致"),
            formMessages(open(ForgetPasswordActivity::class.java), listOf("1390000729", "", "", ""), listOf(m, "", "", ""),
                listOf(m, "1", "12345", "12345"), listOf(m, "1", "123456", "1234567")))
    }

    /**
     * A taller screen lets the settings list lay out all seven rows, which the childCount wait
     * depends on.
     */
    @Config(qualifiers = "h800dp")
    @Test // settings rows open their screens and pages, version shown, quit clears the token
    fun settings() {
        loadHome()
        loginAs("13800000002", "pass456")
        val act = open(SettingActivity::class.java)
        val list = act.findViewById<RecyclerView>(R.id.settingRecyclerView)
        waitFor { list.childCount == 7 }
        // The filter drops PHONE_NUMBER when it is blank, because texts() skips blank TextViews.
        assertEquals(listOf("修改手机绑定", PHONE_NUMBER, "设置登录密码", "用户协议", "关于布谷", "联系我们", "隐私政策", "版本号", "V1.0.0")
            .filter { it.isNotBlank() }, texts(list))
        // Taps rows 0, 1 and 3 and records each started class with its urlKey cut before the
        // query. The urlKey is null for screens started without one.
        val started = listOf(0, 1, 3).map {
            list.getChildAt(it).performClick()
            shadowOf(act).nextStartedActivity.run { component?.className + " " + getStringExtra("urlKey")?.substringBefore("?") }
        }
        assertEquals(listOf("${ChangePhoneActivity::class.java.name} null", "${UpdatePasswordActivity::class.java.name} null",
            "${WebViewActivity::class.java.name} https://h5.example/about"), started)
        click(act, R.id.quitButton)
        assertTrue(act.isFinishing)
        assertEquals("", token())
    }

    @Test // old number's code gives forget_token, then the new number and its code replace it
    fun changePhone() {
        val old = "13900007212"
        val new = "13900007222"
        loadHome()
        registerUser(old, "phonepw1")
        PHONE_NUMBER = old
        val act = open(ChangePhoneActivity::class.java)
        assertEquals("验证原手机号：$old", act.findViewById<EditText>(R.id.topEditText).text.toString())
        for (id in listOf(R.id.contactKF, R.id.contactKFTips)) {
            click(act, id)
            val dial = shadowOf(act).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_DIAL, Uri.parse("tel:400-800-1234")), listOf(dial.action, dial.data))
        }
        // sendCode is evaluated before type, while the top field still holds the prefilled old
        // number. Only after that is the top field blanked and the code put in the second field.
        type(act, "", sendCode(act, old, "edit_old_mobile"))
        click(act, R.id.commitButton)
        // The commit label changing to the submit text marks the step from checking the old number
        // to entering the new one.
        waitFor { act.findViewById<TextView>(R.id.commitButton).text == "提交" }
        type(act, new)
        type(act, new, sendCode(act, new, "edit_mobile"))
        click(act, R.id.commitButton)
        waitFor { act.isFinishing }
        // Both the app's PHONE_NUMBER and the server's owner of the stored token must now be the
        // new number.
        assertEquals(new, PHONE_NUMBER)
        assertEquals(new, server.mobileOfToken(token()))
    }

    @Test // the edit_pass code sets a new password the stand-in then accepts
    fun setPassword() {
        val mobile = "13900007213"
        registerUser(mobile, "firstpw1")
        PHONE_NUMBER = mobile
        val act = open(UpdatePasswordActivity::class.java)
        type(act, mobile, sendCode(act, mobile, "edit_pass"), "secondpw2", "secondpw2")
        click(act, R.id.commitButton)
        waitFor { act.isFinishing }
        assertEquals("密码修改成功", toast())
        assertTrue(server.checkPassword(mobile, "secondpw2"))
    }

    @Test // set password form: mobile, code, password length, then both passwords equal
    fun setPasswordFormChecks() {
        val m = "13900007299"
        assertEquals(listOf("请输入正确的手机号", "请输入验证码", "请输入 6 - 12 位新密码", "请输入 6 - 12 位新密码", "两次密码输入不一致"),
            formMessages(open(UpdatePasswordActivity::class.java), listOf("", "", "", ""), listOf(m, "", "", ""),
                listOf(m, "1", "12345", "12345"), listOf(m, "1", "1234567890123", "1234567890123"), listOf(m, "1", "123456", "1234567")))
    }
}
