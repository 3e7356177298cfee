/*
 * Hosts the app's three main screens, home, kepu and mine, and switches between them with a row of
 * bottom tabs. On start, init creates the fragments, wires the tabs, shows the home screen, and
 * then checks a stored agreement flag. If the flag is not set, a consent dialog is shown that
 * cannot be dismissed. Agreeing saves the flag and starts third-party initialization. Declining
 * opens a second dialog, which either reopens the consent dialog or closes the activity. The
 * fragments list and selectIndex are shared by addFragment, updateBottomStatus and
 * refreshHomeAndKepuData, so those methods decide what is shown and which tab is checked.
 */
package com.lanneto.user

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.base.BaseActivity
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.ui.fragment.HomeFragment
import com.lanneto.user.ui.fragment.KePuFragment
import com.lanneto.user.ui.fragment.MineFragment
import com.lanneto.user.utils.AGREE_YINSI
import com.lanneto.user.utils.NavigitionUtils
import com.lanneto.user.utils.StatusBarUtils
import com.lanneto.user.utils.USER_XIE_YI
import com.lanneto.user.utils.YIN_SI_POLICY
import com.lanneto.user.view.CheckLinearLayout

class MainActivity : BaseActivity() {
    /**
     * Holds the index of the checked tab: 0 is home, 1 is kepu and 2 is mine. These values match
     * the order of bottomLinearList.
     */
    private var selectIndex = 0
    /**
     * Holds the fragments already added to mainContainer, in the order they were first shown.
     * addFragment uses it to choose between add and show.
     */
    private val fragments = mutableListOf<Fragment>()
    private lateinit var bottomLinearList: List<CheckLinearLayout>
    private lateinit var homeFragment: HomeFragment
    private lateinit var kepuFragment: KePuFragment
    private lateinit var mineFragment: MineFragment

    override fun getContentLayout() = R.layout.activity_main

