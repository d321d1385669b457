// Stand-in for the Umeng share SDK's share action (not served): a plain board listing the page and the platforms.
package com.umeng.socialize

import android.app.Activity
import android.app.AlertDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

class ShareAction(private val activity: Activity) {
    private var web: UMWeb? = null
    private var platforms: List<SHARE_MEDIA> = emptyList()

    fun withMedia(web: UMWeb): ShareAction = apply { this.web = web }

    fun setDisplayList(vararg list: SHARE_MEDIA): ShareAction = apply { platforms = list.toList() }

    // Choosing an item only closes the board: nothing is shared.
    fun open(config: ShareBoardConfig): AlertDialog {
        val items = listOfNotNull(web?.webTitle) + platforms.map { it.label }
        return AlertDialog.Builder(activity)
            .setTitle(config.title)
            .setItems(items.toTypedArray()) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
