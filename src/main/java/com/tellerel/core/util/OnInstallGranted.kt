/*
 * installApk's granted action; it ignores the file it receives.
 */
package com.tellerel.core.util

import com.yanzhenjie.permission.Action
import java.io.File

internal object OnInstallGranted : Action<File> {
    override fun onAction(data: File) {
    }
}