    companion object {
        private const val pageIndexKey = "pageIndexKey"
        /**
         * Puts pageIndex into the extras under pageIndexKey before starting the activity.
         */
        fun forward(context: Context, pageIndex: Int = 0) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(pageIndexKey, pageIndex)
            context.startActivity(intent)
        }
    }

    override fun dealStatus() {
        StatusBarUtils.setTextDark(this, true)
    }

    override fun adapterBottomNavigition() {
        super.adapterBottomNavigition()
        // Applies only on vivo devices that report a navigation bar. It gives the content view a
        // bottom margin equal to the bar height. The cast requires the content view's layout
        // params to be LinearLayout.LayoutParams; otherwise it throws ClassCastException.
        if (NavigitionUtils.checkDeviceHasNavigationBar(this)
            && Build.MANUFACTURER.equals("vivo", true)
        ) {
            val navigationBarHeight = NavigitionUtils.getNavigationBarHeight(this)
            val layoutParams =
                window.decorView.findViewById<FrameLayout>(android.R.id.content).layoutParams
            (layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, navigationBarHeight)
        }
    }

    override fun init() {
        // initFragment must run first, because initViewPager reads the lateinit fragment fields.
        // In the other order it would throw UninitializedPropertyAccessException.
        initFragment()
        initViewPager()
        showFirstDialog()
    }

    private fun showFirstDialog() {
        // An absent key reads as false, so the dialog appears on every launch until the user
        // agrees.
        val isAgree = SPUtils.getInstance().getBoolean(AGREE_YINSI)
        if (isAgree) return
        showYinSiDialog()
    }

    private fun showYinSiDialog() {
        val dialog = MaterialDialog(this)
        dialog.cornerRadius(literalDp = ConvertUtils.dp2px(5f).toFloat())
        // Together with cancelable(false), this means the dialog can only be closed through its
        // own buttons.
        dialog.cancelOnTouchOutside(false)
        dialog.cancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null, false)
        val dialogContent = view.findViewById<TextView>(R.id.dialogContent)
        val tips =
            "感谢您信任并使用${if (BuildConfig.isKepu) resources.getString(R.string.app_name_kepu) else resources.getString(
                R.string.app_name
            )}。我们依据相关法律制定了《用户协议》和《隐私政策》,请您在点击同意之前务必仔细阅读并充分理解相关条款,其中的重点条款已为您标注,方便您了解自己的权利。如您同意所列条款,点击同意即可使用布谷医生为您提供的产品和服务。"
        val string = SpannableString(tips)
        // The first span runs from the first "《" to just past the first "》", because the end index
        // is exclusive (+1). It covers 《用户协议》, and tapping it opens USER_XIE_YI only when that
        // value is non-empty.
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TextUtils.isEmpty(USER_XIE_YI)) {
                    WebViewActivity.forward(this@MainActivity, USER_XIE_YI)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c_199AE4)
            }
        }, tips.indexOf("《", 0, false), tips.indexOf("》", 0, false) + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The second span starts one character after "和", so it begins at its "《". It ends two
        // characters past the start of "策》" (+2), so its "》" is included. It covers 《隐私政策》.
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TextUtils.isEmpty(YIN_SI_POLICY)) {
                    WebViewActivity.forward(this@MainActivity, YIN_SI_POLICY)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.c_199AE4)
            }
        }, tips.indexOf("和《", 0, false) + 1, tips.indexOf("策》", 0, false) + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        dialogContent.text = string
        // Without LinkMovementMethod, the ClickableSpans would draw but would not receive taps.
        dialogContent.movementMethod = LinkMovementMethod.getInstance()
        val dialogOk = view.findViewById<TextView>(R.id.dialogOk)
        val dialogCancel = view.findViewById<TextView>(R.id.dialogCancel)
        val close = view.findViewById<ImageView>(R.id.closeImage)
        // Agreeing stores the flag before calling initThird, so initThird is reached here only
        // after consent.
        dialogOk.setOnClickListener {
            dialog.dismiss()
            SPUtils.getInstance().put(AGREE_YINSI, true)
            UserApplication.context.initThird() //初始化第三方
        }
        dialogCancel.setOnClickListener {
            dialog.dismiss()
            showXieYiDialog()
        }
        // Closing finishes the activity without storing the flag, so the consent dialog returns on
        // the next launch.
        close.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.customView(view = view)
        dialog.show()
    }

    /**
     * Reuses the consent layout with plain text and no links. The ok and cancel buttons are
     * relabelled "view agreement" and "exit app".
     */
    private fun showXieYiDialog() {
        val dialog = MaterialDialog(this)
        dialog.cornerRadius(literalDp = ConvertUtils.dp2px(5f).toFloat())
        dialog.cancelOnTouchOutside(false)
        dialog.cancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null, false)
        val dialogContent = view.findViewById<TextView>(R.id.dialogContent)
        val tips =
            "使用${if (BuildConfig.isKepu) resources.getString(R.string.app_name_kepu) else resources.getString(
                R.string.app_name
            )}服务，需要您同意相关协议，我们将尽全力保障这些信息的安全"
        dialogContent.text = tips
        val dialogOk = view.findViewById<TextView>(R.id.dialogOk)
        dialogOk.text = "查看协议"
        val dialogCancel = view.findViewById<TextView>(R.id.dialogCancel)
        dialogCancel.text = "退出应用"
        val close = view.findViewById<ImageView>(R.id.closeImage)
        // Builds a new consent dialog each time it is called, then dismisses this one.
        dialogOk.setOnClickListener {
            showYinSiDialog()
            dialog.dismiss()
        }
        dialogCancel.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        close.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.customView(view = view)
        dialog.show()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun initViewPager() {
        // The order must match the selectIndex values set in the click listeners, because
        // updateBottomStatus compares list positions with selectIndex.
        bottomLinearList = mutableListOf(
            findViewById(R.id.homeLinear),
            findViewById(R.id.kepuLinear),
            findViewById(R.id.mineLinear)
        )
        findViewById<CheckLinearLayout>(R.id.homeLinear).setOnClickListener {
            selectIndex = 0
            addFragment(homeFragment)
        }
        findViewById<CheckLinearLayout>(R.id.kepuLinear).setOnClickListener {
            selectIndex = 1
            addFragment(kepuFragment)
        }
        findViewById<CheckLinearLayout>(R.id.mineLinear).setOnClickListener {
            selectIndex = 2
            // Only the mine tab passes true, so a mine fragment that has already been added
            // reloads user data each time it is re-shown.
            addFragment(mineFragment, true)
        }
        addFragment(homeFragment)
    }

    /**
     * Refreshes only fragments that are already in the fragments list. A fragment that has never
     * been shown is skipped.
     */
    fun refreshHomeAndKepuData() {
        if (fragments.contains(homeFragment)) {
            homeFragment.getData()
        }
        if (fragments.contains(kepuFragment)) {
            kepuFragment.freshKepuData()
        }
        if (fragments.contains(mineFragment)) {
            mineFragment.showUserData()
        }
    }

    /**
     * Every tracked fragment is hidden, each in its own back-stack transaction. Then the target is
     * shown if it was added before, or added otherwise. Example: with home showing, tapping mine
     * commits hide(home), then add(mine), and the list becomes [home, mine].
     */
    private fun addFragment(fragment: Fragment, refreshUserData: Boolean = false) {
        fragments.forEach {
            supportFragmentManager.beginTransaction().addToBackStack(null).hide(it).commit()
        }
        if (fragments.contains(fragment)) {
            supportFragmentManager.beginTransaction().addToBackStack(null).show(fragment).commit()
            // The cast is correct only because refreshUserData is true solely for mineFragment.
            if (refreshUserData)
                (fragment as MineFragment).showUserData()
        } else {
            supportFragmentManager.beginTransaction().addToBackStack(null)
                .add(R.id.mainContainer, fragment).commit()
            fragments.add(fragment)
        }
        updateBottomStatus()
    }

    private fun updateBottomStatus() {
        val size = bottomLinearList.size
        // Checks exactly the tab whose position equals selectIndex and unchecks all the others.
        for (index in 0 until size) {
            bottomLinearList[index].isChecked = selectIndex == index
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored. Any other intent selects the mine tab, using the default
        // refreshUserData of false.
        intent ?: return
        selectIndex = 2
        addFragment(mineFragment)
    }

    /**
     * Removes and then re-adds the given fragment in two separate back-stack transactions. It
     * changes neither the fragments list nor the tab state.
     */
    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().addToBackStack(null).remove(fragment).commit()
        supportFragmentManager.beginTransaction().addToBackStack(null)
            .add(R.id.mainContainer, fragment).commit()
    }


    private fun initFragment() {
        homeFragment = HomeFragment()
        kepuFragment = KePuFragment()
        mineFragment = MineFragment()
    }

    override fun onBackPressed() {
        // After super handles the press, the back-stack count is logged and the activity finishes
        // regardless, so one back press always closes it.
        super.onBackPressed()
        LogUtils.e("onBackPressed:${supportFragmentManager.backStackEntryCount}")
        finish()
    }
}
