/*
 * Loads one of the user's questions by id and shows it as a single scrolling list, then lets the
 * user post a follow-up with at most one attached picture. A launch or a new intent runs
 * initContent, then handlePushClick, then getQuestionData, which passes the activity to
 * QuestionDataCallback; showDetailData and showStatus then read myQuestionDetailBean. The
 * follow-up dialog picks an image with Matisse, uploads it through uploadImg(), and on submit
 * joins the uploadImg list into one string for commentStore. The companion's pushQuestionId is
 * shared by every instance and is cleared in onDestroy.
 */
package com.lanneto.user.ui.act

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.R
import com.lanneto.user.base.TopBarBaseActivity
import com.lanneto.user.net.RequestManager
import com.lanneto.user.net.bean.MyQuestionDetailBean
import com.lanneto.user.net.bean.PushBean
import com.lanneto.user.utils.UserPermissionUtils
import com.lanneto.user.utils.isLogin
import com.google.gson.Gson
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.util.LinkedList

class MyQuestionActivity : TopBarBaseActivity() {

    /**
     * Stays null until it is set from outside this class. showDetailData returns early on null,
     * but showStatus and the submit handler use !! and need both the bean and its data set first.
     */
    var myQuestionDetailBean: MyQuestionDetailBean? = null
    /**
     * Assigned in onActivityResult just before uploadImg() reads entry 0 of it.
     */
    lateinit var mSelected: List<String>
    /**
     * View-type ids passed to the section adapters. contentType is shared by the question text and
     * the doctor's reply, and zhuiwenButtonType is shared by ZhuiwenButtonAdapter and
     * ZhuiwenMsgAdapter.
     */
    private val titleType = 1
    private val timeType = 2
    private val contentType = 3
    private val picType = 4
    private val tipsType = 5
    private val lineType = 6
    private val doctorTextType = 7
    private val doctorType = 8
    private val zhuiwenButtonType = 9
    private val answerTipsType = 10
    private val zhuiwenItemType = 11
    private val huifuItemType = 12

    /**
     * Both are lateinit and are reassigned each time showCustomViewDialog opens, so
     * showQuestionImage must run only after the dialog has been shown.
     */
    lateinit var addPicGroup: Group
    lateinit var questionPicRecyclerView: RecyclerView
    /**
     * Set true only by requestPermission, and only when verifyPermission reports the permissions
     * as granted.
     */
    var isCanReadExternalStorage: Boolean = false

    companion object {
        private const val questionIdKey = "questionIdKey"
        /**
         * Lives in the companion, so it is shared across instances. handlePushClick sets it from
         * the push payload's data_id.
         */
        var pushQuestionId = ""

        /**
         * The extra written here takes priority over pushQuestionId in getQuestionData.
         */
        fun forward(context: Context, questionId: String) {
            val intent = Intent(context, MyQuestionActivity::class.java)
            intent.putExtra(questionIdKey, questionId)
            context.startActivity(intent)
        }
    }

    /**
     * True only between a push-driven onNewIntent and the next getQuestionData call.
     */
    var reload = false
    override fun showCenterText(centerText: TextView) {
        super.showCenterText(centerText)
        centerText.text = "我的提问"
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A push (no question extra) makes getQuestionData use pushQuestionId for this one load; a
        // forward's extra is read as at launch.
        reload = TextUtils.isEmpty(intent.getStringExtra(questionIdKey))
        initContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing it means a later instance launched without an id extra falls back to "" and not
        // to this push's id.
        pushQuestionId = ""
    }

    override fun getTopBarBottomContentLayout(): Int {
        return R.layout.activity_my_question
    }

