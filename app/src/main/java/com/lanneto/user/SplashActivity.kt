/*
 * Shows a splash image, asks the server about app updates, and then either shows an update dialog
 * or moves on to the main screen. Glide loads one of two splash drawables, chosen by
 * BuildConfig.isKepu. If the version request fails, or it returns no data or an appUpdate of 2,
 * toMain opens MainActivity and closes this screen. Otherwise showApplyDialog builds the dialog
 * and stores it in the dialog field before any of its buttons can be clicked. Cancel and close
 * dismiss it and go on to the main screen, while OK only opens the download link.
 */
package com.lanneto.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.CheckVersionBean
import com.bumptech.glide.Glide

class SplashActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Glide.with(this).load(if (BuildConfig.isKepu) R.drawable.splash_kepu else R.drawable.splash).into(findViewById(R.id.splashImageView))
        RequestManager.checkVersion(object : RequestManager.RequestManagerCallback<CheckVersionBean> {

            override fun requestFailure(errorMsg: String) {
                super.requestFailure(errorMsg)
                toMain()
            }
            override fun requestSuccess(t: CheckVersionBean) {
                super.requestSuccess(t)
                // Any appUpdate other than 2 shows the dialog, so 3 gives the forced form of it
                // and any other value gives the optional form.
                if (t.data != null && t.data.appUpdate != 2) {
                    showApplyDialog(t.data)
                    return
                }
                toMain()
            }
        })
    }

    /**
     * Assigned only inside showApplyDialog, before the dialog is shown; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: android.app.AlertDialog

    private fun showApplyDialog(dataBean: CheckVersionBean.DataBean) {

        val contentView = View.inflate(this, R.layout.dialog_check_update, null)
        val dialogOk = contentView.findViewById<TextView>(R.id.dialogOk)
        val dialogCancel = contentView.findViewById<TextView>(R.id.dialogCancel)
        val dialogClose = contentView.findViewById<ImageView>(R.id.dialogClose)
        val dialogSubContent = contentView.findViewById<TextView>(R.id.dialogSubContent)
        val buttonLL = contentView.findViewById<LinearLayout>(R.id.buttonLL)
        val backgroundImage = contentView.findViewById<ImageView>(R.id.backgroundImage)
        // post() waits until backgroundImage has been laid out, so its width is real. For example,
        // a screen 1080 wide and an image 900 wide give 90, already in pixels.
        backgroundImage.post {
            val sideGap = (ScreenUtils.getScreenWidth() - backgroundImage.width) / 2
            buttonLL.setPadding(sideGap,0,sideGap,0)
            val layoutParams = dialogClose.layoutParams as ConstraintLayout.LayoutParams
            // The right margin reuses sideGap, so the close button lines up with the right edge of
            // the background image and sits 45dp from the top.
            layoutParams.setMargins(0,SizeUtils.dp2px(45f),sideGap,0)
        }
        // With close and cancel gone and the dialog not cancelable, OK is the only way to act, and
        // it does not dismiss the dialog.
        if (dataBean.appUpdate == 3) {
            //强制更新
            dialogClose.visibility = View.GONE
            dialogCancel.visibility = View.GONE
            dialogSubContent.visibility = View.INVISIBLE
        }

        dialogOk.setOnClickListener {
            openBrowser(dataBean.apkUrl)
        }
        dialogCancel.setOnClickListener {
            dialog.dismiss()
            toMain()
        }
        dialogClose.setOnClickListener {
            dialog.dismiss()
            toMain()
        }

        val dialogBuilder = android.app.AlertDialog.Builder(this)
        dialogBuilder.setView(contentView)
        dialog = dialogBuilder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        // Back presses and touches outside the dialog no longer dismiss it, so the user must use
        // its buttons.
        dialog.setCancelable(false)
    }

    private fun openBrowser(url: String?) {

        // A null or empty link shows a toast and returns, and the dialog stays open.
        if (TextUtils.isEmpty(url)) {

            ToastUtils.showShort("下载地址有误,请到应用市场更新")
            return
        }

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // The chooser is started only if some app can handle the VIEW intent; otherwise the click
        // does nothing.
        if (intent.resolveActivity(packageManager) != null) {//可以接收
            startActivity(Intent.createChooser(intent, "请选择浏览器"))
        }
    }

    /**
     * finish removes the splash screen from the back stack, so going back from the main screen
     * does not return here.
     */
    private fun toMain() {
        MainActivity.forward(this)
        finish()
    }

}
