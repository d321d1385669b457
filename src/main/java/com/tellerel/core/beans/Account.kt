/*
 * Plain data holders for account screens. Every constructor parameter has a default, so Kotlin
 * also generates a no-argument constructor for each class, and an empty instance can be built with
 * nothing passed.
 */
package com.tellerel.core.beans

class UserInfo(var uid: String = "", var name: String = "", var phone: String = "", var email: String = "")

class MeBean(var uid: String = "", var name: String = "", var points: Int = 0)

class Safety(var phone: String = "", var email: String = "")

class TiedMoney(var id: String = "", var name: String = "")

/* 小号: 每个游戏下的小号列表 */
class Small(var id: String = "", var name: String = "", var data: ArrayList<Data> = ArrayList()) {
    /**
     * One entry in a Small's list, holding its uid and thh.
     */
    class Data(var uid: String = "", var thh: String = "")
}

class Address(var id: String = "", var name: String = "", var phone: String = "", var address: String = "")

class Collection(var id: String = "", var name: String = "", var icon: String = "")

class Gift(var id: String = "", var name: String = "", var code: String = "")

class GiftList(var id: String = "", var name: String = "", var content: String = "")

class PointDetail(var id: String = "", var title: String = "", var points: Int = 0, var time: String = "")
