// Stand-in for the Umeng share SDK's board settings (not served): holds the settings shareWeb makes.
package com.umeng.socialize.shareboard

class ShareBoardConfig {
    var title = ""
    var menuItemShape = 0
    var cancelButtonColor = 0
    var backgroundColor = 0
    var indicatorVisible = true

    fun setTitleText(text: String) {
        title = text
    }

    fun setMenuItemBackgroundShape(shape: Int) {
        menuItemShape = shape
    }

    fun setCancelButtonBackground(color: Int) {
        cancelButtonColor = color
    }

    fun setShareboardBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setIndicatorVisibility(visible: Boolean) {
        indicatorVisible = visible
    }

    companion object {
        const val BG_SHAPE_CIRCULAR = 1
    }
}
