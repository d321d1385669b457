/*
 * Loads the task list once in onCreate and shows each task as a text row under the server's
 * message. A failure only shows a toast.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellerel.core.R
import com.tellerel.core.account.AppApi
import com.tellerel.core.beans.Task
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.showToast

/* 任务中心 */
class TaskCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "任务中心"
        setContentView(R.layout.activity_page)
        AppApi.getTasks(object : AccountListener {
            override fun onTaskList(list: ArrayList<*>, message: String) {
                findViewById<TextView>(R.id.text).text = message
                // filterIsInstance drops anything that is not a Task. Each row reads like "Title
                // +10积分  已完成": state 1 shows as done and any other value as not done.
                val rows = list.filterIsInstance<Task>().map {
                    "${it.title}  +${it.points}积分  ${if (it.state == 1) "已完成" else "未完成"}"
                }
                // The adapter is set only after the reply arrives, so the list stays empty until
                // then.
                findViewById<ListView>(R.id.list).adapter =
                    ArrayAdapter(this@TaskCenterActivity, android.R.layout.simple_list_item_1, rows)
            }

            override fun onFail(error: String) = error.showToast()
        })
    }
}
