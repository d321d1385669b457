// Stand-in for the Umeng share SDK's board settings (not served): the plain board shows only the title; the look
// settings shareWeb makes are accepted and have nothing to style.
package com.umeng.socialize.shareboard

class ShareBoardConfig {
    var title = ""

    fun setTitleText(text: String) {
        title = text
    }

    fun setMenuItemBackgroundShape(shape: Int) {}

    fun setCancelButtonBackground(color: Int) {}

    fun setShareboardBackgroundColor(color: Int) {}

    fun setIndicatorVisibility(visible: Boolean) {}

    companion object {
        const val BG_SHAPE_CIRCULAR = 1
    }
}
