package com.tellerel.core.api

import com.tellerel.core.MyApplication

/* H5 版: 进程名为 H5 包的进程名 */
class ModeChecker {
    /**
     * An exact match on the full process name; any other process name gives false.
     */
    fun isEnabled(): Boolean = MyApplication.instance.applicationInfo.processName == "a94h5.bjkyzh.combo"
}
