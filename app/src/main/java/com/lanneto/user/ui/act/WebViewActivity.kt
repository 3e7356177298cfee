/*
 * Shows an H5 page in a WebView and bridges it to native screens. forward appends a webAttr
 * parameter (JSON of getWebUrlBean) to the URL. A push tap instead supplies the URL through the
 * intent. initContent, also rerun from onNewIntent, calls handlePushClick and then loadUrl, which
 * prefers the push URL, loads it with JavaScript on and installs the clients and the "android"
 * bridge. jsToOc opens screens by pageType and stores tokens, but only while the current page's
 * host matches the loaded URL's host. File inputs go through a permission check and a one-image
 * Matisse picker, answered in onActivityResult.
 */
package com.lanneto.user.ui.act

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.MainActivity
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.custom.PermissionObserver
import com.lanneto.user.net.bean.H5Bean
import com.lanneto.user.net.bean.PageType
import com.lanneto.user.net.bean.PushBean
import com.lanneto.user.net.bean.WebUrlBean
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.utils.UserPermissionUtils
import com.google.gson.Gson
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_top_bar.leftImage
import kotlinx.android.synthetic.main.activity_web_view.*

import java.io.File

class WebViewActivity : TopBarBaseActivity(){
    private var mUrl: String? = ""
    private var mCenterText: TextView? = null

    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        mCenterText = centerText
    }

    override fun onDestroy() {
        super.onDestroy()
        // pushUrl lives in the companion and is shared by every instance, so it is cleared here to
        // keep a later screen from reusing it.
        pushUrl = ""
    }

    companion object{
        private const val URL_KEY ="urlKey"

        /**
         * Written by handlePushClick from a push payload and read by loadUrl, which gives it
         * priority over the intent extra.
         */
        var pushUrl = ""

        val gson = Gson()

        fun forward(context: Context, url: String){
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(URL_KEY, appendParamsToUrl(url))
            context.startActivity(intent)
        }


        /**
         * 拼接参数
         */
        fun appendParamsToUrl(url: String): String {
            val tempUrl = if (url.contains("?")) {
                url + "&webAttr=" + gson.toJson(getWebUrlBean())
            } else {
                url + "?webAttr=" + gson.toJson(getWebUrlBean())
            }
            LogUtils.e("url:$url")
            return tempUrl
        }

        /**
         * 获取webBean
         */
        fun getWebUrlBean(): WebUrlBean {
            val webUrlBean = WebUrlBean()
            webUrlBean.device = "android"

            val sharedPreferencesUtils = SPUtils.getInstance()
            val token = sharedPreferencesUtils.getString(TOKEN_KEY)

            // A null or empty stored token is sent as an empty string.
            if (TextUtils.isEmpty(token)) {
                webUrlBean.token = ""
            } else {
                webUrlBean.token = token
            }
            return webUrlBean
        }
    }

    /**
     * 处理推送点击
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent matters because handlePushClick reads intent data and extras;
        // without it, the old push would be handled again.
        setIntent(intent)
        LogUtils.e("onNewIntent")
        initContent()
    }

    fun handlePushClick(){
        // A data URI takes precedence; the "JMessageExtra" extra is read only when there is no
        // data. The payload must be PushBean JSON, and only h5_url is kept.
        val data = intent?.data
        var payload: String? = null
        if (data != null){
            payload = data.toString()
        }
        if (TextUtils.isEmpty(payload)){
            if (intent.extras != null){
                payload = intent.extras!!.getString("JMessageExtra")
            }
        }
        LogUtils.e("push data:$payload")
        if (!TextUtils.isEmpty(payload)){
            pushUrl = Gson().fromJson(payload, PushBean::class.java).h5_url
        }

        loadUrl()
    }

    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_web_view

    }

    override fun initContent() {
        handlePushClick()
    }

    private fun loadUrl() {
        // The back arrow walks the web history first and finishes the activity only when there is
        // no page to go back to.
        leftImage.setOnClickListener {
            if (webView.canGoBack()){
                //goBack
                webView.goBack()
                showTitle()
            }else{
                finish()
            }
        }

        // A push URL gets webAttr appended here, while the extra already got it in forward, so
        // both paths load a URL carrying webAttr once.
        if (TextUtils.isEmpty(pushUrl)){
            mUrl = intent.getStringExtra(URL_KEY)
            if (TextUtils.isEmpty(mUrl)) {
                ToastUtils.showShort("url is empty")
                return
            }
        }else{
            mUrl = appendParamsToUrl(pushUrl)
            // Used once, so a page opened later by forward shows its own url
            pushUrl = ""
        }
        // The bridge answers only pages of the host that the app opened, not a site a link led to
        pageHost = Uri.parse(mUrl).host
        webView.loadUrl(mUrl!!)
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                showTitle()
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?): Boolean {
                // The callback is kept for onActivityResult. Each chooser request must receive one
                // onReceiveValue, with null on denial or cancel, or the page cannot open the
                // chooser again.
                mFilePathCallback = filePathCallback!!
                requestPermission()

                if (!isCanReadExternalStorage){
                    ToastUtils.showShort("请到设置中开启读取手机存储权限后重试")
                    mFilePathCallback.onReceiveValue(null)
                }else{
                    selectImageFromSd()
                }
                // Returning true tells the WebView the app handles the chooser itself.
                return true
            }
        }

        webView.webViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Updated on each page start, so after navigating to another host the bridge check
                // in jsToOc rejects calls.
                pageHost = Uri.parse(url).host
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                showTitle()
                // The default returns false, so the WebView still loads the link itself; this only
                // refreshes the title.
                return super.shouldOverrideUrlLoading(view, url)
            }

        }

        // The page reaches jsToOc as window.android.jsToOc(string).
        webView.addJavascriptInterface(JsInteration(), "android")
    }


    @Volatile
    private var pageHost: String? = null

    private var isCanReadExternalStorage = false
    private lateinit var mFilePathCallback: ValueCallback<Array<Uri>>

    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        // When verifyPermission returns true the flag is set at once. Otherwise the dialog's "确定"
        // button requests the three permissions, and the flag changes only when the observer
        // receives the result.
        if (UserPermissionUtils.verifyPermission(rxPermissions,  Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)){
            isCanReadExternalStorage = true
        }else{
            AlertDialog.Builder(this)
                    .setMessage("相机，存储相关权限仅用于当前的资料获取使用，请知晓！")
                    .setNegativeButton("确定"){ _, _ ->
                        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                                .subscribe(object : PermissionObserver<Boolean>(){
                                    override fun onNext(t: Boolean) {
                                        isCanReadExternalStorage = t
                                    }
                                })
                    }.setPositiveButton("取消", null)
                    .show()
        }

    }

    private fun selectImageFromSd() {
        // One image, with camera capture through the app's file provider; request code 1 leads to
        // onActivityResult.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .capture(true)
                .captureStrategy(CaptureStrategy(true, "com.lanneto.user.fileprovider"))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val fileUris = arrayOf(Uri.fromFile(File(Matisse.obtainPathResult(data)[0])))
            mFilePathCallback.onReceiveValue(fileUris)
        } else {
            mFilePathCallback.onReceiveValue(null)
        }
    }


    /**
     * js 交互
     */
    inner class JsInteration{
        @JavascriptInterface
        fun jsToOc(params: String) {
            // Escaped input is flattened: "\"{\\\"pageType\\\":1}\"" loses all backslashes, giving
            // "\"{\"pageType\":1}\"", and dropping the first and last character leaves
            // {"pageType":1}.
            val jsonStr = if (params.contains("\\")) {
                val unescaped = params.replace("\\", "")
                unescaped.substring(1, unescaped.length - 1)
            } else {
                params
            }
            // Ignores empty input, the literal "undefined", and any page whose host differs from
            // the URL that loadUrl opened.
            if (TextUtils.isEmpty(params) || params == "undefined" || pageHost != Uri.parse(mUrl).host) {
                return
            }
            val bean = gson.fromJson(jsonStr, H5Bean::class.java)
            val pageType = bean.pageType
            // A pageType matching no branch opens nothing, but a token in the same message is
            // still stored.
            if (pageType == PageType.LOGIN.value) {
                LoginActivity.forward(this@WebViewActivity)
            } else if (pageType == PageType.REGISTER.value) {
                RegisterActivity.forward(this@WebViewActivity)
            } else if (pageType == PageType.USER.value) {
                MainActivity.forward(this@WebViewActivity, 2)
            } else if (pageType == PageType.ASK_LIST.value) {
                FreeConsultingActivity.forward(this@WebViewActivity)
            } else if (pageType == PageType.ASK_DETAILS.value) {
                MyQuestionActivity.forward(this@WebViewActivity, bean.askId.toString())
            }
            // The saved token replaces TOKEN_KEY, which getWebUrlBean puts into the webAttr of
            // later URLs.
            if (!TextUtils.isEmpty(bean.token)){
                SPUtils.getInstance().put(TOKEN_KEY, bean.token)
            }
        }
    }

    fun showTitle() {
        // The title comes from the current history entry and is set only when both it and the
        // captured title view exist.
        if (webView?.copyBackForwardList()?.currentItem?.title != null && mCenterText != null) {
            mCenterText?.text = webView?.copyBackForwardList()?.currentItem?.title
        }
    }

    /**
     * 按返回键操作并禁止掉
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the web history while there is one; only with no history does the
        // default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            showTitle()
            return false
        }
        return super.onKeyDown(keyCode, event)

    }
}
