/*
 * Tests the util helpers and ApiDefaults state: MD5 signing, URL-safe AES, bitmap encoding, file
 * copy, clipboard, toasts, phone checks and network checks. It also covers how the channel code is
 * found, from an APK entry, the clipboard or a portal request, and how installApp keeps one
 * LitePal Game row per package before starting the permission or installer screen. Channel state
 * in ApiDefaults is global, so it is reset after each test.
 */
package com.tellerel.core

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.util.Base64
import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.Game
import com.tellerel.core.util.*
import g.e.b.f.b
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class UtilTest : PortalTest() {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * channelId and channelFlag live in ApiDefaults and would leak into later tests.
     */
    @After
    fun resetChannel() {
        ApiDefaults.channelId = ""
        ApiDefaults.channelFlag = "0"
    }

    @Test
    fun signingAndEncodingHelpers() {
        // The standard MD5 test vector for "abc", as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"))
        val salt = initAppSalt()
        // The signature is the MD5 of uid, gid, the app salt and a fixed sign salt, joined with no
        // separator.
        assertEquals(md5("u7g9" + salt + "YOUR_SIGN_SALT"), signParams("u7", "g9"))
        // Seventy characters, long enough that the Base64 output contains a '+' for the URL-safe
        // form to replace with '_'.
        val src = "uid=u7&".repeat(10)
        val enc = aesEncryptUrlSafe(src)
        assertTrue('_' in enc && '+' !in enc && '\n' !in enc)
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES"))
        // Swapping '_' back to '+' and decrypting with AES/ECB/PKCS5 and the same key gives back
        // the plain text.
        assertEquals(src, String(aes.doFinal(Base64.decode(enc.replace('_', '+'), Base64.DEFAULT))))
        val jpeg = Base64.decode(bitmapToBase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), Base64.DEFAULT)
        // FF D8 is the JPEG start-of-image marker, so the bitmap is encoded as JPEG.
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun fileClipboardToastAndPhoneHelpers() {
        val from = File(app.cacheDir, "a.txt").apply { writeText("存档") }
        val to = File(app.cacheDir, "b.txt")
        assertTrue(copyFile(from.path, to.path))
        assertEquals("存档", to.readText())
        // A missing source gives false instead of throwing.
        assertFalse(copyFile(File(app.cacheDir, "none").path, to.path))
        "coid_9".copyToClipboard()
        assertEquals("coid_9", clipboard.primaryClip!!.getItemAt(0).text)
        " ".showToast()
        // A blank string shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount())
        "已复制".showToast()
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        // Eleven digits pass; ten digits and the empty string fail.
        assertEquals(listOf(true, false, false), listOf("13800138000", "1380013800", "").map(::isValidPhone))
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        // Only a connected active network counts; the mobile entry is cleared so it cannot be the
        // reason.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertTrue(activity.isNetworkAvailable())
        network.setActiveNetworkInfo(null)
        assertFalse(activity.isNetworkAvailable())
    }

    @Test
    fun channelCodeFromApkClipboardOrPortal() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val apk = File(app.cacheDir, "app.apk")
        // A zip with an entry named after the coid prefix stands in for the installed APK that
        // getChannelId scans.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("META-INF/coid_XYZ")); it.closeEntry() }
        activity.applicationInfo.sourceDir = apk.path
        // With flag "1" the code comes from the APK entry name, after "coid_".
        ApiDefaults.channelFlag = "1"
        activity.getChannelId("coid")
        assertEquals("XYZ", ApiDefaults.channelId)
        // With flag "0" the clipboard text "coid_123" gives 123.
        ApiDefaults.channelFlag = "0"
        "coid_123".copyToClipboard()
        activity.getChannelId("coid")
        assertEquals("123", ApiDefaults.channelId)
        "没有推广码".copyToClipboard()
        // Clipboard text without the prefix makes the app ask the portal, which sends ac=coid with
        // the device id.
        reply("""{"code":1,"message":"","data":"P77"}""", """{"code":1,"message":"","data":"P88"}""")
        activity.getChannelId("coid")
        idleUntil { ApiDefaults.channelId == "P77" }
        assertEquals(listOf("coid", ApiDefaults.getDeviceId()), request().let { listOf(it["ac"], it["device"]) })
        clipboard.clearPrimaryClip()
        activity.getChannelId("coid")
        idleUntil { ApiDefaults.channelId == "P88" }
        // the APK code, stored again first, goes out as member_id on the next call
        assertEquals("XYZ", request()["member_id"])
    }

    @Test
    fun installAppRecordsOneGameRowPerPackage() {
        val apk = File(app.cacheDir, "g.apk").apply { writeText("apk") }
        val info = PackageInfo().apply { packageName = "com.game"; applicationInfo = ApplicationInfo().apply { packageName = "com.game" } }
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path, info)
        Game(packageName = "com.game", aurl = "old1").save()
        Game(packageName = "com.game", aurl = "old2").save()
        Game(packageName = "com.other", aurl = "o").save()
        // The archive's package is com.game, so both old rows for it are replaced.
        app.installApp(b(apk.path, "http://dl/new.apk"))
        val rows = { pkg: String -> LitePal.where("packageName = ?", pkg).find(Game::class.java).map { it.aurl } }
        // The two old rows become one row holding the new URL, and the other package is left
        // untouched.
        assertEquals(listOf("http://dl/new.apk"), rows("com.game"))
        assertEquals(listOf("o"), rows("com.other"))
        // Without install permission, the app first opens the permission library's bridge
        // activity.
        assertEquals("com.yanzhenjie.permission.bridge.BridgeActivity", shadowOf(app).nextStartedActivity.component!!.className)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        app.installApp(b(apk.path, "http://dl/granted.apk"))
        val installer = shadowOf(app).nextStartedActivity
        // Once installs are allowed, the installer receives the APK through a content URI from the
        // app's file provider.
        assertEquals("content://com.tellerel.core.file.path.share/cache_path/g.apk", installer.data.toString())
        // A second install still leaves exactly one row, now with the newest URL.
        assertEquals(listOf("http://dl/granted.apk"), rows("com.game"))
    }
}
