/*
 * installApk's denied action; it ignores the file it receives.
 */
package com.tellerel.core.util

import com.yanzhenjie.permission.Action
import java.io.File

internal object OnInstallDenied : Action<File> {
    override fun onAction(data: File) {
    }
}
