/*
 * Shows today's sign-in state, the points and this month's signed dates, and signs in when the
 * button is pressed. A successful sign-in toasts the server's result and then reloads the info, so
 * the screen shows the new state. Each load also decides whether the button can be pressed.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellerel.core.R
import com.tellerel.core.account.AppApi
import com.tellerel.core.beans.Sign
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.showToast

/* 每日签到 */
class SignActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "签到"
        setContentView(R.layout.activity_page)
        findViewById<Button>(R.id.button).apply {
            text = "签到"
            visibility = View.VISIBLE
            setOnClickListener {
                AppApi.signIn(object : AccountListener {
                    override fun onSuccess(bean: Any?) {
                        // The result is toasted as it arrives, without a cast; the reload that
                        // follows refreshes the state and the button.
                        bean.showToast()
                        load()
                    }

                    override fun onFail(error: String) = error.showToast()
                })
            }
        }
        load()
    }

    private fun load() {
        AppApi.getSignInfo(object : AccountListener {
            override fun onSuccess(bean: Any?) {
                val sign = bean as Sign
                // Only today == 1 counts as signed; any other value shows as not signed.
                findViewById<TextView>(R.id.title).text = if (sign.today == 1) "今日已签到" else "今日未签到"
                findViewById<TextView>(R.id.line).text = "积分: ${sign.points}"
                // The count is the number of entries in days; for example, three dates show 3
                // days.
                findViewById<TextView>(R.id.text).text = "本月已签到 ${sign.days.size} 天"
                // The button is disabled once today is 1, so this screen cannot send a second
                // sign-in on the same day.
                findViewById<Button>(R.id.button).isEnabled = sign.today != 1
                // A new adapter is built on every load, so the list is replaced rather than
                // appended to.
                findViewById<ListView>(R.id.list).adapter =
                    ArrayAdapter(this@SignActivity, android.R.layout.simple_list_item_1, sign.days)
            }

            override fun onFail(error: String) = error.showToast()
        })
    }
}
