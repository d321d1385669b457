// Stand-in for the JVerify one-key login SDK's UI settings (not served): the values buildOneKeyLoginConfig sets.
package cn.jiguang.verifysdk.api

class JVerifyUIConfig {
    var statusBarColorWithNav = false
    var navColor = 0
    var navText = ""
    var statusBarDarkMode = false
    var navTextColor = 0
    var navReturnImgPath = ""
    var navReturnBtnWidth = 0
    var navReturnBtnHeight = 0
    var logBtnImgPath = ""
    var privacyState = false
    var appPrivacyBaseColor = 0
    var appPrivacyColor = 0
    var numberColor = 0

    class Builder {
        private val config = JVerifyUIConfig()

        fun setStatusBarColorWithNav(value: Boolean) = apply { config.statusBarColorWithNav = value }
        fun setNavColor(color: Int) = apply { config.navColor = color }
        fun setNavText(text: String) = apply { config.navText = text }
        fun setStatusBarDarkMode(value: Boolean) = apply { config.statusBarDarkMode = value }
        fun setNavTextColor(color: Int) = apply { config.navTextColor = color }
        fun setNavReturnImgPath(path: String) = apply { config.navReturnImgPath = path }
        fun setNavReturnBtnWidth(width: Int) = apply { config.navReturnBtnWidth = width }
        fun setNavReturnBtnHeight(height: Int) = apply { config.navReturnBtnHeight = height }
        fun setLogBtnImgPath(path: String) = apply { config.logBtnImgPath = path }
        fun setPrivacyState(value: Boolean) = apply { config.privacyState = value }
        fun setAppPrivacyColor(baseColor: Int, color: Int) = apply {
            config.appPrivacyBaseColor = baseColor
            config.appPrivacyColor = color
        }
        fun setNumberColor(color: Int) = apply { config.numberColor = color }

        fun build(): JVerifyUIConfig = config
    }
}
