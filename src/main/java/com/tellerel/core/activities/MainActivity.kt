/*
 * Shows the home fragment with a default-built tab config and asks for the channel id. Both happen
 * only on a first start, so a recreated activity keeps its restored fragment and does not ask
 * again.
 */
package com.tellerel.core.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tellerel.core.beans.AppConfig
import com.tellerel.core.fragments.HomeItemFragment
import com.tellerel.core.util.getChannelId

/* 启动页: 首页 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, HomeItemFragment(AppConfig.Data()))
                .commit()
            getChannelId("coid")
        }
    }
}
