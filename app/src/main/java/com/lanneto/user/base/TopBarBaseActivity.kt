/*
 * Builds on BaseActivity with the fixed activity_top_bar layout. Its dealStatus sets dark
 * status-bar text and wires the back arrow and title. Its init puts the subclass layout into
 * contentFrameLayout and then calls initContent. Because BaseActivity calls dealStatus before
 * init, the top bar is ready before the content is set up.
 */
package com.lanneto.user.base

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanneto.user.R
import com.lanneto.user.utils.StatusBarUtils

abstract class TopBarBaseActivity : BaseActivity() {

    override fun dealStatus() {
        initStatus()
        dealTopBar()
    }

    fun initStatus() {
        StatusBarUtils.setTextDark(this, true)
    }

    fun dealTopBar() {
        findViewById<ImageView>(R.id.leftImage).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.leftImage).setOnClickListener { finish() }
        val centerText = findViewById<TextView>(R.id.centerText)
        showCenterText(centerText)
    }

    /**
     * Subclasses override this to set the title; without calling super, the title stays in its
     * layout visibility.
     */
    open fun showCenterText(centerText: TextView) {
        centerText.visibility = View.VISIBLE
    }

    override fun init() {
        val view =
            LayoutInflater.from(this).inflate(getTopBarBottomContentLayout(), findViewById<FrameLayout>(R.id.contentFrameLayout), false)
        findViewById<FrameLayout>(R.id.contentFrameLayout).addView(view)
        initContent()
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_top_bar
    }

    abstract fun initContent()

    abstract  fun getTopBarBottomContentLayout():Int
}
