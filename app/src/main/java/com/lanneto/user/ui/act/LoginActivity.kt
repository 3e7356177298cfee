/*
 * Login screen with two modes, SMS code or password. `smsLogin` selects the mode, and
 * `initContent` rebuilds the form for it. The tab clicks flip the flag and run `initContent`
 * again. SMS codes are requested from the send button, which is locked by `waitCountDown` while a
 * 60 s countdown runs. `login` validates the form, sends either the code or the password with the
 * push registration id, and on success stores the access token and closes the screen. A login ad
 * is fetched each time the form is built.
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
import androidx.constraintlayout.widget.Group
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.LoginAdBean
import com.lanneto.user.net.bean.LoginBean
import com.lanneto.user.net.bean.SmsBean
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.utils.checkMobile
import com.lanneto.user.utils.initUserAgree
import com.lanneto.user.view.CheckImageView
import com.lanneto.user.view.CheckTextView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Des:登录界面
 */
class LoginActivity : TopBarBaseActivity() {
    // Held so `onDestroy` can cancel the countdown.
    private var mCountDownTimer: CountDownTimer? = null
    // True from a successful SMS send until the countdown finishes; while true, further send taps
    // are ignored.
    var waitCountDown = false

    //是短信登录还是用户登录
    private var smsLogin = true

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "登录"
    }

    // Called again on every tab switch, so it re-requests the ad and replaces all listeners each
    // time.
    override fun initContent() {
        initLoginAd()
        smsLoginText.setChecked(smsLogin)
        userLoginText.setChecked(!smsLogin)
        if (smsLogin) {
            regForgetPasGroup.visibility = View.GONE
            tipsText.visibility = View.VISIBLE
            smsFlagLine.visibility = View.VISIBLE
            userFlagLine.visibility = View.GONE
            doSendSms.visibility = View.VISIBLE
            topEditText.setInputType(InputType.TYPE_CLASS_PHONE)
            bottomEditText.setInputType(InputType.TYPE_CLASS_NUMBER)
            bottomEditText.hint = resources.getString(R.string.input_sms)
            doSendSms.setOnClickListener {
                val mobile = topEditText.text.toString()
                if (checkMobile(mobile)) {
                    if (waitCountDown) {
                        // Checked after the mobile check, so an invalid number still shows its
                        // toast during the countdown.
                        return@setOnClickListener
                    }
                    showLoading()
                    RequestManager.getSms(
                        mobile,
                        RequestManager.SmsScene.LOGIN,
                        object :
                            RequestManager.RequestManagerSuccessCallback<SmsBean>() {
                            override fun requestSuccess(t: SmsBean) {
                                super.requestSuccess(t)
                                dismissLoading()
                                // The lock is set only on success, so a failed send can be retried
                                // at once.
                                waitCountDown = true
                                startCountDownTime()
                            }

                            override fun requestFailure(errorMsg: String) {
                                super.requestFailure(errorMsg)
                                dismissLoading()
                            }
                        })
                } else {
                    ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
                }
            }
        } else {
            regForgetPasGroup.visibility = View.VISIBLE
            tipsText.visibility = View.GONE
            smsFlagLine.visibility = View.GONE
            userFlagLine.visibility = View.VISIBLE
            doSendSms.visibility = View.GONE
            bottomEditText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            bottomEditText.hint = resources.getString(R.string.input_password)
            regTextView.setOnClickListener {
                RegisterActivity.forward(this)
            }
            forgetPasswordTextView.setOnClickListener {
                ForgetPasswordActivity.forward(this)
            }
        }
        // Clears the lower field so a code typed in one mode is not carried over as a password, or
        // the reverse.
        bottomEditText.setText("")
        smsLoginText.setOnClickListener {
            smsLogin = true
            initContent()
        }
        userLoginText.setOnClickListener {
            smsLogin = false
            initContent()
        }
        commitButton.setOnClickListener {
            login()
        }
        initUserAgree(this, agreeText)
    }

    /**
     * 开始等待60S
     */
    fun startCountDownTime() {
        // 60 000 ms with 1 000 ms ticks.
        mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, e.g. 59 400 ms becomes "59 s ".
                doSendSms.text = (millisUntilFinished / 1000).toString() + " s "
            }

            // Releases the send lock and restores the button label.
            override fun onFinish() {
                waitCountDown = false
                doSendSms.text = resources.getString(R.string.do_send_sms)
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on while the screen is hidden, so the button is ready again when the user returns.
        mCountDownTimer?.cancel()
    }

    private fun initLoginAd() {
        RequestManager.getLoginAd(object : RequestManager.RequestManagerSuccessCallback<LoginAdBean>() {
            override fun requestSuccess(t: LoginAdBean) {
                super.requestSuccess(t)
                // Only the first ad entry is used, and only when it has an image; otherwise the ad
                // view is left untouched.
                if (!t.data.isNullOrEmpty()
                    && !TextUtils.isEmpty(t.data[0].thumb)
                ) {
                    val layoutParams = adImageView.layoutParams
                    // Keeps a 345:126 ratio on the screen width minus 30 dp. For example, 1080 px
                    // wide at 3x density: (1080 − 90) × 126 / 345 = 361 px. Multiplying before the
                    // integer division keeps precision.
                    layoutParams.height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30f)) * 126 / 345
                    adImageView.layoutParams = layoutParams
                    Glide.with(this@LoginActivity).load(t.data[0].thumb.toString())
                        .into(adImageView)
                    // The ad is tappable only when it has a target URL.
                    if (!TextUtils.isEmpty(t.data[0].adv_url)) {
                        adImageView.setOnClickListener {
                            val url = t.data[0].adv_url
                            WebViewActivity.forward(this@LoginActivity, url)
                        }
                    }
                }
            }
        })
    }

    /**
     * 登录
     */
    private fun login() {
        val mobile = topEditText.text.toString()
        val pwdOrSms = bottomEditText.text.toString()
        val agree = selectImage.isChecked
        if (!checkMobile(mobile)) {
            ToastUtils.showShort(resources.getString(R.string.input_correct_mobile))
            return
        }
        if (pwdOrSms.isEmpty()) {
            if (smsLogin) {
                ToastUtils.showShort("请输入验证码")
            } else {
                ToastUtils.showShort("请输入密码")
            }
            return
        }
        if (!agree) {
            ToastUtils.showShort("请阅读并同意《用户协议》和《隐私政策》")
            return
        }
        // Exactly one of `sms` and `password` is non-null, chosen by the current mode.
        var sms: String? = pwdOrSms
        var password: String? = null
        if (smsLogin.not()) {
            sms = null
            password = pwdOrSms
        }
        showLoading()
        // The push registration id goes with the login request.
        val registrationID = JPushInterface.getRegistrationID(this)
        RequestManager.login(
            registrationID,
            mobile,
            sms,
            password,
            object : RequestManager.RequestManagerSuccessCallback<LoginBean>(){
            override fun requestSuccess(t: LoginBean) {
                super.requestSuccess(t)
                dismissLoading()
                // The token is saved under `TOKEN_KEY` before `finish()` returns the user to the
                // previous screen.
                SPUtils.getInstance().put(TOKEN_KEY, t.data.access_token)
                finish()
            }

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                // On failure the form stays as entered so the user can retry.
                dismissLoading()
            }
        })
    }

    // Content layout placed below the top bar; the synthetic view references in this class resolve
    // against it.
    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_login
    }

    companion object {
        fun forward(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    LoginActivity::class.java
                )
            )
        }
    }
}