    /**
     * Reads the push payload from the intent's data URI string; if that is empty, it reads the
     * JMessageExtra extra. A forward intent carries neither, so data stays null and only the
     * question id extra is used.
     */
    fun handlePushClick() {
        var data: String? = null
        if (intent.data != null) {
            data = intent.data.toString()
        }
        if (TextUtils.isEmpty(data)) {
            if (intent.extras != null) {
                val bundle = intent.extras
                data = bundle!!.getString("JMessageExtra")
            }
        }
        LogUtils.e("push data:$data")
        // The login check comes before parsing, so a logged-out user gets neither a pushQuestionId
        // update nor a load.
        if (!isLogin(this, true)) {
            return
        }
        if (!TextUtils.isEmpty(data)) {
            // Gson throws on malformed JSON, and nothing in this method catches the exception.
            val bean = Gson().fromJson(data, PushBean::class.java)
            pushQuestionId = bean.data_id
        }
        getQuestionData()
    }

    /**
     * The base class hook, which onNewIntent calls again so that every new intent reloads the
     * question.
     */
    override fun initContent() {
        handlePushClick()
    }

    private fun getQuestionData() {
        // Example: forward(ctx, "42") requests "42". A push launch with no extra and data_id "7"
        // falls back to "7".
        var questionId = intent.getStringExtra(questionIdKey)
        if (TextUtils.isEmpty(questionId)) {
            questionId = pushQuestionId
        }
        // After a push's onNewIntent the id comes only from pushQuestionId; otherwise
        // the extra wins and the push id is the fallback when it is empty. reload is reset here,
        // so only one request uses the push id.
        RequestManager.getMyQuestionDetail(if (reload) pushQuestionId else questionId!!, QuestionDataCallback(this))

        reload = false
    }

    /**
     * Rebuilds the layout manager and every section adapter on each call. The order of the adds is
     * the order the sections appear on screen.
     */
    fun showDetailData() {

        if (myQuestionDetailBean == null) {
            return
        }

        val virtualLayoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.myDetailRecyclerView).layoutManager = virtualLayoutManager
        val adapters = LinkedList<DelegateAdapter.Adapter<*>>()

        //标题
        adapters.add(
                DetailTitleAdapter(this, LinearLayoutHelper(), titleType)
        )

        //时间
        adapters.add(
                DetailTimeAdapter(this, LinearLayoutHelper(), timeType)
        )

        //正文
        adapters.add(
                DetailContentAdapter(this, LinearLayoutHelper(), contentType)
        )

        //图片
        if (myQuestionDetailBean?.data?.img != null && myQuestionDetailBean?.data?.img!!.isNotEmpty()) {
            // A four-column grid with autoExpand off, so a single picture keeps a quarter-width
            // cell. It has 11dp gaps and 15dp left, right and bottom margins, and holds one item
            // per entry in img.
            val gridLayoutHelper = GridLayoutHelper(4)
            gridLayoutHelper.setAutoExpand(false)
            gridLayoutHelper.hGap= ConvertUtils.dp2px(11f)
            gridLayoutHelper.vGap = ConvertUtils.dp2px(11f)
            gridLayoutHelper.setMarginLeft(ConvertUtils.dp2px(15f))
            gridLayoutHelper.setMarginRight(ConvertUtils.dp2px(15f))
            gridLayoutHelper.setMarginBottom(ConvertUtils.dp2px(15f))
            adapters.add(
                    DetailPicAdapter(this, gridLayoutHelper, myQuestionDetailBean?.data?.img?.size!!, picType)
            )
        }


        //修改提示
        if (!TextUtils.isEmpty(myQuestionDetailBean?.data?.ident_content)) {
            // The edit-hint section appears only when ident_content is non-empty.
            adapters.add(
                    DetailTipsAdapter(this, LinearLayoutHelper(), tipsType)
            )
        }

        //分割线
        adapters.add(
                DetailLineAdapter(this, SingleLayoutHelper(), lineType)
        )

