// Stand-in for the Umeng share SDK's image (not served): the image URL of a share.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val url: String)
