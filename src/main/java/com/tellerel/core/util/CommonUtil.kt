/*
 * Gathers the app's shared helpers as top-level and extension functions: process checks, login
 * gating, dialogs built in code with Anko, full-screen image viewers, sharing, hashing and AES
 * encoding, the Retrofit service, APK install bookkeeping and channel-code discovery. Most
 * features come as Activity, Context and Fragment variants that forward to one private worker; the
 * Fragment variants call requireContext() or requireActivity() and so throw when the fragment is
 * detached. State is shared through ApiDefaults fields (uid, gid, channelId, channelFlag), the
 * mutable appSalt, and the single dialogInstance slot used by the list selector. Channel
 * resolution runs in order: scan the installed APK's META-INF entries, then for "coid" with
 * channelFlag "0" read the clipboard, then fall back to a remote fetch whose callback objects
 * store the code. signParams depends on initAppSalt having run first.
 */
package com.tellerel.core.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gushenge.atools.util.sign.SaltProvider
import com.tellerel.core.MyApplication
import com.tellerel.core.R
import com.tellerel.core.account.ChannelCodeRemote
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.activities.LoginActivity
import com.tellerel.core.adapters.BannerImageHolderCreator
import com.tellerel.core.adapters.ReViewImageViewHolder
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.api.ApiService
import com.tellerel.core.beans.Banner
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.Small
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.listener.AlertBuilder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.yanzhenjie.permission.AndPermission
import com.zhpan.bannerview.BannerViewPager
import g.e.b.f.b
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.litepal.LitePal
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Matched by exact equality against the current process name, so any other process, including one
 * with a ":suffix" name, counts as not main.
 */
private val hwanProcessName = "a94hwan.bjkyzh.combo"
private val syProcessName = "a94sy.bjkyzh.combo"
private val h5ProcessName = "a94h5.bjkyzh.combo"

/**
 * One client is shared by every service that createApiService builds; the 60-second connect, read
 * and write timeouts apply to all calls.
 */
