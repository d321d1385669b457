/*
 * Data holders for sign-in, tasks, the points mall, sharing and trades, each with defaults so it
 * has a no-argument constructor.
 */
package com.tellerel.core.beans

/* 签到日历: days 本月已签日期(yyyy-MM-dd), today 今日已签为 1, points 当前积分 */
class Sign(var days: ArrayList<String> = ArrayList(), var today: Int = 0, var points: Int = 0)

/* 任务: state 0 未完成, 1 已完成 */
class Task(var id: String = "", var title: String = "", var points: Int = 0, var state: Int = 0)

class PointMallBean(var id: String = "", var name: String = "", var image: String = "", var points: Int = 0)

/**
 * Carries the same fields as PointMallBean plus content.
 */
class ProductDetail(var id: String = "", var name: String = "", var image: String = "", var points: Int = 0, var content: String = "")

class Share(var title: String = "", var content: String = "", var icon: String = "", var url: String = "")

class Weal(var id: String = "", var title: String = "")

class Deal(var id: String = "", var title: String = "", var money: String = "")

/**
 * Carries the same fields as Deal.
 */
class DealProductDetail(var id: String = "", var title: String = "", var money: String = "")
