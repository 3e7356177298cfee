/*
 * Checks two UserApplication behaviours. Its activitys list tracks WebViewActivity instances as
 * they are created and destroyed, and finishAllActivity finishes the ones left. initThird starts
 * JPush and JCollectionAuth only once the agreeYinSi preference is true.
 */
package com.lanneto.user

import com.blankj.utilcode.util.SPUtils
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.lanneto.user.ui.act.WebViewActivity
import com.lanneto.user.utils.finishAllActivity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class AppLifecycleTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication() as UserApplication

    /**
     * Builds and fully sets up a WebViewActivity for the url and returns the controller, so the
     * test can drive its lifecycle later.
     */
    private fun page(url: String) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(app, WebViewActivity::class.java).putExtra("urlKey", url)).setup()

    // the activity list follows created/destroyed activities and finishAllActivity finishes them all.
    @Test
    fun activityListFollowsLifecycleAndFinishAll() {
        val first = page("https://h5.example/1")
        val second = page("https://h5.example/2")
        assertEquals(listOf(first.get(), second.get()), app.activitys)
        first.pause().stop().destroy()
        assertEquals(listOf(second.get()), app.activitys)
        val third = page("https://h5.example/3")
        finishAllActivity()
        assertTrue(second.get().isFinishing && third.get().isFinishing)
    }

    /**
     * Opens a private static field by reflection, so get and set are then called with a null
     * instance.
     */
    private fun stub(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }

    // push and collection start only once consent is saved (push state reset as in a new process).
    @Test
    fun thirdPartySdksStartOnlyAfterConsent() {
        val auth = stub(JCollectionAuth::class.java, "auth")
        // Blanking the cached registration id keeps the first check from passing on a value left
        // by an earlier test.
        stub(JPushInterface::class.java, "registrationId").set(null, "")
        SPUtils.getInstance().put("agreeYinSi", false)
        app.initThird()
        assertEquals("", JPushInterface.getRegistrationID(app))
        assertFalse(auth.getBoolean(null))
        SPUtils.getInstance().put("agreeYinSi", true)
        app.initThird()
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        assertTrue(auth.getBoolean(null))
    }
}
