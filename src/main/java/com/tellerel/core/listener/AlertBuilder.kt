/*
 * Turns AccountListener into a lambda builder. Each setter stores an action that the matching
 * override runs later, and each action starts as a no-op. Only four callbacks are routed;
 * onFailed, onError, showMessage and the list callbacks keep the interface's empty bodies.
 */
package com.tellerel.core.listener

/* 对话框与请求的回调: yes { } no { } success { bean -> } fail { error -> } */
class AlertBuilder : AccountListener {
    private var yesAction: () -> Unit = {}
    private var noAction: () -> Unit = {}
    private var successAction: (Any?) -> Unit = {}
    private var failAction: (String) -> Unit = {}

    /**
     * Calling a setter again replaces the stored action instead of adding to it.
     */
    fun yes(action: () -> Unit) {
        yesAction = action
    }

    fun no(action: () -> Unit) {
        noAction = action
    }

    fun success(action: (Any?) -> Unit) {
        successAction = action
    }

    fun fail(action: (String) -> Unit) {
        failAction = action
    }

    override fun onYesClick() = yesAction()

    override fun onNoClick() = noAction()

    override fun onSuccess(bean: Any?) = successAction(bean)

    override fun onFail(error: String) = failAction(error)
}