        //医生回复字样
        if (myQuestionDetailBean?.data?.answer != null) {
            // The whole reply block depends on answer being non-null. Without it, the list ends at
            // the divider line.
            adapters.add(
                    DetailDoctorTextAdapter(this, LinearLayoutHelper(), doctorTextType)

            )

            // 医生信息
            adapters.add(
                    DetailDoctorAdapter(this, LinearLayoutHelper(), doctorType)
            )

            //医生回复内容
            adapters.add(
                    DetailDoctorContentAdapter(this, LinearLayoutHelper(), contentType)
            )

            //追问字样
            if (myQuestionDetailBean?.data?.comment_count == 0) {
                // Only a count of exactly 0 shows the button. A non-zero count, or a null one from
                // the safe-call chain, takes the else branch.
                adapters.add(
                        ZhuiwenButtonAdapter(this, LinearLayoutHelper(), zhuiwenButtonType)
                )
            } else {
                adapters.add(
                        ZhuiwenMsgAdapter(this, LinearLayoutHelper(), zhuiwenButtonType)
                )
            }
            // Checked separately from comment_count, so the items follow whatever the comment list
            // holds. Each comment gets its own helper.
            if (myQuestionDetailBean?.data?.comment != null) {

                for (position in 0 until myQuestionDetailBean?.data?.comment!!.size) {
                    val linearLayoutHelper = LinearLayoutHelper()
                    // Only the last comment gets the 15dp bottom margin. With 3 comments,
                    // positions 0 and 1 get 0 and position 2 gets 15dp.
                    if (position == myQuestionDetailBean?.data?.comment!!.size - 1) {
                        linearLayoutHelper.setMarginBottom(ConvertUtils.dp2px(15f))
                    }else{
                        linearLayoutHelper.setMarginBottom(0)
                    }

                    val commentDataBean = myQuestionDetailBean?.data?.comment?.get(position)
                    adapters.add(
                            ZhuiwenItemAdapter(
                                    this,
                                    linearLayoutHelper,
                                    position,
                                    commentDataBean!!,
                                    zhuiwenItemType
                            )
                    )

                }
            }

            //追问提示
            if (!TextUtils.isEmpty( myQuestionDetailBean?.data?.answer?.prompt )){
                // Shown only when the answer's prompt is non-empty, and placed after all follow-up
                // items.
                adapters.add(
                    AnswerTipsAdapter(this, LinearLayoutHelper(), answerTipsType)
                )
            }

        }