private val httpClient = OkHttpClient.Builder()
    .connectTimeout(60, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .writeTimeout(60, TimeUnit.SECONDS)
    .build()

/**
 * Each access queries the running-process list again; nothing is cached.
 */
val Activity.isMainProcess: Boolean get() = isMainProcessName()

val Context.isMainProcess: Boolean get() = isMainProcessName()

val Fragment.isMainProcess: Boolean get() = requireContext().isMainProcessName()

// True when the running process is one of the known app process names.
private fun Context.isMainProcessName(): Boolean =
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        ?.firstOrNull { it.pid == android.os.Process.myPid() }?.processName
        .let { it == hwanProcessName || it == syProcessName || it == h5ProcessName }

/**
 * True when channelFlag is "0" or a uid is set; for example, channelFlag "1" with an empty uid
 * gives false.
 */
val isUserBound: Boolean get() = ApiDefaults.channelFlag == "0" || ApiDefaults.uid.isNotEmpty()

/**
 * Same test as checkLoginOrRedirect, which checks uid.isEmpty(), but this one has no redirect side
 * effect.
 */
val isLoggedIn: Boolean get() = ApiDefaults.uid != ""

/**
 * Only the length is checked: any 11-character string, digits or not, passes, and the isNotEmpty
 * test is already implied by length 11.
 */
fun isValidPhone(phone: String): Boolean = phone.isNotEmpty() && phone.length == 11

/**
 * The dialog is already shown and cannot be cancelled by the user, so the caller must keep the
 * returned dialog and dismiss it.
 */
fun Context.showLoadingDialog(): AlertDialog = createLoadingDialog()

fun Fragment.showLoadingDialog(): AlertDialog = requireContext().createLoadingDialog()

private fun Context.createLoadingDialog(): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.BDAlertDialog)
    val dialog: AlertDialog
    builder.setView(UI {
        verticalLayout {
            padding = dip(10)
            progressBar {
                progressDrawable = this.resources.getDrawable(R.drawable.loading_drawable)
            }.lparams(dip(50), dip(50)) {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }.view)
    dialog = builder.create()
    // show() runs before setCancelable(false), and the flag still applies to every later back
    // press.
    dialog.show()
    dialog.setCancelable(false)
    return dialog
}

/**
 * Returns the lowercase 32-character hex MD5 of the string's UTF-8 bytes, or an empty string if
 * MD5 is unavailable.
 */
@Suppress("SpellCheckingInspection")
fun md5(string: String): String {
    var md5 = ""
    try {
        val mDigest = MessageDigest.getInstance("MD5")
        val mBytes = mDigest.digest(string.toByteArray())
        val ss = StringBuffer()
        for (b in mBytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
            // "ff" instead of "ffffffff".
            var mHex = Integer.toHexString(b.toInt() and 0xFF)
            // Single-digit values are left-padded, e.g. byte 10 gives "a" and then "0a", so each
            // byte adds exactly two characters.
            if (mHex.length < 2) {
                mHex = "0$mHex"
            }
            ss.append(mHex)
        }
        md5 = ss.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return md5
}

/**
 * The listener runs only when logged in; otherwise checkLoginOrRedirect opens LoginActivity and
 * this click is dropped, not replayed after login. The passed context, not the view's, is used for
 * the check.
 */
inline fun View.setOnLoginClick(context: Context, crossinline listener: (View) -> Unit) {
    setOnClickListener {
        if (context.checkLoginOrRedirect()) {
            listener(it)
        }
    }
}

/**
 * Only builds and returns the UI config; it does not start a login. The number colour and the
 * second colour of setAppPrivacyColor come from colorPrimary, so they follow the app theme.
 */
fun Activity.buildOneKeyLoginConfig(): JVerifyUIConfig {
    return JVerifyUIConfig.Builder()
        .setStatusBarColorWithNav(true)
        .setNavColor(Color.WHITE)
        .setNavText("手机号一键登录")
        .setStatusBarDarkMode(true)
        .setNavTextColor(Color.parseColor("#333333"))
        .setNavReturnImgPath("back")
        .setNavReturnBtnWidth(20)
        .setNavReturnBtnHeight(20)
        .setLogBtnImgPath("button_bg")
        .setPrivacyState(true)
        .setAppPrivacyColor(Color.parseColor("#333333"), ContextCompat.getColor(this, R.color.colorPrimary))
        .setNumberColor(ContextCompat.getColor(this, R.color.colorPrimary))
        .build()
}

/**
 * Wraps each image string in a Banner and shows the list in a full-screen Dialog whose pager
 * auto-scrolls every 5000 ms; tapping any page dismisses the dialog.
 */
private fun showImageViewer(context: Context, images: ArrayList<String>, position: Int) {
    val dialog = Dialog(context, R.style.fullscreenDialog)
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val bannerViewPager = inflater.inflate(R.layout.banner_dialog, null) as BannerViewPager<Banner, ReViewImageViewHolder>

    val bannerList: ArrayList<Banner> = ArrayList()
    for (item in images) {
        bannerList.add(Banner().apply { setImage(item) })
    }
    bannerViewPager
        .w0(0)
        .c0(4)
        .setInterval(5000)
        .setHolderCreator(BannerImageHolderCreator())
        .setOnPageClickListener(BannerViewPager.OnPageClickListener { i ->
            dialog.dismiss()
        })
        .create(bannerList)
    bannerViewPager.startLoop()
    // Set after create(bannerList), because the pager has no pages to select before that.
    bannerViewPager.setCurrentItem(position)
    dialog.setCancelable(true)
    dialog.setContentView(bannerViewPager)
    dialog.create()
    // Width and height are forced to MATCH_PARENT after the content is set, so the viewer fills
    // the screen whatever size the dialog style would give.
    var layoutParams: WindowManager.LayoutParams? = dialog.window?.attributes
    layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
    layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
    dialog.window?.attributes = layoutParams
    dialog.show()
}

/**
 * The three reviewImages variants all forward to showImageViewer with the same list and start
 * position.
 */
fun Context.reviewImages(images: ArrayList<String>, position: Int) {
    showImageViewer(this, images, position)
}

fun Activity.reviewImages(images: ArrayList<String>, position: Int) {
    showImageViewer(this, images, position)
}

fun Fragment.reviewImages(images: ArrayList<String>, position: Int) {
    showImageViewer(requireContext(), images, position)
}

private fun showImageViewerFromUri(context: Context, images: ArrayList<Uri>, position: Int) {
    val dialog = Dialog(context, R.style.fullscreenDialog)
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val bannerViewPager = inflater.inflate(R.layout.banner_dialog, null) as BannerViewPager<Banner, ReViewImageViewHolder>

    val bannerList: ArrayList<Banner> = ArrayList()
    for (item in images) {
        bannerList.add(Banner().apply { setImage(item.toString()) })
    }
    bannerViewPager
        .w0(0)
        .c0(4)
        .setInterval(5000)
        .setHolderCreator(BannerImageHolderCreator())
        .setOnPageClickListener(BannerViewPager.OnPageClickListener { i ->
            dialog.dismiss()
        })
        .create(bannerList)
    bannerViewPager.startLoop()
    bannerViewPager.setCurrentItem(position)
    dialog.setCancelable(true)
    dialog.setContentView(bannerViewPager)
    dialog.create()
    var layoutParams: WindowManager.LayoutParams? = dialog.window?.attributes
    layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
    layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
    dialog.window?.attributes = layoutParams
    dialog.show()
}

fun Context.reviewImagesFromUri(images: ArrayList<Uri>, position: Int) {
    showImageViewerFromUri(this, images, position)
}

fun Activity.reviewImagesFromUri(images: ArrayList<Uri>, position: Int) {
    showImageViewerFromUri(this, images, position)
}

fun Fragment.reviewImagesFromUri(images: ArrayList<Uri>, position: Int) {
    showImageViewerFromUri(requireContext(), images, position)
}

/**
 * Global signing salt. It stays empty until initAppSalt runs, and every signParams call reads its
 * current value.
 */
var appSalt = ""

/**
 * Stores the string form of SaltProvider.create() and returns it; calling again replaces the salt
 * used by later signatures.
 */
fun initAppSalt(): String {
    appSalt = "${SaltProvider.create()}"
    return appSalt
}

// Concatenates the values, appends the salt and returns the MD5 signature.
fun signParams(vararg string: String): String {
    // Values are joined with no separator, so ("ab", "c") and ("a", "bc") produce the same
    // signature.
    var before = ""
    string.forEach {
        before += it
    }
    before += appSalt
    // The hashed input is the values, then appSalt, then the constant suffix; e.g. ("1", "2") with
    // appSalt "s" hashes "12s" followed by the suffix.
    return md5(before + "YOUR_SIGN_SALT")
}

/**
 * false uses GONE, so the view also gives up its layout space; INVISIBLE is never set here.
 */
fun View.setVisibility(state: Boolean) {
    visibility = if (state) View.VISIBLE else View.GONE
}

/**
 * Builds a web-link share with title, description and thumbnail and opens a styled share board
 * limited to four targets; no result callback is attached, so success or cancel is not reported
 * back.
 */
fun Activity.shareWeb(title: String, message: String, icon: String, url: String) {
    val config = ShareBoardConfig()
    config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
    config.setCancelButtonBackground(Color.rgb(240, 244, 246))
    config.setShareboardBackgroundColor(Color.rgb(240, 244, 246))
    config.setIndicatorVisibility(false)
    config.setTitleText("分享")
    val image = UMImage(this, icon)
    val web = UMWeb(url)
    web.setTitle(title)//标题
    web.setThumb(image)  //缩略图
    web.setDescription(message)//描述
    ShareAction(this).withMedia(web)
        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
        .open(config)
}

/**
 * Uses requireActivity(), so it throws when the fragment is not attached.
 */
fun Fragment.shareWeb(title: String, message: String, icon: String, url: String) {
    requireActivity().shareWeb(title, message, icon, url)
}

/**
 * Used as the raw AES key via its UTF-8 bytes; AES accepts only 16, 24 or 32 bytes, so any other
 * length makes cipher.init throw.
 */
private const val aesKey = "YOUR_AES_KEY_16B"

/**
 * PKCS5 padding rounds up to 16-byte blocks: a 5-byte input gives 16 cipher bytes and 24 Base64
 * characters, and a 16-byte input gives 32 bytes and 44 characters. Exceptions propagate to the
 * caller.
 */
@Throws(Exception::class)
fun aesEncryptUrlSafe(sSrc: String): String {
    val skeySpec = SecretKeySpec(aesKey.toByteArray(charset("utf-8")), "AES")
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding") //"算法/模式/补码方式"
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
    val encrypted = cipher.doFinal(sSrc.toByteArray(charset("utf-8")))
    val encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP)
    // Only '+' is replaced; '/' and '=' remain, so a decoder must undo exactly this one
    // substitution before Base64 decoding.
    return encoded.replace("+", "_")
}

/**
 * Each call builds a new Retrofit and service, but all of them share httpClient. Retrofit rejects
 * a base URL that does not end in '/', so the api.base.url system property must keep the trailing
 * slash.
 */
fun createApiService(): ApiService {
    val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url") ?: "http://www.gamesite.example/")
        .client(httpClient)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(ApiService::class.java)
}

/**
 * All three openGameDetail variants forward to startGameDetail; the Fragment variant passes
 * requireActivity().
 */
fun Activity.openGameDetail(gid: String?) {
    startGameDetail(this, gid)
}

fun Context.openGameDetail(gid: String?) {
    startGameDetail(this, gid)
}

fun Fragment.openGameDetail(gid: String?) {
    startGameDetail(requireActivity(), gid)
}

/**
 * No intent extra is set; the id travels only through ApiDefaults.gid, so a later call overwrites
 * it. An empty but non-null gid still opens the screen.
 */
private fun startGameDetail(context: Context, gid: String?) {
    gid?.let {
        ApiDefaults.gid = it
        context.startActivity<GameDetailActivity>()
    }
    if (gid == null) {
        val toast = Toast.makeText(context, "打开失败,游戏不存在", Toast.LENGTH_SHORT)
        toast.show()
    }
}

/**
 * A single shared slot. showSmallListWindow stores its dialog here, and the item-click handler
 * dismisses whatever dialog the slot holds at that moment.
 */
private var dialogInstance: AlertDialog? = null

fun getDialogInstance(): AlertDialog? {
    return dialogInstance
}

fun setDialogInstance(dialog: AlertDialog?) {
    dialogInstance = dialog
}

/**
 * The lambda fills in an AlertBuilder, which is then passed as the AccountListener. The dialog
 * comes back already shown, and any null title, message or button text simply leaves that view
 * out.
 */
fun Activity.showAlert(
    title: String?,
    message: String?,
    yesButtonText: String?,
    noButtonText: String?,
    listener: AlertBuilder.() -> Unit): AlertDialog {
    val builder = AlertBuilder()
    builder.listener()
    return createAlertDialog(this, title, message, yesButtonText, noButtonText, builder)
}

fun Context.showAlert(
    title: String?,
    message: String?,
    yesButtonText: String?,
    noButtonText: String?,
    listener: AlertBuilder.() -> Unit): AlertDialog {
    val builder = AlertBuilder()
    builder.listener()
    return createAlertDialog(this, title, message, yesButtonText, noButtonText, builder)
}

fun Fragment.showAlert(
    title: String?,
    message: String?,
    yesButtonText: String?,
    noButtonText: String?,
    listener: AlertBuilder.() -> Unit): AlertDialog {
    val builder = AlertBuilder()
    builder.listener()
    return createAlertDialog(requireContext(), title, message, yesButtonText, noButtonText, builder)
}

/**
 * Same flow as showAlert, but the body is a WebView that loads a fixed page.
 */
fun Activity.showWebAlert(
    title: String?,
    message: String?,
    yesButtonText: String?,
    noButtonText: String?,
    listener: AlertBuilder.() -> Unit): AlertDialog {
    val builder = AlertBuilder()
    builder.listener()
    return createWebAlertDialog(this, title, message, yesButtonText, noButtonText, builder)
}

private fun createAlertDialog(
    context: Context,
    title: String?,
    message: String?,
    yesButtonText: String?,
    noButtonText: String?,
    listener: AccountListener): AlertDialog {
    // Declared before the view is built so the button handlers can capture it; it is assigned
    // after create(), before any click can happen.
    var dialog: AlertDialog? = null
    val builder = AlertDialog.Builder(context, R.style.BDAlertDialog)
    builder.setView(context.UI {
        verticalLayout {
            backgroundResource = R.drawable.bg_6dp_white
            (background as GradientDrawable).setColor(Color.WHITE)
            if (title != null) {
                textView(title) {
                    textAppearance = R.style.game_detail_tab
                    gravity = Gravity.CENTER
                    textColorResource = R.color.font_33
                    textSize = 14f
                    isAllCaps = false
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(16)
                }
            }
            if (message != null) {
                textView(message) {
                    textColorResource = R.color.font_33
                    textSize = 12f
                    isAllCaps = false
                    setLineSpacing(0f, 1.2f)
                }.lparams(matchParent, wrapContent) {
                    leftMargin = dip(20)
                    rightMargin = dip(20)
                    topMargin = dip(12)
                    bottomMargin = dip(15)
                }
            }
            linearLayout {
                horizontalPadding = dip(18)
                bottomPadding = dip(18)
                // The "no" button sits to the left of the "yes" button. Both use width 0 with
                // weight 1, so two buttons split the row equally and a single button fills it.
                if (noButtonText != null) {
                    button(noButtonText) {
                        backgroundResource = R.drawable.bg_6dp_white
                        (background as GradientDrawable).setColor(Color.WHITE)
                        textColor = Color.rgb(26, 113, 255)
                        textAppearance = R.style.game_detail_tab
                        isAllCaps = false
                        // The callback runs before dismiss, so it can still read dialog state.
                        onClick {
                            listener.onNoClick()
                            dialog?.dismiss()
                        }
                    }.lparams(width = dip(0), height = dip(36)) {
                        weight = 1f
                        margin = dip(12)
                    }
                }

                if (yesButtonText != null) {
                    button(yesButtonText) {
                        backgroundResource = R.drawable.bg_6dp_white
                        (background as GradientDrawable).setColor(resources.getColor(R.color.colorPrimaryDark))
                        textColorResource = R.color.white
                        textAppearance = R.style.game_detail_tab
                        isAllCaps = false
                        onClick {
                            listener.onYesClick()
                            dialog?.dismiss()
                        }
                    }.lparams(width = dip(0), height = dip(36)) {
                        weight = 1f
                        margin = dip(12)
                    }
                }
            }.lparams(matchParent, dip(60))
        }
    }.view)
    dialog = builder.create()
    dialog.show()
    return dialog
}

private fun createWebAlertDialog(
    context: Context,
    title: String?,
    message: String?,
    yesButtonText: String?,
    noButtonText: String?,
    listener: AccountListener): AlertDialog {
    var dialog: AlertDialog? = null
    val builder = AlertDialog.Builder(context, R.style.BDAlertDialog)
    builder.setView(context.UI {
        verticalLayout {
            backgroundResource = R.drawable.bg_6dp_white
            (background as GradientDrawable).setColor(Color.WHITE)
            if (title != null) {
                textView(title) {
                    textAppearance = R.style.game_detail_tab
                    gravity = Gravity.CENTER
                    textColorResource = R.color.font_33
                    textSize = 14f
                    isAllCaps = false
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(16)
                }
            }
            // Added between the title and the buttons with default layout params.
            val mWebView = webView()
            val webSettings = mWebView.settings
            webSettings.allowFileAccess = true
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            // Cache-first mode: a cached copy of the page is shown whenever one exists, and the
            // network is used only on a miss.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webSettings.domStorageEnabled = true
            webSettings.databaseEnabled = true
            webSettings.mediaPlaybackRequiresUserGesture = false
            webSettings.javaScriptEnabled = true
            mWebView.loadUrl("http://www.gamesite.example//?ct=trade&ac=Notice&app=1")
            linearLayout {
                horizontalPadding = dip(18)
                bottomPadding = dip(18)
                if (noButtonText != null) {
                    button(noButtonText) {
                        backgroundResource = R.drawable.bg_6dp_white
                        (background as GradientDrawable).setColor(Color.WHITE)
                        textColor = Color.rgb(26, 113, 255)
                        textAppearance = R.style.game_detail_tab
                        isAllCaps = false
                        onClick {
                            listener.onNoClick()
                            dialog?.dismiss()
                        }
                    }.lparams(width = dip(0), height = dip(36)) {
                        weight = 1f
                        margin = dip(12)
                    }
                }

                if (yesButtonText != null) {
                    button(yesButtonText) {
                        backgroundResource = R.drawable.bg_6dp_white
                        (background as GradientDrawable).setColor(resources.getColor(R.color.colorPrimaryDark))
                        textColorResource = R.color.white
                        textAppearance = R.style.game_detail_tab
                        isAllCaps = false
                        onClick {
                            listener.onYesClick()
                            dialog?.dismiss()
                        }
                    }.lparams(width = dip(0), height = dip(36)) {
                        weight = 1f
                        margin = dip(12)
                    }
                }
            }.lparams(matchParent, dip(60))
        }
    }.view)
    dialog = builder.create()
    dialog.show()
    return dialog
}

/**
 * Forwards to installApk with the same task.
 */
fun Context.installApp(task: b) {
    installApk(this, task)
}

private fun installApk(context: Context, task: b) {
    // The same task.a.d value serves as the file handed to the installer and as the archive path
    // read for package info.
    val apk = File(task.a.d)
    AndPermission.with(context)
        .install()
        .file(apk)
        .onGranted(OnInstallGranted)
        .onDenied(OnInstallDenied)
        .start()
    // Runs right after start() returns, without waiting for the install outcome, so the Game row
    // is written even when installation is denied or cancelled.
    val packageInfo = context.packageManager.getPackageArchiveInfo(task.a.d, PackageManager.GET_ACTIVITIES)
    if (packageInfo != null) {
        // Deleting before saving leaves at most one Game row per package name from this path.
        val delete = LitePal.where("packageName = ?", packageInfo.packageName).find(Game::class.java)
        for (i in delete) {
            i.delete()
        }
        val game = Game().apply {
            packageName = packageInfo.applicationInfo.packageName
            aurl = task.a.b_3
        }
        game.save()
    }
}

/**
 * A connecting network also counts, so this can return true before traffic can flow.
 */
fun Activity.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info: NetworkInfo? = connectivityManager.activeNetworkInfo
    return info != null && info.isConnectedOrConnecting
}

