/*
 * Sets up the whole process. It stores itself for global access, centers all toasts and starts the
 * push, analytics and crash-report SDKs only after privacy consent. It also keeps a list of live
 * activities, adding each one when it is created and removing it when it is destroyed.
 */
package com.lanneto.user

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanneto.user.utils.AGREE_YINSI
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

class UserApplication : Application() {

    companion object {
        /**
         * Assigned first in onCreate; code that reads it before the Application is created gets
         * UninitializedPropertyAccessException.
         */
        lateinit var context: UserApplication
    }
    /**
     * Keeps activities in creation order, holding those that were created and not yet destroyed.
     */
    val activitys = mutableListOf<Activity>()
    override fun onCreate() {
        super.onCreate()
        context = this
        initToast()
        initThird()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
                LogUtils.e("name:${activity.componentName.className}")
                activitys.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                activitys.remove(activity)
            }

        })
    }

    fun initThird() {/*初始化第三方*/
        // Collection auth is turned off before the consent check. Without the AGREE_YINSI flag the
        // method returns here, so none of the SDKs below start and auth stays off.
        JCollectionAuth.setAuth(context,false)
        if(!SPUtils.getInstance().getBoolean(AGREE_YINSI)){
            return
        }

        JPushInterface.setSmartPushEnable(context,false)
        JCollectionAuth.enableAutoWakeup(context, false)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        // Auth is turned back on only after push has been initialised.
        JCollectionAuth.setAuth(context,true)
        LogUtils.e("packageName:${this.packageName},pushId:${ JPushInterface.getRegistrationID(this)}")
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY", "unknow",
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        //注册bugly组件
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }


    private fun initToast() {/*居中展示Toast*/
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    }

}