        // setAdapters replaces whatever set the recycler showed before, so repeated calls do not
        // stack sections.
        val delegateAdapter = DelegateAdapter(virtualLayoutManager)
        delegateAdapter.setAdapters(adapters)
        findViewById<RecyclerView>(R.id.myDetailRecyclerView).adapter = delegateAdapter
    }

    /**
     * Sets the recycler's height by hand from the picture count and the screen width, then
     * attaches a single PicAdapter grid.
     */
    fun showPic(picRecy: RecyclerView, pics: MutableList<String>) {
        val virtualLayoutManager = VirtualLayoutManager(this)
        picRecy.layoutManager = virtualLayoutManager
        val adapters = LinkedList<DelegateAdapter.Adapter<*>>()

        //图片
        val gridLayoutHelper = GridLayoutHelper(4)
        gridLayoutHelper.setAutoExpand(false)
        gridLayoutHelper.hGap = ConvertUtils.dp2px(11f)
        gridLayoutHelper.vGap = ConvertUtils.dp2px(11f)
        adapters.add(
                PicAdapter(this, gridLayoutHelper, pics, pics.size, picType)
        )


        val delegateAdapter = DelegateAdapter(virtualLayoutManager)
        delegateAdapter.setAdapters(adapters)
        // Rows of the four-column grid, rounded up: 4 pics give 1 row, 5 give 2 and 9 give 3.
        val rows = (pics.size + 3) / 4
        val layoutParams = picRecy.layoutParams
        val statusHeight = ConvertUtils.dp2px(20f)
        // One square cell is the screen width minus 2×15dp, 2×10dp and three 11dp gaps, divided by
        // 4 with integer division. Example at 3px per dp on a 1080px screen: (1080−90−60−99)/4 =
        // 207, so 2 rows give 414.
        val cellsHeight = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(15f) * 2 - ConvertUtils.dp2px(10f) * 2 - ConvertUtils.dp2px(
                        11f) * 3) / 4 * rows
        // Adds one 11dp gap per row. Continuing the example: 66 + 414 + 60 for the 20dp strip =
        // 540px. Zero pictures leave just the 20dp strip.
        val gapsHeight = if (rows != 0) ConvertUtils.dp2px(11f) * rows else 0
        layoutParams.height = statusHeight+cellsHeight + gapsHeight
        picRecy.layoutParams = layoutParams
        picRecy.adapter = delegateAdapter

    }

    /**
     * Status 2 hides the whole status strip. Statuses 0, 1 and 3 set their own image. Any other
     * value keeps the layout's image but still fills both texts.
     */
    fun showStatus() {
        if (myQuestionDetailBean!!.data!!.status == 2){
            findViewById<LinearLayout>(R.id.statusLL).visibility=View.GONE
        }else{
            when(myQuestionDetailBean!!.data!!.status){
                0->findViewById<ImageView>(R.id.showStatusImg).setImageResource(R.mipmap.pic_shenhe)
                1->findViewById<ImageView>(R.id.showStatusImg).setImageResource(R.mipmap.pic_wait_solve)
                3->findViewById<ImageView>(R.id.showStatusImg).setImageResource(R.mipmap.pic_shenhe_failure)
            }

            findViewById<TextView>(R.id.showStatusText).text = myQuestionDetailBean?.data?.status_name
            findViewById<TextView>(R.id.showStatusOriginalText).text=myQuestionDetailBean?.data?.status_name_content
        }
    }

    /**
     * Cleared when the dialog is closed or cancelled. Its size plus one sets the cell count in
     * showQuestionImage, and on submit its entries are joined with commas.
     */
    val uploadImg: MutableList<String> = ArrayList()
    /**
     * 追问弹框
     */
    fun showCustomViewDialog(dialogBehavior: DialogBehavior = ModalDialog) {
        val dialog = MaterialDialog(this, dialogBehavior).apply {
            // Peek height (70% of screen) exists only for a bottom-sheet behavior; the default
            // ModalDialog goes without.
            if (dialogBehavior is BottomSheet) setPeekHeight((ScreenUtils.getScreenHeight() * 0.7).toInt())
            customView(R.layout.custom_my_detail_dialog, scrollable = true, horizontalPadding = true)
            show()
        }
        // getCustomView works only after customView has been set in the apply block above.
        val customView = dialog.getCustomView()
        val contentEditText = customView.findViewById<EditText>(R.id.contentEditText)
        val submitButton = customView.findViewById<TextView>(R.id.submitButton)
        customView.setPadding(ConvertUtils.dp2px(15f),0,ConvertUtils.dp2px(15f),0)

        customView.findViewById<ImageView>(R.id.closeImage).setOnClickListener{
            dialog.dismiss()
            uploadImg.clear()
        }

        addPicGroup=customView.findViewById<Group>(R.id.addPicGroup)
        questionPicRecyclerView = customView.findViewById<RecyclerView>(R.id.questionPicRecyclerView)

        // The permission request runs first and the flag is checked right after. Only a true flag
        // opens the picker; otherwise the user sees a toast asking them to grant storage access in
        // settings.
        customView.findViewById<ImageView>(R.id.addPic).setOnClickListener {
            requestPermission()
            if (!isCanReadExternalStorage) {
                ToastUtils.showShort("请到设置中开启读取手机存储权限后重试")
                return@setOnClickListener
            }
            selectImageFromSd()
        }
        customView.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            dialog.dismiss()
            uploadImg.clear()
        }

        submitButton.setOnClickListener {
            // Empty input keeps the dialog open with its pictures; otherwise it closes and sends.
            val content=contentEditText.text.toString()
            if (TextUtils.isEmpty(content)){
                ToastUtils.showShort("请先输入内容")
                return@setOnClickListener
            }
            dialog.dismiss()
            // Example: ["a", "b"] builds "a,b," and the trailing comma is cut to give "a,b". An
            // empty list gives "".
            val builder=StringBuilder()
            if (uploadImg.isNotEmpty()){
                uploadImg.forEach {
                    builder.append("$it,")
                }
            }

            val uploadImgString=if (TextUtils.isEmpty(builder.toString())) ""
            else builder.toString().substring(0,builder.toString().length-1)

            // The loading indicator goes up before the request, and the activity is handed to
            // CustomViewDialogCallback with the question's id.
            showLoading()
            RequestManager.commentStore(
                    myQuestionDetailBean!!.data!!.id,
                    content=content,
                    fujian=uploadImgString,requestManagerCallback=CustomViewDialogCallback(this))
        }

    }

    /**
     * Opens Matisse for images only. It allows camera capture through the
     * com.lanneto.user.fileprovider authority, limits selection to one picture and uses request
     * code 1.
     */
    fun selectImageFromSd() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .capture(true)
                .captureStrategy(CaptureStrategy(
                        true,
                        "com.lanneto.user.fileprovider"))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(
                        resources
                                .getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(1)

    }

    /**
     * Only resultCode is checked, so any RESULT_OK result arriving here is read as a Matisse path
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainPathResult(data)
            uploadImg()
        }

    }

    /**
     * 上传图片
     */
    private fun uploadImg() {
        // Uploads only the first path, which matches maxSelectable(1), with the loading indicator
        // shown while the request runs.
        showLoading()
        RequestManager.uploadImage(File(mSelected[0]), UploadImgCallback(this))
    }

    /**
     * Swaps the add-picture group for the grid. The grid's item count is uploadImg.size + 1, one
     * cell more than the stored entries.
     */
    fun showQuestionImage() {
        addPicGroup.visibility=View.GONE
        questionPicRecyclerView.visibility=View.VISIBLE

        questionPicRecyclerView.setNestedScrollingEnabled(false)
        questionPicRecyclerView.setHasFixedSize(true)
        val virtualLayoutManager = VirtualLayoutManager(this)
        questionPicRecyclerView.layoutManager = virtualLayoutManager
        val adapters = LinkedList<DelegateAdapter.Adapter<*>>()

        //图片
        val gridLayoutHelper = GridLayoutHelper(4)
        gridLayoutHelper.setAutoExpand(false)
        gridLayoutHelper.hGap = ConvertUtils.dp2px(11f)
        gridLayoutHelper.vGap = ConvertUtils.dp2px(11f)
        adapters.add(
                QuestionImageAdapter(this, gridLayoutHelper, uploadImg.size + 1, picType)
        )


        val delegateAdapter = DelegateAdapter(virtualLayoutManager)
        delegateAdapter.setAdapters(adapters)
        questionPicRecyclerView.adapter = delegateAdapter
    }

    /**
     * 申请读取，在摄像，存储权限
     */
    @SuppressLint("CheckResult")
    private fun requestPermission() {
        // If verifyPermission passes, only the flag is set. Otherwise an explanatory dialog
        // appears: its "确定" negative button requests read storage, write storage and camera, with
        // the result going to PermissionStorageObserver, and its "取消" positive button just closes
        // the dialog.
        val rxPermissions = RxPermissions(this)
        if (UserPermissionUtils.verifyPermission(
                        rxPermissions, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            isCanReadExternalStorage = true
        } else {
            AlertDialog.Builder(this).setMessage(
                    "相机，存储相关权限仅用于当前的资料获取使用，请知晓！").setNegativeButton(
                    "确定") { _, _ ->
                rxPermissions.request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                        .subscribe(
                                PermissionStorageObserver(this))

            }
                    .setPositiveButton("取消", null)
                    .show()
        }
    }

}
