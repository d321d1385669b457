package com.tellerel.core.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentFactory
import com.tellerel.core.beans.AppConfig
import com.tellerel.core.fragments.HomeItemFragment
import com.tellerel.core.util.getChannelId

/* 启动页: 首页 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // 首页 Fragment 带构造参数, 重建时由这里创建
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String) =
                if (className == HomeItemFragment::class.java.name) HomeItemFragment(AppConfig.Data())
                else super.instantiate(classLoader, className)
        }
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, HomeItemFragment(AppConfig.Data()))
                .commit()
            getChannelId("coid")
        }
    }
}
