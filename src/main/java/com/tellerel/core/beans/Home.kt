/*
 * Data holders for the home page, games and the app config, each with defaults so it has a
 * no-argument constructor. Game extends LitePalSupport, so its instances can be stored through
 * LitePal, which MyApplication initializes at startup.
 */
package com.tellerel.core.beans

import org.litepal.crud.LitePalSupport

/* 首页: code "1" 为成功; data 为三个标签(人气热门/最新上架/新游预告)的游戏 */
class Home(
    var code: String = "",
    var message: String = "",
    var banner: ArrayList<Banner>? = null,
    var news: ArrayList<MainNews>? = null,
    var jingpin: ArrayList<Game>? = null,
    var data: ArrayList<ArrayList<Game>>? = null
)

class Banner(var gid: String? = null) {
    @JvmField
    var image: String = ""

    fun setImage(image: String) {
        this.image = image
    }
}

class MainNews(var id: String = "", var title: String = "")

/**
 * Only Game among these classes extends LitePalSupport.
 */
class Game(
    var id: String = "",
    var name: String = "",
    var icon: String = "",
    var packageName: String = "",
    var aurl: String = "",
    var type: String = "",
    var size: String = "",
    var intro: String = ""
) : LitePalSupport()

/**
 * images defaults to an empty list, so reading it never gives null.
 */
class GameDetail(var id: String = "", var content: String = "", var images: ArrayList<String> = ArrayList())

/**
 * The default list is empty.
 */
class AppConfig(var list: ArrayList<Data> = ArrayList()) {
    /* 首页标签: type 0 手游, 1 BT, 2 折扣, 3 H5 */
    class Data(var type: Int = 0, var name: String = "")
}

class Launch(var id: String = "", var image: String = "")

/**
 * versionCode is a Long, not an Int.
 */
class UpdateAppBean(var versionCode: Long = 0, var url: String = "")

class Sort(var id: String = "", var name: String = "")

class Text(var id: String = "", var name: String = "")

class Server(var id: String = "", var name: String = "", var time: String = "")

class AboutInfo(var qq: String = "", var phone: String = "")
