/*
 * Drives the science tab of MainActivity under Robolectric and checks what it shows from the
 * server's topic and content responses. The two helpers read titles by scrolling a RecyclerView
 * row by row, and gather every RecyclerView under a view; views, texts, waitFor and toast come
 * from AppTest. One test points RequestManager at an address with nothing listening so the topic
 * request fails, and always restores the address in finally. The other walks through topics,
 * paging, tag switching, search and refresh as one sequence, where each step relies on the state
 * the step before left.
 */
package com.lanneto.user

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanneto.user.net.RequestManager
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.ui.fragment.KePuFragment
import com.lanneto.user.view.TagGroup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

class KepuTest : AppTest() {
    private val topics = listOf("健康科普", "儿童健康", "慢病管理")

    /**
     * Scrolls to each position before reading it, because RecyclerView only binds holders for rows
     * that are laid out; waitFor lets the layout pass run so findViewHolderForAdapterPosition
     * stops returning null.
     */
    private fun titles(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { i ->
        rv.scrollToPosition(i)
        waitFor { rv.findViewHolderForAdapterPosition(i) != null }
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.contentTitle).text.toString()
    }

    /**
     * The tests use this count to tell how many topic pages have built their list so far.
     */
    private fun lists(v: View) = views(v).filterIsInstance<RecyclerView>()

    // topics fail to load: the tags show none, and load more waits for a first list
    @Test
    fun topicsFailureLeavesTagsAndLoadMoreIdle() {
        try {
            // ServerSocket(0) takes a free port and `use` closes it at once, so requests sent to
            // this URL find nothing listening and fail.
            System.setProperty("dev.api.url", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
            // The property is set before switching, so the debug address in effect is the
            // unreachable one.
            RequestManager.switchUrl(true)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<View>(R.id.kepuLinear).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val root = main.supportFragmentManager.fragments.filterIsInstance<KePuFragment>().single().requireView()
            // The tag panel still opens after the topics failed to load.
            root.findViewById<View>(R.id.showTagImage).performClick()
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tagGroupLL).visibility)
            waitFor { main.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }
            // Switches back to the working release address before load more, so the empty list
            // below comes from load more building no page on its own, not from a failed request.
            RequestManager.switchUrl(false)
            val refresh = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refresh.autoLoadMore()
            waitFor { refresh.state == RefreshState.None }
            assertEquals(emptyList<RecyclerView>(), lists(root))
        } finally {
            // Restores the shared server URL and release mode even when an assertion fails,
            // because later tests in the same process read both.
            System.setProperty("dev.api.url", server.url())
            RequestManager.switchUrl(false)
        }
    }

    // topics → pages, indicator, tags; content per topic; load more; tag switches topic; search; refresh replaces
    @Test
    fun topicsPagesAndContent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.kepuLinear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val kepu = main.supportFragmentManager.fragments.filterIsInstance<KePuFragment>().single()
        val root = kepu.requireView()
        val pager = root.findViewById<ViewPager>(R.id.kepuViewPager)
        // The first topic page builds its list only after both the topic request and its content
        // request have returned.
        waitFor { lists(pager).isNotEmpty() }
        assertEquals(3, pager.adapter!!.count)
        assertEquals(topics, texts(root.findViewById<View>(R.id.magicIndicator)))
        val first = lists(pager).single()
        val page0 = first.parent as View
        val firstPage = listOf("感冒了一定要吃抗生素吗？", "春季过敏怎么办", "孕期运动指南", "每天喝多少水合适？", "失眠的自我调节")
        assertEquals(firstPage, titles(first))

        val refresh = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        // Five first-page items plus two from load more give 7; waiting for RefreshState.None as
        // well makes the next autoLoadMore start from an idle layout.
        waitFor { first.adapter!!.itemCount == 7 && refresh.state == RefreshState.None }
        assertEquals(listOf("家庭急救：海姆立克法", "体检报告里的箭头要紧吗？"), titles(first).drop(5))
        refresh.autoLoadMore()
        // A second load more brings nothing new: the toast appears and the count stays at 7.
        waitFor { toast() == "没有更多数据了" && refresh.state == RefreshState.None }
        assertEquals(7, first.adapter!!.itemCount)

        root.findViewById<View>(R.id.showTagImage).performClick()
        val tags = root.findViewById<TagGroup>(R.id.tag_group)
        assertEquals(topics, texts(tags))
        // The tag for the current topic, index 0, is drawn in the selected colour c_337dea.
        assertEquals(main.getColor(R.color.c_337dea), (tags.getChildAt(0) as TextView).currentTextColor)
        tags.getChildAt(1).performClick()
        // Tapping the second tag moves the pager to page 1, which builds its own list, so two
        // lists exist now.
        waitFor { lists(pager).size == 2 }
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE to View.GONE, root.findViewById<View>(R.id.indicatorLL).visibility to root.findViewById<View>(R.id.tagGroupLL).visibility)
        assertEquals(listOf("宝宝发烧怎么护理", "孩子挑食怎么办？"), titles((lists(pager) - first).single()))

        // back to a topic already shown: its page holds only the new list, and load more grows that one
        views(root.findViewById<View>(R.id.magicIndicator)).filterIsInstance<TextView>().first { it.text == topics[0] }.performClick()
        // page0 now holds a list other than `first`; after load more it holds exactly one list,
        // the new one, grown to 7 items.
        waitFor { lists(page0).any { it !== first } }
        refresh.autoLoadMore()
        waitFor { lists(page0).last().adapter!!.itemCount == 7 && refresh.state == RefreshState.None }
        assertEquals(listOf(7), lists(page0).map { it.adapter!!.itemCount })

        root.findViewById<View>(R.id.kepuSearch).performClick()
        // Search opens WebViewActivity, with the search page's address passed under urlKey.
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra("urlKey")!!.startsWith("https://h5.example/search"))

        refresh.autoRefresh()
        // Refresh replaces the fragment's view, so the wait needs a new root that holds a list;
        // the first topic's five titles are back.
        waitFor { kepu.view.let { it != null && it !== root && lists(it).isNotEmpty() } }
        assertEquals(firstPage, titles(lists(kepu.requireView()).single()))
    }
}
