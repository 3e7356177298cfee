/*
 * Tests HomeFragment's feed inside MainActivity against the BackendServer. cell scrolls the
 * RecyclerView until a position is bound, so texts can be read from every position, even ones off
 * screen. One test checks feed order, the search page and paging to the end. The other starts with
 * an unreachable backend, then restores it and retries from the error layout.
 */
package com.lanneto.user

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanneto.user.net.RequestManager
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.ui.fragment.HomeFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

class HomeTest : AppTest() {
    private fun cell(rv: RecyclerView, i: Int): View {
        // The holder is bound only after a layout pass, which the looper idling in waitFor lets
        // run.
        rv.scrollToPosition(i)
        waitFor { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun cells(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { texts(cell(rv, it)) }

    // cells in index_layout order, doctor row, recommend items; a cell opens its page; load more, end toast
    @Test
    fun feedShowsCellsAndPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
        waitFor { rv.adapter != null }
        val cells = cells(rv)
        // Cells 0-2 are the search and the two consult entries, 3-10 the eight departments, 11 the
        // banner, 12 the doctor row, 13 the heading, and 14 onwards the recommended items.
        assertEquals(listOf("搜索疾病、症状、医生", "免费提问", "医生免费解答", "图文咨询", "与专家一对一"), cells.take(3).flatten())
        assertEquals(listOf("儿科", "妇产科", "内科", "外科", "皮肤科", "口腔科", "中医科", "全部科室"), cells.subList(3, 11).flatten())
        val banner = cell(rv, 11)
        // The indicator dots must match the banner's page count, which is two in both cases.
        assertEquals(2 to 2, banner.findViewById<LinearLayout>(R.id.point_layout).childCount to banner.findViewById<ViewPager>(R.id.banner).adapter!!.count)
        assertEquals(listOf("推荐医生", "更多", "王明"), cells[12].take(3))
        assertTrue(cells[12].containsAll(listOf("陈芳", "赵强", "立即咨询")))
        assertEquals(listOf("热门推荐"), cells[13])
        assertEquals(listOf(listOf("感冒了一定要吃抗生素吗？", "普通感冒多由病毒引起，抗生素无效，多休息、多喝水即可。", "问答"),
            listOf("宝宝发烧怎么护理"), listOf("春季过敏怎么办", "03:20"), listOf("孕期运动指南"), listOf("高血压患者的饮食", "04:00")),
            cells.drop(14).map { it.drop(3) })

        cell(rv, 0).findViewById<View>(R.id.homeSearch).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra("urlKey")!!.startsWith("https://h5.example/search"))

        val refresh = home.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        // One load more adds two items to the first page's 19, giving 21, and the refresh layout
        // must settle back to idle.
        waitFor { rv.adapter!!.itemCount == 21 && refresh.state == RefreshState.None }
        assertEquals(listOf("每天喝多少水合适？", "孩子挑食怎么办？"), (19..20).map { cell(rv, it).findViewById<TextView>(R.id.contentTitle).text.toString() })
        refresh.autoLoadMore()
        waitFor { toast() == "没有更多数据了" && refresh.state == RefreshState.None }
        // The second load brings no items, so the count stays 21 and page stays 2.
        assertEquals(21 to 2, rv.adapter!!.itemCount to home.page)
    }

    // stand-in down → error layout; a tap retries and builds the feed
    @Test
    fun errorLayoutRetries() {
        // Binding a socket and closing it at once leaves a free port that nothing listens on.
        val closed = ServerSocket(0).use { it.localPort }
        try {
            System.setProperty("dev.api.url", "http://localhost:$closed/")
            // With dev.api.url pointing at the closed port, switchUrl(true) makes the home load
            // fail.
            RequestManager.switchUrl(true)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val error = main.findViewById<View>(R.id.errorLayout)
            waitFor { error.visibility == View.VISIBLE }
            assertEquals("获取数据失败，点击重试！", main.findViewById<TextView>(R.id.errorText).text.toString())
            RequestManager.switchUrl(false)
            // nothing to add to yet: load more ends without a request
            val refresh = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refresh.autoLoadMore()
            waitFor { refresh.state == RefreshState.None }
            assertEquals(1, main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().page)
            error.performClick()
            val rv = main.findViewById<RecyclerView>(R.id.homeRecyclerView)
            // 19 is the full first page, the same count feedShowsCellsAndPages starts from.
            waitFor { rv.adapter?.itemCount == 19 }
            assertEquals(View.GONE, error.visibility)
        } finally {
            // The server URL is restored even when the test fails, so later tests in this JVM
            // reach it again.
            System.setProperty("dev.api.url", server.url())
            RequestManager.switchUrl(false)
        }
    }
}
