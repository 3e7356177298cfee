/*
 * Runs the launch path once and prints what shows instead of asserting. It waits until the splash
 * either finishes or shows a dialog. If the splash started another activity, that intent is
 * replayed into MainActivity and awaited until more than 12 texts show. Then the screen's texts
 * and each showing dialog's texts are printed.
 */
package com.lanneto.user

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: SplashActivity as the launcher starts it, against the backend at
 * api.url, printing what shows once the version check has answered.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppTest.waitFor { splash.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true }
        var showing: Activity = splash
        val next = shadowOf(splash).nextStartedActivity
        if (next != null) {
            showing = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            AppTest.waitFor { AppTest.texts(showing).size > 12 }
        }
        println("Showing: ${showing.javaClass.name}")
        AppTest.texts(showing).forEach { println("  $it") }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("Dialog:")
            AppTest.texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
    }
}
