/*
 * Fixes the order in which every activity sets itself up: layout from getContentLayout, then the
 * navigation-bar margin, then dealStatus, then init. Subclasses supply these three steps.
 * showLoading and dismissLoading share the dialog field, so one loading dialog is tracked per
 * activity.
 */
package com.lanneto.user.base

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.lanneto.user.R
import com.lanneto.user.utils.NavigitionUtils

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentLayout())
        adapterBottomNavigition()
        dealStatus()
        init()
    }

    open fun adapterBottomNavigition() {/*处理底部虚拟导航条*/
        // The manufacturer check ignores case. The cast of the content view's params to
        // LinearLayout.LayoutParams throws ClassCastException if its parent gives another type.
        // The bottom margin equals the bar height, so the content ends above the bar.
        if (NavigitionUtils.checkDeviceHasNavigationBar(this) && !Build.MANUFACTURER.equals("vivo", true)) {/*获取导航条高度*/
            val navigationBarHeight = NavigitionUtils.getNavigationBarHeight(this)
            val content = window.decorView.findViewById<FrameLayout>(android.R.id.content)
            (content.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, 0, 0, navigationBarHeight)
            }
        }
    }

    abstract fun dealStatus()
    abstract fun getContentLayout(): Int
    abstract fun init()

    var dialog: AlertDialog? = null
    /**
     * A dialog that is already showing is kept, as in BaseFragment, so dismissLoading always
     * reaches the only one.
     */
    fun showLoading() {/*展示LoadingDialog*/
        if (dialog?.isShowing == true) {
            return
        }
        val loadingView = LayoutInflater.from(this).inflate(R.layout.loading, null)
        val loadingDialog = AlertDialog.Builder(this)
            .setView(loadingView).create()
        dialog = loadingDialog
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        loadingDialog.setCancelable(false)
        try {
            // The window is read after show(); any exception here is only logged, and the dialog
            // stays visible.
            loadingDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden.
     */
    fun dismissLoading() {
        dialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
