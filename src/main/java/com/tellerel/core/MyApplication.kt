/*
 * Stores the running Application in a static field during onCreate, before LitePal is initialized,
 * so other code can reach a Context through instance.
 */
package com.tellerel.core

import android.app.Application
import org.litepal.LitePal

class MyApplication : Application() {

    companion object {
        lateinit var instance: MyApplication

        fun getApp(): MyApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        LitePal.initialize(this)
    }
}
