// Stand-in for the Umeng share SDK's platforms (not served): the four the app offers.
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val label: String) {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间")
}