/**
 * Each call made while logged out starts another LoginActivity and returns false; callers should
 * stop their action on false.
 */
fun Context.checkLoginOrRedirect(): Boolean {
    if (ApiDefaults.uid.isEmpty()) {
        startActivity<LoginActivity>()
        return false
    }
    return true
}

fun Fragment.checkLoginOrRedirect(): Boolean {
    return requireActivity().checkLoginOrRedirect()
}

/**
 * Not cancelable, so the dialog closes only when an item is picked or when other code dismisses it
 * through getDialogInstance. A second call overwrites dialogInstance without dismissing the first
 * dialog.
 */
fun Activity.showSmallListWindow(arrayList: ArrayList<Small.Data>, listener: (Int) -> Unit) {
    val builder = AlertDialog.Builder(this, R.style.kyzhGuestLoginDialog)
    builder.setView(createSelectorView(arrayList, listener))
    builder.setCancelable(false)

    dialogInstance = builder.create()
    dialogInstance?.show()
}

private fun Activity.createSelectorView(data: ArrayList<Small.Data>, listener: (Int) -> Unit): View {
    val view = View.inflate(this, R.layout.recyclerview, null)
    val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
    // Refresh and load-more are turned off so the shared recyclerview layout acts as a plain
    // static list.
    view.findViewById<SmartRefreshLayout>(R.id.root).run {
        setEnableRefresh(false)
        setEnableLoadMore(false)
    }
    recyclerView.layoutManager = LinearLayoutManager(this)
    val adapter = object : BaseQuickAdapter<Small.Data, BaseViewHolder>(android.R.layout.simple_list_item_1, data) {
        override fun convert(helper: BaseViewHolder, item: Small.Data) {
            helper.setText(android.R.id.text1, item.thh)
        }
    }
    recyclerView.adapter = adapter
    // The position is the index into the same data list, and the listener runs before the dialog
    // is dismissed.
    adapter.setOnItemClickListener { adapter, view, position ->
        listener(position)
        dialogInstance?.dismiss()
    }
    return view
}

