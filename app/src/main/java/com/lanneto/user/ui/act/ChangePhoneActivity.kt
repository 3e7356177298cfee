/*
 * Runs a two-stage change of the bound mobile number. In stage one the user verifies the current
 * number: userSendSmsCode sends a code, and checkUserOldMobile exchanges that code for a
 * forget_token. showChangeUi then switches the same views into stage two, where the user types a
 * new number, requests a code for it through getSms, and submits token, code and number to
 * replaceMobile. On success the global PHONE_NUMBER is updated and the screen closes. The
 * waitCountDown flag and a 60-second CountDownTimer block resending a code while a countdown runs.
 */
package com.lanneto.user.ui.act

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.RequestManager.RequestManagerSuccessCallback
import com.lanneto.user.net.RequestManager.SmsScene
import com.lanneto.user.net.bean.CheckUserMobile
import com.lanneto.user.net.bean.ForgetPasswordBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.utils.COMPANY_TEL
import com.lanneto.user.utils.PHONE_NUMBER
import com.lanneto.user.utils.checkMobile
import com.lanneto.user.utils.goToTell

class ChangePhoneActivity : TopBarBaseActivity() {

    /**
     * Held so the running countdown can be cancelled when the stage switches and when the activity
     * is destroyed.
     */
    private var mCountDownTimer: CountDownTimer? = null

    /**
     * 是否在等待倒计时
     */
    var waitCountDown = false

    /**
     * False while the old number is being verified and set to true by showChangeUi. The doSendSms
     * listener branches on it to pick which SMS request to make.
     */
    private var changeUi = false

    /**
     * Empty until checkUserOldMobile succeeds. replaceMobile needs it, and stage two refuses to
     * submit while it is empty.
     */
    var forgetToken = ""

