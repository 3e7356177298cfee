/*
 * Top-level helpers for dialing, phone checks, a two-link agreement label, closing activities and
 * login state. Login state is derived from the token string that SPUtils holds under TOKEN_KEY:
 * getToken reads it, isLogin treats any non-empty value as logged in, and quitLogin clears it. The
 * agreement links open the addresses in USER_XIE_YI and YIN_SI_POLICY, and a click does nothing
 * while either is empty.
 */
package com.lanneto.user.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.R
import com.lanneto.user.UserApplication
import com.lanneto.user.ui.act.LoginActivity
import com.lanneto.user.ui.act.WebViewActivity

/**
 * ACTION_DIAL only opens the dialer with the number filled in, and an empty number starts nothing.
 */
fun goToTell(context: Context, number: String) {
    if (!TextUtils.isEmpty(number)) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:$number")
        context.startActivity(intent)
    }
}

/**
 * 检查手机号码是否正确
 */
fun checkMobile(mobile: String): Boolean {
    // Only the length is checked, so any 11-character string passes, including non-digits.
    return !TextUtils.isEmpty(mobile) && mobile.length == 11
}

/**
 * 用户协议
 */
fun initUserAgree(context: Context, showTextView: TextView) {
    val string = "我已阅读并同意《用户协议》和《隐私政策》"
    val agreement = SpannableString(string)
    // The span runs from the first 《 to just past the first 》, so indices 7 to 13 (end exclusive)
    // cover 《用户协议》.
    agreement.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!TextUtils.isEmpty(USER_XIE_YI))
                WebViewActivity.forward(context, USER_XIE_YI)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = context.resources.getColor(R.color.c_337dea)
        }
    }, string.indexOf("《"), string.indexOf("》") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    agreement.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!TextUtils.isEmpty(YIN_SI_POLICY))
                WebViewActivity.forward(context, YIN_SI_POLICY)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = context.resources.getColor(R.color.c_337dea)
        }
    }, string.indexOf("和《") + 1, string.indexOf("策》") + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    showTextView.text = agreement
    // Without LinkMovementMethod, taps never reach the spans' onClick.
    showTextView.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * 关闭所有Activity
 */
fun finishAllActivity() {
    val activityStack = UserApplication.context.activitys
    for (activity in activityStack) {
        activity.finish()
    }
}

/**
 * 获取Token
 */
fun getToken(): String {
    return SPUtils.getInstance().getString(TOKEN_KEY)
}

/**
 * 判断是否登陆
 */
fun isLogin(context: Context? = null, open: Boolean = false): Boolean {
    // The login screen opens only when open is true, there is no token and context is non-null;
    // the result is returned either way.
    val isLogin = !TextUtils.isEmpty(getToken())
    if (open && !isLogin && context != null) {
        LoginActivity.forward(context)
    }
    return isLogin
}

/**
 * 退出登陆
 */
fun quitLogin() {
    // An empty string rather than removing the key, which isLogin reads as logged out.
    SPUtils.getInstance().put(TOKEN_KEY, "")
}
