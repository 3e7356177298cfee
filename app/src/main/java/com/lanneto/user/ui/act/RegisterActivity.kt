/*
 * Registers a new account from a mobile number, an SMS code and a password. The send-code button
 * checks the number, and `waitCountDown` blocks repeat taps. It then asks `RequestManager` for a
 * registration code. On success a 60-second `CountDownTimer` relabels the button until `onFinish`
 * clears the flag. The commit button runs `register()`, which checks the fields in order and
 * submits them with the JPush registration ID. A successful reply has its access token saved
 * before the app moves on to `MainActivity`.
 */
package com.lanneto.user.ui.act

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.MainActivity
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.LoginBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.utils.checkMobile
import com.lanneto.user.utils.finishAllActivity
import com.lanneto.user.utils.initUserAgree

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : TopBarBaseActivity() {

    companion object {
        fun forward(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    // True from a successful SMS request until the timer's `onFinish`; while true, taps on
    // `doSendSms` return before any request. A failed request never sets it, so the button can be
    // tapped again at once.
    private var waitCountDown = false

    // Kept so `onDestroy` can cancel the running timer; each call to `startCountDownTime` replaces
    // it.
    private var mCountDownTimer: CountDownTimer? = null

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = resources.getText(R.string.register)
    }

    override fun initContent() {
        initUserAgree(this, agreeText)
        // The checks run in order: a bad mobile number shows a toast, then an active countdown
        // silently ignores the tap. The loading indicator stays up until one of the two callbacks
        // dismisses it.
        doSendSms.setOnClickListener {
            val mobile = topEditText.text.toString()
            if (!checkMobile(mobile)) {
                ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
                return@setOnClickListener
            }
            if (waitCountDown) {
                return@setOnClickListener
            }
            showLoading()
            RequestManager.getSms(mobile, RequestManager.SmsScene.REG, object : RequestManager.RequestManagerSuccessCallback<SmsBean>() {
                override fun requestSuccess(t: SmsBean) {
                    super.requestSuccess(t)
                    dismissLoading()
                    // The flag is set before the timer starts, so taps during the countdown are
                    // already blocked.
                    waitCountDown = true
                    startCountDownTime()
                }

                override fun requestFailure(errorMsg: String) {
                    super.requestFailure(errorMsg)
                    dismissLoading()
                }
            })
        }
        commitButton.setOnClickListener {
            register()
        }
        goLogin.setOnClickListener {
            finish()
        }
    }

    // Stops at the first failed check: mobile, then SMS code, then password length, then the
    // agreement checkbox. Only one toast is shown per tap.
    private fun register() {
        val mobile = topEditText.text.toString()
        val smsCode = bottomEditText.text.toString()
        val password = thirdEditText.text.toString()
        if (!checkMobile(mobile)) {
            ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
            return
        }
        if (smsCode.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        // Accepted lengths are 6 to 12 inclusive, e.g. 5 characters are rejected and 12 accepted.
        if (password.isEmpty() || password.length < 6 || password.length > 12) {
            ToastUtils.showShort("请输入 6 - 12 位新密码")
            return
        }
        if (!selectImage.isChecked) {
            ToastUtils.showShort("请阅读并同意《用户协议》和《隐私政策》")
            return
        }
        showLoading()
        // The JPush registration ID is passed first, ahead of the mobile number, code and password
        // typed on this screen.
        RequestManager.register(JPushInterface.getRegistrationID(this),
                mobile, smsCode, password, object : RequestManager.RequestManagerSuccessCallback<LoginBean>() {
            override fun requestSuccess(t: LoginBean) {
                super.requestSuccess(t)
                dismissLoading()
                // The token is saved before the activities are closed and `MainActivity` is
                // started, so it is stored by the time that screen opens.
                SPUtils.getInstance().put(TOKEN_KEY, t.data.access_token)
                finishAllActivity()
                MainActivity.forward(this@RegisterActivity)
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
            }
        })
    }

    fun startCountDownTime() {
        // Counts 60000 ms in 1000 ms steps. `onTick` shows whole seconds by integer division, e.g.
        // 59999 / 1000 gives "59 s ". `onFinish` restores the label and clears `waitCountDown` so
        // a new code can be requested.
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                waitCountDown = false
                doSendSms.text = resources.getString(R.string.do_send_sms)
            }

            override fun onTick(millisUntilFinished: Long) {
                doSendSms.text = "${millisUntilFinished / 1000} s "
            }
        }
        mCountDownTimer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on while the screen is hidden, so the button is ready again when the user returns.
        mCountDownTimer?.cancel()
    }

    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_register
    }
}
