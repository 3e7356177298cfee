/*
 * Lets the user set a new login password with an SMS code. The phone field is prefilled from
 * PHONE_NUMBER. Tapping doSendSms requests a code for the EDIT_PASS scene, and a successful send
 * starts a 60-second countdown that locks the button through waitCountDown. commitButton runs
 * updatePassword, which checks the four fields in order, then sends the code and new password and
 * closes the screen on success. The phone field is only checked by checkMobile; it is not passed
 * to replacePassword.
 */
package com.lanneto.user.ui.act

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.RequestManager.RequestManagerSuccessCallback
import com.lanneto.user.net.bean.ForgetPasswordBean
import com.lanneto.user.utils.PHONE_NUMBER
import com.lanneto.user.utils.checkMobile
import kotlinx.android.synthetic.main.activity_update_password.*

class UpdatePasswordActivity : TopBarBaseActivity() {

    companion object{

        fun forward(context: Context){
            val intent = Intent(context, UpdatePasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mCountDownTimer: CountDownTimer? = null
    // True from a successful send until the timer's onFinish; while true, taps on doSendSms return
    // at once.
    private var waitCountDown = false

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "设置登录密码"
    }

    override fun initContent() {
        topEditText.setText(PHONE_NUMBER)

        doSendSms.setOnClickListener {
            if (waitCountDown){
                return@setOnClickListener
            }
            // Every showLoading here is matched by dismissLoading in both the success and the
            // failure callback, so the spinner never stays up.
            showLoading()
            RequestManager.userSendSmsCode(RequestManager.SmsScene.EDIT_PASS.value,
                    object : RequestManagerSuccessCallback<ForgetPasswordBean>(){
                        override fun requestSuccess(t: ForgetPasswordBean) {
                            super.requestSuccess(t)
                            dismissLoading()

                            //一分钟倒计时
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
            updatePassword()
        }
    }

    private fun updatePassword() {
        val phone = topEditText.text.toString()
        val smsCode = bottomEditText.text.toString()
        val newPassword = thirdEditText.text.toString()
        val newPassword2 = fourEditText.text.toString()

        // Checks run in field order and stop at the first failure, so only one toast is shown per
        // tap.
        if (!checkMobile(phone)) {
            ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
            return
        }
        if (smsCode.isEmpty()){
            ToastUtils.showShort("请输入验证码")
            return
        }
        // Length is accepted from 6 to 12 inclusive: 5 characters are rejected, 12 pass.
        if (newPassword.isEmpty() || newPassword.length < 6|| newPassword.length > 12){
            ToastUtils.showShort("请输入 6 - 12 位新密码")
            return
        }
        if (newPassword2 != newPassword){
            ToastUtils.showShort("两次密码输入不一致")
            return
        }

        showLoading()
        RequestManager.replacePassword(smsCode, newPassword, object : RequestManagerSuccessCallback<ForgetPasswordBean>(){
            override fun requestSuccess(t: ForgetPasswordBean) {
                super.requestSuccess(t)
                dismissLoading()
                ToastUtils.showShort(t.msg)
                finish()
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                dismissLoading()
            }
        })
    }


    internal fun startCountDownTime() {
        // Runs 60000 ms with a tick each 1000 ms; onTick gets the remaining milliseconds, so 59400
        // becomes "59 s " through integer division.
        mCountDownTimer = object : CountDownTimer(60000, 1000){
            override fun onFinish() {
                waitCountDown = false
                doSendSms.text = resources.getString(R.string.do_send_sms)
            }

            override fun onTick(time: Long) {
                doSendSms.text = (time / 1000).toString() + " s "
            }
        }


        // The timer was assigned on the line above, so the non-null assertion cannot fail here.
        mCountDownTimer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick/onFinish calls, which would otherwise write to doSendSms
        // after the screen is gone.
        mCountDownTimer?.cancel()
    }

    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_update_password

    }
}
