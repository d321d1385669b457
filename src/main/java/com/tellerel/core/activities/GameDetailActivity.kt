/*
 * Shows one game's header and description, filled by two GameRemote requests that start together
 * in onCreate. Either request may finish first, since each writes only its own views. A failure in
 * either only shows a toast and leaves its views as laid out.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.tellerel.core.R
import com.tellerel.core.account.GameRemote
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.GameDetail
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.showToast

/* 游戏详情: ApiDefaults.gid 指向的游戏 */
class GameDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "游戏详情"
        setContentView(R.layout.activity_page)
        val icon = findViewById<ImageView>(R.id.icon)
        val text = findViewById<TextView>(R.id.text)
        icon.visibility = View.VISIBLE
        // ScrollingMovementMethod lets the description TextView scroll by itself when the content
        // is taller than the view.
        text.movementMethod = ScrollingMovementMethod()
        GameRemote.loadGameInfo(object : AccountListener {
            override fun onSuccess(bean: Any?) {
                val game = bean as Game
                findViewById<TextView>(R.id.title).text = game.name
                // trim removes the two-space gap when one part is empty; for example, intro "" and
                // size "12M" give "12M".
                findViewById<TextView>(R.id.line).text = "${game.intro}  ${game.size}".trim()
                Glide.with(icon).load(game.icon).placeholder(R.drawable.placeholder_image).into(icon)
            }

            override fun onFail(error: String) = error.showToast()
        })
        GameRemote.loadGameDetail(object : AccountListener {
            override fun onSuccess(bean: Any?) {
                text.text = (bean as GameDetail).content
            }

            override fun onFail(error: String) = error.showToast()
        })
    }
}
