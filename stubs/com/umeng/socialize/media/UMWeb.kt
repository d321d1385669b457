// Stand-in for the Umeng share SDK's web page share (not served): the URL, title, thumb and description.
package com.umeng.socialize.media

class UMWeb(val url: String) {
    var webTitle = ""
    var thumbImage: UMImage? = null
    var webDescription = ""

    fun setTitle(title: String) {
        webTitle = title
    }

    fun setThumb(image: UMImage) {
        thumbImage = image
    }

    fun setDescription(description: String) {
        webDescription = description
    }
}
