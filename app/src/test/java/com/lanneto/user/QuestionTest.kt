/*
 * Covers the free-question list in FreeConsultingActivity and the question detail in
 * MyQuestionActivity against the shared server's question data. openQuestion starts the detail for
 * an id and waits until myQuestionDetailBean is loaded, so callers can read status views at once;
 * they wait for list rows separately. The h2000dp qualifier gives a tall screen, so lists lay out
 * many rows and childCount covers them. The tests check status colours and navigation, the no-data
 * layout and its retry, and detail content with picture preview. They also check the status bar
 * for each status, a nine-picture follow-up grid, and a follow-up with a picked picture whose
 * uploaded bytes the server serves back.
 */
package com.lanneto.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.blankj.utilcode.util.SPUtils
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.NoDataBean
import com.lanneto.user.ui.act.FreeConsultingActivity
import com.lanneto.user.ui.act.MyQuestionActivity
import com.lanneto.user.utils.TOKEN_KEY
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.util.Base64

@Config(qualifiers = "h2000dp")
class QuestionTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication() as UserApplication

    private fun openQuestion(id: String): MyQuestionActivity {
        val intent = Intent(app, MyQuestionActivity::class.java).putExtra("questionIdKey", id)
        val act = Robolectric.buildActivity(MyQuestionActivity::class.java, intent).setup().get()
        waitFor { act.myQuestionDetailBean != null }
        return act
    }


    private fun color(id: Int) = app.resources.getColor(id)

    // the list shows each question with its status colour; a tap opens that question.
    @Test
    fun freeQuestionsListColoursStatusesAndOpensDetail() {
        loginAs("13800000001", "abc123")
        val act = Robolectric.buildActivity(FreeConsultingActivity::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.freeRecyclerView)
        // Five rows appear once the list loads; the tall screen lets all of them attach.
        waitFor { list.childCount == 5 }
        val rows = (0 until 5).map { list.getChildAt(it) }
        assertEquals(listOf("头疼", "宝宝出疹子", "孕早期可以喝咖啡吗", "血压140/90需要吃药吗", "孩子咳嗽一周了怎么办"),
            rows.map { it.findViewById<TextView>(R.id.freeItemTitle).text.toString() })
        val status = rows.map { it.findViewById<TextView>(R.id.freeItemStatus) }
        // Each status text has its colour: rejected c_ee7777, in review c_ed9f17, awaiting an
        // answer c_6d6d6d, and answered c_337dea.
        assertEquals(listOf("审核未通过", "审核中", "待解答", "已解答", "已解答"), status.map { it.text.toString() })
        assertEquals(listOf(R.color.c_ee7777, R.color.c_ed9f17, R.color.c_6d6d6d, R.color.c_337dea, R.color.c_337dea).map(::color),
            status.map { it.currentTextColor })
        // The third row is question 3, whose id is passed on as questionIdKey.
        rows[2].performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(MyQuestionActivity::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("questionIdKey"))
        act.findViewById<SmartRefreshLayout>(R.id.freeRefreshLayout).autoLoadMore()
        waitFor { toast() == "没有更多数据了" }
        // Load more finds no further items, so the count stays at 5.
        assertEquals(5, list.adapter!!.itemCount)
    }

    // a user without questions gets the no-data layout; a retry that finds some hides it, a refresh that finds none empties the list.
    @Test
    fun freeQuestionsEmptyShowsNoData() {
        // A newly registered user has no questions; the test keeps this user's token to switch
        // back to later.
        registerUser("13900001415", "pw1415")
        val none = SPUtils.getInstance().getString(TOKEN_KEY)
        val act = Robolectric.buildActivity(FreeConsultingActivity::class.java).setup().get()
        val error = act.findViewById<View>(R.id.errorLayout)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals("暂无数据", act.findViewById<TextView>(R.id.errorText).text.toString())
        // After switching to a user who has questions, a tap on the error layout retries the load
        // and fills the list.
        SPUtils.getInstance().remove(TOKEN_KEY)
        loginAs("13800000001", "abc123")
        error.performClick()
        val list = act.findViewById<RecyclerView>(R.id.freeRecyclerView)
        waitFor { list.childCount == 5 }
        assertEquals(View.GONE, error.visibility)
        // Putting back the empty user's token and refreshing shows the no-data layout again and
        // leaves no rows.
        SPUtils.getInstance().put(TOKEN_KEY, none)
        act.findViewById<SmartRefreshLayout>(R.id.freeRefreshLayout).autoRefresh()
        waitFor { error.visibility == View.VISIBLE && list.childCount == 0 }
    }

    // question, pictures (preview at the tapped one), doctor answer, comments and count; status 2 hides the bar.
    @Test
    fun questionDetailShowsQuestionAnswerAndComments() {
        loginAs("13800000001", "abc123")
        val act = openQuestion("1")
        val list = act.findViewById<RecyclerView>(R.id.myDetailRecyclerView)
        // More than 10 children means the answer and comments have been laid out, not just the
        // header.
        waitFor { list.childCount > 10 }
        val shown = texts(list)
        // The follow-up count in the header is read from the server's stored comments for question
        // 1, not written out by hand.
        assertEquals(listOf("孩子咳嗽一周了怎么办", "2024-05-01 09:30", "5岁男孩，咳嗽一周，夜里加重，不发烧。", "医生回答", "王明", "王明 主任医师",
            "市第一人民医院 儿科", "小儿呼吸道疾病", "夜间咳嗽加重可能是咳嗽变异性哮喘或鼻后滴漏，建议到儿科门诊查血常规和胸片。", "2024-05-01 14:00",
            "追问(${server.comments("1")!!.size()})", "追问：需要做雾化吗？", "2024-05-01 15:10", "回复：先查明原因，必要时在医生指导下雾化。"), shown.take(14))
        assertEquals("如有疑问，可继续向医生追问", shown.last())
        // Question 1 has status 2, for which the status bar stays hidden.
        assertEquals(View.GONE, act.findViewById<View>(R.id.statusLL).visibility)
        val pics = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.id == R.id.gridImage }
        assertEquals(2, pics.size)
        // Tapping the second picture opens a preview dialog whose pager holds both pictures and
        // starts at index 1.
        pics[1].performClick()
        val pager = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ViewPager>().single()
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }

    // status 0/1/3 show the bar with its image and texts; ident_content shows as a tip.
    @Test
    fun questionStatusBarAndTips() {
        loginAs("13800000001", "abc123")
        var act: MyQuestionActivity? = null
        // Questions 4, 3 and 5 are in review, awaiting an answer and rejected; each shows its own
        // image and two texts in the bar.
        for ((id, img, status) in listOf(Triple("4", R.mipmap.pic_shenhe, listOf("审核中", "您的提问正在审核，请耐心等待")),
                Triple("3", R.mipmap.pic_wait_solve, listOf("待解答", "审核已通过，医生将尽快为您解答")),
                Triple("5", R.mipmap.pic_shenhe_failure, listOf("审核未通过", "提问内容不符合规范，请修改后重新提交")))) {
            act = openQuestion(id)
            assertEquals(status, texts(act.findViewById<View>(R.id.statusLL)))
            assertEquals(img, shadowOf(act.findViewById<ImageView>(R.id.showStatusImg).drawable).createdFromResId)
        }
        // Only the last opened activity, question 5, is checked for the tip.
        val list = act!!.findViewById<RecyclerView>(R.id.myDetailRecyclerView)
        waitFor { list.childCount > 3 }
        assertTrue("请补充症状持续时间和年龄后重新提交" in texts(list))
    }

    // a follow-up's nine pictures get the three rows of the four-column grid, so the ninth shows.
    @Test
    fun followUpPicturesGetEveryRow() {
        loginAs("13800000002", "pass456")
        var stored = false
        // Stores a follow-up on question 6 with nine comma-separated picture URLs under the
        // server's files/ path.
        RequestManager.commentStore("6", "九张图", (1..9).joinToString(",") { "${server.url()}files/p$it.png" },
            object : RequestManager.RequestManagerCallback<NoDataBean> { override fun requestSuccess(t: NoDataBean) { stored = true } })
        waitFor { stored }
        val list = openQuestion("6").findViewById<RecyclerView>(R.id.myDetailRecyclerView)
        // Waits for the visible picture grid holding all nine pictures.
        waitFor { views(list).any { it.id == R.id.picRecyclerView && it.visibility == View.VISIBLE && (it as RecyclerView).childCount == 9 } }
        val grid = views(list).first { it.id == R.id.picRecyclerView && it.visibility == View.VISIBLE } as RecyclerView
        // The ninth child starts above the grid's bottom edge, so nine pictures in four columns
        // get all three rows and none is cut off.
        assertTrue(grid.getChildAt(8).top < grid.height)
    }

    // a follow-up with a picked picture: permission, picker, upload, submit; the stand-in holds it.
    @Test
    fun followUpWithPictureIsStored() {
        loginAs("13800000001", "abc123")
        val act = openQuestion("2")
        val list = act.findViewById<RecyclerView>(R.id.myDetailRecyclerView)
        waitFor { list.childCount > 5 }
        // Exactly one follow-up button in the list is visible.
        views(list).single { it.id == R.id.zhuiwenButton && it.visibility == View.VISIBLE }.performClick()
        val custom = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()
        // The first tap shows an AlertDialog; its negative button leads on to the runtime
        // permission request.
        custom.findViewById<View>(R.id.addPic).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { shadowOf(act).lastRequestedPermission != null }
        val req = shadowOf(act).lastRequestedPermission
        shadowOf(app).grantPermissions(*req.requestedPermissions)
        // Robolectric does not deliver the result on its own, so the test grants the permissions
        // and calls the callback itself.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // With permission granted, the second tap starts the picker for a result.
        custom.findViewById<View>(R.id.addPic).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
        // Writes the decoded PNG bytes to a cache file, whose file Uri is returned as the picked
        // image.
        val file = File(app.cacheDir, "follow.png").apply { writeBytes(png) }
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val grid = custom.findViewById<RecyclerView>(R.id.questionPicRecyclerView)
        // Once the picture is added, the grid's adapter reaches 2 items and the separate
        // add-picture group is hidden.
        waitFor { grid.adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(View.GONE, custom.findViewById<View>(R.id.addPicGroup).visibility)
        custom.findViewById<EditText>(R.id.contentEditText).setText("还需要复查吗？")
        custom.findViewById<View>(R.id.submitButton).performClick()
        waitFor { act.isFinishing }
        assertEquals("追问成功", toast())
        // The last stored comment on question 2 has the typed content and a one-element fujian
        // array; fetching that URL returns the same bytes that were picked.
        val stored = server.comments("2")!!.last().asJsonObject
        assertEquals("还需要复查吗？", stored["content"].asString)
        val url = stored["fujian"].asJsonArray.single().asString
        assertTrue(png.contentEquals(URL(url).readBytes()))
    }
}
