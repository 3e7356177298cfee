/*
 * Resets a forgotten password. The user types a mobile number, requests an SMS code under the
 * FORGET_PASS scene, then submits the number, the code and a new password entered twice. A
 * successful send sets waitCountDown and starts a 60-second CountDownTimer; until it finishes,
 * further taps on doSendSms are ignored. forgetPassword validates the inputs and calls
 * RequestManager.forgetPassword only when the two password fields match. On success it shows the
 * server's message and closes the screen.
 */
package com.lanneto.user.ui.act

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.RequestManager.RequestManagerSuccessCallback
import com.lanneto.user.net.RequestManager.SmsScene
import com.lanneto.user.net.bean.ForgetPasswordBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.utils.checkMobile

class ForgetPasswordActivity : TopBarBaseActivity() {

    private var mCountDownTimer: CountDownTimer? = null

    /**
     * 是否在等待倒计时
     */
    var waitCountDown = false

    companion object {
        fun forward(context: Context) {
            context.startActivity(Intent(context, ForgetPasswordActivity::class.java))
        }
    }

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "忘记密码"
    }

    override fun initContent() {
        findViewById<TextView>(R.id.doSendSms).setOnClickListener {
            val mobile = findViewById<EditText>(R.id.topEditText).text.toString()

            if (!checkMobile(mobile)) {
                ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
                return@setOnClickListener
            }

            // The format check comes first, so an invalid number always gets a toast, even during
            // a countdown.
            if (waitCountDown) return@setOnClickListener

            showLoading()

            RequestManager.getSms(mobile,
                SmsScene.FORGET_PASS,
                object : RequestManagerSuccessCallback<SmsBean>() {
                    override fun requestSuccess(t: SmsBean) {
                        super.requestSuccess(t)
                        dismissLoading()
                        // The countdown starts only after the server accepts the request. On
                        // failure the button stays usable at once.
                        waitCountDown = true
                        startCountDownTime()
                    }

                    override fun requestFailure(errorMsg: String) {
                        super.requestFailure(errorMsg)
                        dismissLoading()
                    }
                })
        }

        findViewById<TextView>(R.id.commitButton).setOnClickListener {
            forgetPassword()
        }

    }

    /**
     * The mobile number is read and checked again because it may have been edited after the code
     * was sent. Each check shows a toast and returns on the first failure.
     */
    private fun forgetPassword() {
        val mobile = findViewById<EditText>(R.id.topEditText).text.toString()
        val smsCode = findViewById<EditText>(R.id.bottomEditText).text.toString()
        val newPassword = findViewById<EditText>(R.id.thirdEditText).text.toString()
        val newPassword2 = findViewById<EditText>(R.id.fourEditText).text.toString()

        if (!checkMobile(mobile)) {
            ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
            return
        }

        if (smsCode.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return
        }

        // The allowed length is 6 to 12 characters inclusive: "abc12" (5) is rejected and a
        // 12-character password is accepted.
        if (newPassword.isEmpty() || newPassword.length < 6 || newPassword.length > 12) {
            ToastUtils.showShort("请输入 6 - 12 位新密码")
            return
        }

        // Uses exact string equality, and only after the other checks pass. For example, "abc123"
        // and "abc124" reach the mismatch toast.
        if (newPassword2 == newPassword) {
            showLoading()
            RequestManager.forgetPassword(mobile,
                smsCode,
                newPassword,
                object : RequestManagerSuccessCallback<ForgetPasswordBean>() {
                    override fun requestSuccess(t: ForgetPasswordBean) {
                        super.requestSuccess(t)
                        dismissLoading()
                        // Shows the message text returned by the server rather than a fixed
                        // string.
                        ToastUtils.showShort(t.msg)
                        finish()
                    }

                    override fun requestFailure(errorMsg: String) {
                        super.requestFailure(errorMsg)
                        dismissLoading()
                    }
                })
        } else {
            ToastUtils.showShort("两次密码输入不一致")
        }
    }

    fun startCountDownTime() {
        // Same 60-second timer as the send flow: whole seconds come from integer division, so 15
        // 300 ms left shows "15 s ".
        mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(time: Long) {
                findViewById<TextView>(R.id.doSendSms).text = "${time / 1_000} s "
            }

            override fun onFinish() {
                waitCountDown = false
                findViewById<TextView>(R.id.doSendSms).text =
                    resources.getString(R.string.do_send_sms)
            }
        }
        mCountDownTimer?.start()
    }

    /**
     * Cancelling stops ticks from touching the views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
    }

    override fun getTopBarBottomContentLayout(): Int = R.layout.activity_forget_password
}
