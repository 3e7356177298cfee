/*
 * Copies each emitted permission result into the activity's isCanReadExternalStorage flag; a null
 * result throws.
 */
package com.lanneto.user.ui.act

import com.lanneto.user.custom.PermissionObserver

class PermissionStorageObserver(private val activity: MyQuestionActivity) :
    PermissionObserver<Boolean>() {
    override fun onNext(t: Boolean?) {
        activity.isCanReadExternalStorage = t!!
    }
}
