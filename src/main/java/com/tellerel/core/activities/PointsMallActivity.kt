/*
 * Shows points-mall items as text rows that grow page by page. onCreate loads page 1, and each
 * press of the button loads the page after the last one received. The rows live in one list shared
 * with the ArrayAdapter, so each reply only appends and notifies.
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
import com.tellerel.core.beans.PointMallBean
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.showToast

/* 积分商城: 分页列表, 还有下一页时显示"加载更多" */
class PointsMallActivity : AppCompatActivity() {

    private val rows = ArrayList<String>()
    /**
     * This is the last page number received; the button asks for page + 1, so it moves forward
     * only once a reply has arrived.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "积分商城"
        setContentView(R.layout.activity_page)
        findViewById<ListView>(R.id.list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        findViewById<Button>(R.id.button).apply {
            text = "加载更多"
            setOnClickListener { load(page + 1) }
        }
        load(1)
    }

    private fun load(p: Int) {
        AppApi.getPointMall(0, p, object : AccountListener {
            override fun onPointMall(list: ArrayList<*>, p: Int, max_p: Int, message: String) {
                page = p
                // The server message is shown above the list and replaced on every page.
                findViewById<TextView>(R.id.text).text = message
                list.filterIsInstance<PointMallBean>().forEach { rows.add("${it.name}  ${it.points}积分") }
                (findViewById<ListView>(R.id.list).adapter as ArrayAdapter<*>).notifyDataSetChanged()
                // Example: a reply with p 2 and max_p 3 keeps the button, while p 3 and max_p 3
                // hides it.
                findViewById<Button>(R.id.button).visibility = if (p < max_p) View.VISIBLE else View.GONE
            }

            // page is left unchanged on error, so pressing the button again retries the same page.
            override fun onError() = "加载失败".showToast()
        })
    }
}
