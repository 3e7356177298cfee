/*
 * Wraps each subclass layout inside the fragment_base FrameLayout. It also gives subclasses a
 * loading dialog and an error overlay with a retry. onAttach stores the context, which
 * onCreateView and showLoading then use. The wrapped view is handed to init in onViewCreated. A
 * tap on the error overlay calls againGetData, which subclasses override to reload.
 */
package com.lanneto.user.base

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.lanneto.user.R

abstract class BaseFragment : Fragment() {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready when
     * the layouts are inflated.
     */
    lateinit var mBaseContext: Context
        protected set

    abstract fun getContentLayout(): Int
    abstract fun init(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mBaseContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_base, container, false) as FrameLayout
        val layoutInflater = LayoutInflater.from(mBaseContext)
        val contentLayout = getContentLayout()
        // It is inflated without attaching, then added at index 0, so the views of fragment_base,
        // such as the error layout, are drawn above the content.
        val contentView = layoutInflater.inflate(contentLayout, view, false)
        view.addView(contentView, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    var dialog: AlertDialog? = null

    fun showLoading() {/*展示LoadingDialog*/
        if (dialog != null && dialog!!.isShowing) {/*防止重复加载*/
            return
        }
        val loadingView = LayoutInflater.from(mBaseContext).inflate(R.layout.loading, null)
        val loadingDialog = AlertDialog.Builder(mBaseContext)
            .setView(loadingView).create()
        dialog = loadingDialog
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        loadingDialog.setCancelable(false)
        try {
            loadingDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    fun dismissLoading() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * 展示请求失败的页面,点击可重新获取数据
     */
    fun showErrorLayoutWithFailure() {
        // requireView throws IllegalStateException if it is called before the view exists or after
        // it has been destroyed. The overlay stays visible after a tap until goneErrorLayout is
        // called.
        requireView().findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.errorText).text = "获取数据失败，点击重试！"
        requireView().findViewById<LinearLayout>(R.id.errorLayout).setOnClickListener { againGetData() }
    }

    /**
     * 隐藏请求失败的布局页面
     */
    fun goneErrorLayout() {
        requireView().findViewById<LinearLayout>(R.id.errorLayout).visibility = View.GONE
    }

    /**
     * Does nothing by default, so tapping the error layout has no effect unless a subclass
     * overrides it.
     */
    open fun againGetData() {}

}
