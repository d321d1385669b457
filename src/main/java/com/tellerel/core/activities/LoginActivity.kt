/*
 * Reads the name and password when the button is pressed and passes them to
 * AccountRepository.login. Messages from the login appear as toasts, and onDone closes the screen.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.tellerel.core.R
import com.tellerel.core.account.AccountRepository
import com.tellerel.core.listener.AccountListener
import com.tellerel.core.util.showToast

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "登录"
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.login).setOnClickListener {
            // The fields are read at press time, so each press sends whatever they hold at that
            // moment, empty or not.
            val name = findViewById<EditText>(R.id.name).text.toString()
            val password = findViewById<EditText>(R.id.password).text.toString()
            AccountRepository.login(name, password, object : AccountListener {
                override fun showMessage(message: String) = message.showToast()

                override fun onDone() = finish()
            })
        }
    }
}
