package com.tellerel.core.beans

/* 通用返回: code 1 为成功 */
class Code<T>(var code: Int = 0, var message: String = "", var data: T? = null)

/* 分页列表: p 当前页, max_p 最后一页 */
class Codes<T>(
    var code: Int = 0,
    var message: String = "",
    var data: ArrayList<T> = ArrayList(),
    var p: Int = 0,
    var max_p: Int = 0
)

/**
 * Like Code, but data is a non-null String that defaults to empty.
 */
class CodeString(var code: Int = 0, var message: String = "", var data: String = "")
