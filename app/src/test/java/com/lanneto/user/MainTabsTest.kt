/*
 * Checks MainActivity's bottom tabs and its hidden environment switch. The tab test clicks through
 * a sequence of tabs and after each click checks three things. No tab fragment class is added
 * twice, only the selected one is not hidden, and every tab's checked state, icon and label colour
 * match. The switch test logs in and opens all three tabs so each has an adapter. Then, for debug
 * and release in turn, it opens the switch dialog and checks the token is cleared, debugEnv is
 * stored and every list is rebuilt with a new adapter.
 */
package com.lanneto.user

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.ui.fragment.HomeFragment
import com.lanneto.user.ui.fragment.KePuFragment
import com.lanneto.user.ui.fragment.MineFragment
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.view.CheckLinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainTabsTest : AppTest() {
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // each tab's fragment is added once and alone shown; the tabs' checked state, image and colour follow
    @Test
    fun tabsShowOneFragmentEach() {
        val main = launch()
        val tabs = listOf(R.id.homeLinear, R.id.kepuLinear, R.id.mineLinear).map { main.findViewById<CheckLinearLayout>(it) }
        val kinds = listOf<Class<*>>(HomeFragment::class.java, KePuFragment::class.java, MineFragment::class.java)
        val images = listOf(R.mipmap.ic_home_checked to R.mipmap.ic_home_unchecked,
            R.mipmap.ic_kepu_checked to R.mipmap.ic_kepu_unchecked, R.mipmap.ic_mine_checked to R.mipmap.ic_mine_unchecked)
        // The sequence returns to earlier tabs, to check that their fragments are reused and not
        // added again.
        for (selected in listOf(0, 1, 2, 0, 2)) {
            // Home is already selected at launch, so the first step skips the click; later returns
            // to home do click, because another tab is then checked.
            if (selected != 0 || tabs[1].isChecked || tabs[2].isChecked) tabs[selected].performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val fragments = main.supportFragmentManager.fragments.filter { it.javaClass in kinds }
            // Every tab fragment class appears at most once.
            assertEquals(fragments.map { it.javaClass }.distinct(), fragments.map { it.javaClass })
            assertEquals(listOf(kinds[selected]), fragments.filter { !it.isHidden }.map { it.javaClass })
            tabs.forEachIndexed { i, tab ->
                val on = i == selected
                assertEquals(on, tab.isChecked)
                assertEquals(if (on) images[i].first else images[i].second, shadowOf((tab.getChildAt(0) as ImageView).drawable).createdFromResId)
                assertEquals(main.getColor(if (on) R.color.c_337dea else R.color.c_9d9d9d), (tab.getChildAt(1) as TextView).currentTextColor)
            }
        }
        // In the end the tab fragments sit in the order home, kepu, mine, the order in which each
        // was first opened.
        assertEquals(kinds, main.supportFragmentManager.fragments.map { it.javaClass }.filter { it in kinds })
    }

    // 8 taps open the switch dialog; debug/release log out, switch RequestManager, refresh home, kepu and mine
    @Test
    fun environmentSwitchLogsOutAndRefreshes() {
        loginAs("13800000001", "abc123")
        val main = launch()
        main.findViewById<View>(R.id.kepuLinear).performClick()
        main.findViewById<View>(R.id.mineLinear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = main.findViewById<RecyclerView>(R.id.homeRecyclerView)
        val kepu = main.findViewById<ViewPager>(R.id.kepuViewPager)
        val mine = main.findViewById<RecyclerView>(R.id.mineRecyclerView)
        waitFor { home.adapter != null && kepu.adapter != null && "13800000001" in texts(mine) }
        val switch = main.findViewById<View>(R.id.switchUrl)
        try {
            for (debug in listOf(true, false)) {
                // Logs in again for the release round, because the debug round logged out.
                if (!debug) loginAs("13800000001", "abc123")
                val before = listOf(home.adapter, kepu.adapter, mine.adapter)
                val previous = ShadowDialog.getLatestDialog()
                // Seven taps show no new dialog; the eighth opens the MaterialDialog.
                repeat(7) { switch.performClick() }
                assertSame(previous, ShadowDialog.getLatestDialog())
                switch.performClick()
                val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
                assertEquals(listOf("测试环境", "正式环境", "取消"), texts(dialog.window!!.decorView))
                dialog.findViewById<View>(if (debug) R.id.debugText else R.id.releaseText).performClick()
                // Picking either environment clears the stored token and stores whether debug was
                // chosen.
                assertEquals("" to debug, SPUtils.getInstance().getString(TOKEN_KEY) to SPUtils.getInstance().getBoolean("debugEnv"))
                // Waits until all three adapters are different objects from before, which shows
                // every tab reloaded.
                waitFor { listOf(home.adapter, kepu.adapter, mine.adapter).zip(before).none { (a, b) -> a === b } }
                assertEquals("点击登录", texts(mine).first())
            }
        } finally {
            // Leaves RequestManager in release mode for later tests.
            RequestManager.switchUrl(false)
        }
    }
}