    companion object {
        fun forward(context: Context) {
            context.startActivity(Intent(context, ChangePhoneActivity::class.java))
        }
    }

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "修改绑定手机号"
    }

    override fun initContent() {
        // In stage one the top field only displays the current number. userSendSmsCode is called
        // without a mobile argument.
        findViewById<EditText>(R.id.topEditText).setText("验证原手机号：${PHONE_NUMBER}")

        findViewById<TextView>(R.id.contactKFTips).setOnClickListener {
            goToTell(this, COMPANY_TEL)
        }

        findViewById<TextView>(R.id.contactKF).setOnClickListener {
            goToTell(this, COMPANY_TEL)
        }

        findViewById<TextView>(R.id.doSendSms).setOnClickListener {
            // Stage two validates the typed number before checking waitCountDown. An invalid
            // number therefore gets a toast even during a countdown.
            if (changeUi) {
                val mobile = findViewById<EditText>(R.id.topEditText).text.toString()

                if (!checkMobile(mobile)) {
                    ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
                    return@setOnClickListener
                }

                if (waitCountDown) return@setOnClickListener

                showLoading()

                RequestManager.getSms(
                    mobile,
                    SmsScene.EDIT_MOBILE,
                    object : RequestManagerSuccessCallback<SmsBean>() {
                        override fun requestSuccess(t: SmsBean) {
                            super.requestSuccess(t)
                            dismissLoading()
                            waitCountDown = true
                            startCountDownTime()
                            findViewById<EditText>(R.id.bottomEditText).requestFocus()
                        }

                        override fun requestFailure(errorMsg: String) {
                            super.requestFailure(errorMsg)
                            dismissLoading()
                        }
                    }
                )

                // Returns so a stage-two tap never also runs the old-number request below.
                return@setOnClickListener
            }


            if (waitCountDown) return@setOnClickListener

            showLoading()
            // The old-number request passes the scene's string value, while getSms above takes the
            // SmsScene enum itself.
            RequestManager.userSendSmsCode(SmsScene.EDIT_OLD_MOBILE.value,
                object : RequestManagerSuccessCallback<ForgetPasswordBean>() {
                    override fun requestSuccess(t: ForgetPasswordBean) {
                        super.requestSuccess(t)
                        dismissLoading()
                        waitCountDown = true
                        startCountDownTime()
                        findViewById<EditText>(R.id.bottomEditText).requestFocus()
                        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.bottomEditText))
                    }

                    override fun requestFailure(errorMsg: String) {
                        super.requestFailure(errorMsg)
                        dismissLoading()
                    }
                })
        }

        findViewById<TextView>(R.id.commitButton).setOnClickListener {

            val code = findViewById<EditText>(R.id.bottomEditText).text.toString()

            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }

            // Stage-one submit sends only the code. On success it stores the returned token and
            // switches to stage two. showChangeUi replaces this listener.
            RequestManager.checkUserOldMobile(
                code,
                object : RequestManagerSuccessCallback<CheckUserMobile>() {
                    override fun requestSuccess(t: CheckUserMobile) {
                        super.requestSuccess(t)
                        dismissLoading()
                        forgetToken = t.data.forget_token
                        showChangeUi()
                    }

                    override fun requestFailure(errorMsg: String) {
                        super.requestFailure(errorMsg)
                        dismissLoading()
                    }
                })

        }
    }

    /**
     * Cancels the stage-one timer and clears waitCountDown so the new number can request a code at
     * once. Without the cancel, the old timer's onTick and onFinish would keep rewriting the
     * doSendSms text. It also rebinds commitButton, which discards the stage-one listener.
     */
    fun showChangeUi() {
        changeUi = true
        mCountDownTimer?.cancel()
        findViewById<EditText>(R.id.topEditText).isEnabled = true
        findViewById<EditText>(R.id.topEditText).setText("")
        findViewById<EditText>(R.id.topEditText).inputType = InputType.TYPE_CLASS_PHONE
        findViewById<EditText>(R.id.topEditText).setTextColor(resources.getColor(R.color.black))
        findViewById<EditText>(R.id.topEditText).hint = "请输入新手机号"
        findViewById<EditText>(R.id.topEditText).requestFocus()

        findViewById<EditText>(R.id.bottomEditText).setText("")
        findViewById<TextView>(R.id.commitButton).text = "提交"

        findViewById<TextView>(R.id.contactKF).visibility = View.GONE
        findViewById<TextView>(R.id.contactKFTips).visibility = View.GONE

        waitCountDown = false
        findViewById<TextView>(R.id.doSendSms).text = resources.getString(R.string.do_send_sms)
        // Checks run in this order: token, new number non-empty, code non-empty. The first one
        // that fails shows a toast and stops. The new number is checked only for emptiness here;
        // its format was checked when its code was sent.
        findViewById<TextView>(R.id.commitButton).setOnClickListener {
            if (TextUtils.isEmpty(forgetToken)) {
                ToastUtils.showShort("forgetToken is empty")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.topEditText).text.toString())) {
                ToastUtils.showShort("请先输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.bottomEditText).text.toString())) {
                ToastUtils.showShort("请先输入验证码")
                return@setOnClickListener
            }

            showLoading()
            RequestManager.replaceMobile(
                forgetToken,
                findViewById<EditText>(R.id.bottomEditText).text.toString(),
                findViewById<EditText>(R.id.topEditText).text.toString(),
                object : RequestManagerSuccessCallback<ForgetPasswordBean>() {
                    override fun requestFailure(errorMsg: String) {
                        super.requestFailure(errorMsg)
                        dismissLoading()
                    }

                    override fun requestSuccess(t: ForgetPasswordBean) {
                        super.requestSuccess(t)
                        dismissLoading()
                        // The stored number is taken from the field at the moment of success, then
                        // the screen closes.
                        PHONE_NUMBER =
                            findViewById<EditText>(R.id.topEditText).text.toString()
                        finish()
                    }
                })
        }
    }

    fun startCountDownTime() {
        // Counts down 60 000 ms with a tick every 1000 ms. onTick shows whole seconds by integer
        // division, e.g. 42 700 ms remaining gives "42 s ".
        mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(time: Long) {
                findViewById<TextView>(R.id.doSendSms).text = "${time / 1_000} s "
            }

            // Clearing the flag is the only thing that re-enables sending a code after a
            // successful send.
            override fun onFinish() {
                waitCountDown = false
                findViewById<TextView>(R.id.doSendSms).text =
                    resources.getString(R.string.do_send_sms)
            }
        }
        mCountDownTimer?.start()
    }

    /**
     * Cancels so that no further ticks write to the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
    }

    override fun getTopBarBottomContentLayout(): Int = R.layout.activity_change_phone

}