/**
 * A null receiver becomes "null", which is not blank, so it still shows a toast; blank text such
 * as "  " shows nothing. The application context is used, so no Activity is needed.
 */
fun Any?.showToast() {
    if (toString().isNotBlank()) {
        Toast.makeText(MyApplication.instance, toString(), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Replaces the system primary clip; checkClipboardCode reads that clip, so copying text containing
 * "coid_" affects channel detection.
 */
fun String.copyToClipboard() {
    //获取剪贴板管理器：
    val cm: ClipboardManager = MyApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // 创建普通字符型ClipData
    val mClipData = ClipData.newPlainText(System.currentTimeMillis().toString(), this)
    // 将ClipData内容放到系统剪贴板里。
    cm.setPrimaryClip(mClipData)
}

fun bitmapToBase64(bitmap: Bitmap): String {
    val baos = ByteArrayOutputStream()
    return try {
        // JPEG at quality 50 drops any alpha channel, and Base64.DEFAULT inserts line breaks into
        // the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        baos.flush()
        baos.close()
        // toByteArray still works after close(), because closing a ByteArrayOutputStream has no
        // effect; the finally block's second close is harmless for the same reason.
        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    } finally {
        try {
            baos.flush()
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/**
 * Returns false when the source is missing, not a regular file, unreadable, or a null path
 * (File(null) throws and is caught). An existing destination is overwritten.
 */
fun copyFile(oldPathName: String?, newPathName: String?): Boolean {
    try {
        val oldFile = File(oldPathName)
        if (!oldFile.exists()) {
            return false
        } else if (!oldFile.isFile) {
            return false
        } else if (!oldFile.canRead()) {
            return false
        }
        FileInputStream(oldPathName).use { fileInputStream ->
            FileOutputStream(newPathName).use { fileOutputStream ->
                val buffer = ByteArray(1024)
                var byteRead: Int
                // Reads up to 1024 bytes at a time; a 2500-byte file is copied as 1024, 1024 and
                // 452 bytes before read returns -1.
                while (fileInputStream.read(buffer).also { byteRead = it } != -1) {
                    fileOutputStream.write(buffer, 0, byteRead)
                }
                fileOutputStream.flush()
            }
        }
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * time is in milliseconds; all three variants reach vibrateDevice.
 */
fun Activity.vibrate(time: Long) {
    vibrateDevice(this, time)
}


fun Context.vibrate(time: Long) {
    vibrateDevice(this, time)
}

fun Fragment.vibrate(time: Long) {
    vibrateDevice(requireActivity(), time)
}

private fun vibrateDevice(context: Context, time: Long) {
    // Below API 26 the legacy long overload is used; from API 26 a one-shot VibrationEffect at
    // default amplitude is used.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(time)
    } else {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}

fun Context.drawableToUri(@DrawableRes id: Int): Uri = resourceToUri(this, id)

fun Activity.drawableToUri(@DrawableRes id: Int): Uri = resourceToUri(this, id)

fun Fragment.drawableToUri(@DrawableRes id: Int): Uri = resourceToUri(requireContext(), id)

private fun resourceToUri(context: Context, resID: Int): Uri {
    val resource: Resources = context.resources

    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resource.getResourcePackageName(resID) + '/' +
                resource.getResourceTypeName(resID) + '/' +
                resource.getResourceEntryName(resID)
    )
}

// Stores the code carried in the name of a META-INF entry of the installed APK.
private fun Activity.readChannelFromApk(channel: String) {
    val sourceDir = applicationInfo.sourceDir
    // For channel "coid" the prefix is "META-INF/coid_", so an entry "META-INF/coid_42" yields
    // "42".
    val prefix = "META-INF/${channel}_"
    try {
        ZipFile(sourceDir).use { zipFile ->
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val entryName = entry.name
                // contains() is used and every match overwrites channelId, so the last matching
                // entry in zip order wins.
                if (entryName.contains(prefix)) {
                    ApiDefaults.channelId = entryName.replace(prefix, "")
                }
            }
        }
    } catch (e2: IOException) {
        // On a read failure channelId keeps whatever value it had before.
        e2.printStackTrace()
    }
    // The clipboard and remote fallbacks run only for "coid" when channelFlag is "0", and they run
    // even when the APK scan already set channelId.
    if ("coid" == channel) {
        if (ApiDefaults.channelFlag == "0") {
            checkClipboardCode()
        }
    }
}

/**
 * Returns nothing; the result is left in ApiDefaults.channelId.
 */
fun Activity.getChannelId(name: String) {
    readChannelFromApk(name)
}

private fun Context.checkClipboardCode() {

    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // With no clip, or a clip that is not plain text, the code is fetched remotely instead.
    if (clipboardManager.primaryClipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) != true) {
        ChannelCodeRemote.fetchChannelCode(SaveCodeOnNonText)
        return
    }
    val clipData = clipboardManager.primaryClip
    // A null clip gives a count of 1, and the continue below then skips that single missing item.
    val clipItemCount = clipData?.itemCount ?: 1
    val clipArrayData = arrayListOf<String>()
    for (idx in 0 until clipItemCount) {
        val clipItem = clipData?.getItemAt(idx) ?: continue
        if (clipItem.text.contains("coid_")) {
            clipArrayData.add(clipItem.text.toString())
        }
    }
    if (clipArrayData.isNotEmpty()) {
        // Only the first matching clip item is used. Index 1 is the piece after the first
        // underscore anywhere in the text, e.g. "coid_42" splits into ["coid", "42"] and gives
        // "42".
        val getCoidFromClipboard = clipArrayData[0]
        val splitResult = getCoidFromClipboard.split("_")
        ApiDefaults.channelId = splitResult[1]
    } else {
        // Text was present, but no item contained "coid_".
        ChannelCodeRemote.fetchChannelCode(SaveCodeOnMiss)
    }
}
