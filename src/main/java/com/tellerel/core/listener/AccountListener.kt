/*
 * Every data source method takes this callback type. Nothing in it is abstract, so an object that
 * overrides no method still compiles, and any outcome the caller does not override is dropped
 * without notice. The list, page and mall callbacks share the same list, p and max_p triple.
 */
package com.tellerel.core.listener

/* 请求回调: 每个方法默认为空, 按需覆写 */
interface AccountListener {
    fun showMessage(message: String) {}

    fun onDone() {}

    fun onSuccess(bean: Any?) {}

    fun onFailed() {}

    fun onFail(error: String) {}

    fun onError() {}

    fun onList(list: ArrayList<*>, p: Int, max_p: Int) {}

    fun onPage(list: ArrayList<*>, p: Int, max_p: Int) {}

    fun onListLoaded(list: ArrayList<*>, p: Int, max_p: Int) {}

    fun onTaskList(list: ArrayList<*>, message: String) {}

    fun onPointMall(list: ArrayList<*>, p: Int, max_p: Int, message: String) {}

    fun onYesClick() {}

    fun onNoClick() {}
}
