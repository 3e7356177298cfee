/*
 * Tests the mine tab of MainActivity both logged out and logged in, RequestManager.getUserInfo
 * with a token the server does not know, and MineFragment.showOrderNumber's badge sizing. openMine
 * waits for indexChatPage before switching tabs and returns the activity together with the
 * fragment's root view; row finds a menu row by its text. Logged out, taps on the header and the
 * settings row lead to LoginActivity. Once logged in, the header shows the number and the badges
 * show counts; the same taps then open the orders page and SettingActivity.
 */
package com.lanneto.user

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.UserInfoBean
import com.lanneto.user.net.bean.UserOrderNumberBean
import com.lanneto.user.ui.act.LoginActivity
import com.lanneto.user.ui.act.SettingActivity
import com.lanneto.user.ui.fragment.MineFragment
import com.lanneto.user.utils.TOKEN_KEY
import com.lanneto.user.utils.indexChatPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MineTest : AppTest() {
    private fun openMine(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // indexChatPage is shared top-level state that becomes non-null some time after launch;
        // the test needs it set before opening the tab.
        waitFor { indexChatPage != null }
        main.findViewById<View>(R.id.mineLinear).performClick()
        waitFor { main.supportFragmentManager.fragments.any { it is MineFragment && it.isResumed } }
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        return main to mine
    }

    private fun row(mine: View, text: String): View {
        val list = mine.findViewById<RecyclerView>(R.id.mineRecyclerView)
        // Searches only attached rows, since childCount counts the children that are laid out.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    @Test // header, order rows with badges, menu rows behind login
    fun mineTab() {
        val (main, mine) = openMine()
        waitFor { "点击登录" in texts(mine) }
        // Logged out, the badges hold no numbers, so only labels appear.
        assertEquals(listOf("点击登录", "全部订单", "待支付", "咨询中", "已完成", "已取消", "我的免费提问", "设置"), texts(mine))
        mine.findViewById<View>(R.id.userPhone).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        row(mine, "设置").performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        loginAs("13800000001", "abc123")
        // Tapping the tab again after login makes the fragment reload; the wait covers both the
        // user info and the order counts.
        main.findViewById<View>(R.id.mineLinear).performClick()
        waitFor { "13800000001" in texts(mine) && mine.findViewById<TextView>(R.id.payNum).text == "2" }
        assertEquals(listOf("13800000001", "全部订单", "待支付", "2", "咨询中", "3", "已完成", "1", "已取消", "我的免费提问", "设置"), texts(mine))
        val avatar = mine.findViewById<ImageView>(R.id.doctorAvator)
        // The avatar leaves the default ic_head once the user's image has loaded.
        waitFor { avatar.drawable != null && shadowOf(avatar.drawable).createdFromResId != R.mipmap.ic_head }
        mine.findViewById<View>(R.id.payGroup).performClick()
        // Only the part before the first & is compared.
        assertEquals("https://h5.example/orders?type=unpay", shadowOf(main).nextStartedActivity.getStringExtra("urlKey")!!.substringBefore("&"))
        row(mine, "设置").performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test // user info with a token the stand-in no longer knows: the caller gets its msg
    fun userInfoRefusalReachesCaller() {
        // The server does not know this token; its refusal message reaches the callback unchanged.
        SPUtils.getInstance().put(TOKEN_KEY, "expired")
        var msg: String? = null
        RequestManager.getUserInfo(object : RequestManager.RequestManagerCallback<UserInfoBean> {
            override fun requestFailure(errorMsg: String) { msg = errorMsg }
        })
        waitFor { msg != null }
        assertEquals("登录已失效，请重新登录", msg)
    }

    @Test // badge sizing: 0 hides, up to 99 a 14dp square, above 99 wraps with 1dp padding
    fun badgeSizing() {
        val (main, mine) = openMine()
        val fragment = main.supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
        waitFor { mine.findViewById<View>(R.id.payNum) != null }
        val badges = listOf(R.id.payNum, R.id.ingNum, R.id.completeNum).map { mine.findViewById<TextView>(it) }
        // Rotating [0, 99, 120] by shift gives each badge each count once: shift 1 gives [99, 120,
        // 0] and shift 2 gives [120, 0, 99].
        for (shift in 0..2) {
            val counts = listOf(0, 99, 120).let { it.drop(shift) + it.take(shift) }
            fragment.showOrderNumber(UserOrderNumberBean().apply {
                data = UserOrderNumberBean.DataBean().apply { unpay_num = counts[0]; chat_unread_num = counts[1]; end_unread_num = counts[2] }
            })
            badges.zip(counts).forEach { (badge, n) ->
                val lp = badge.layoutParams
                when {
                    n == 0 -> assertEquals(View.GONE, badge.visibility)
                    // A count of 0 hides the badge; 1 to 99 get a fixed 14dp square with no
                    // padding; above 99 the badge wraps its text with 1dp left and right padding.
                    n <= 99 -> assertEquals(listOf("$n", ConvertUtils.dp2px(14f), ConvertUtils.dp2px(14f), 0),
                        listOf(badge.text, lp.width, lp.height, badge.paddingLeft))
                    else -> assertEquals(listOf("$n", ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, ConvertUtils.dp2px(1f), ConvertUtils.dp2px(1f)),
                        listOf(badge.text, lp.width, lp.height, badge.paddingLeft, badge.paddingRight))
                }
                // Any non-zero count makes the badge visible again, even after an earlier round
                // hid it.
                if (n != 0) assertEquals(View.VISIBLE, badge.visibility)
            }
        }
    }
}
