/*
 * Shows a full-screen WebView with JavaScript on, taking its title and address from intent extras.
 * A missing title gives an empty one, and a missing url loads about:blank. The plain WebViewClient
 * keeps link clicks inside this WebView.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.tellerel.core.api.AppSession

/* 网页: 标题与地址来自 intent */
class BrowserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(AppSession.titleKey()) ?: ""
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        setContentView(web)
        web.loadUrl(intent.getStringExtra(AppSession.urlKey()) ?: "about:blank")
    }
}
