package com.talterex.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talterex.app.MainActivity
import com.talterex.stubs.ShopServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the app in its host, Robolectric, with the shop's server stand-in from stubs/
 * holding one device ready for activation, launches MainActivity as the launcher does and prints
 * what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = ShopServer().start()
        server.register(ShopServer.Device(ACTIVATION_CODE))
        System.setProperty("talterex.apiBaseUrl", server.baseUrl())
        println("Shop server stand-in at ${server.baseUrl()}; activation code $ACTIVATION_CODE")

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("== ${activity.title} ==")
        printVisible(activity.window.decorView)
        server.web.shutdown()
    }

    private fun printVisible(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is ViewGroup -> (0 until view.childCount).forEach { printVisible(view.getChildAt(it)) }
            is TextView -> {
                val text = view.text?.toString().orEmpty().ifBlank { view.hint?.let { "[$it]" } ?: "" }
                if (text.isNotBlank()) println("${view.javaClass.simpleName}: $text")
            }
        }
    }

    companion object {
        const val ACTIVATION_CODE = "TX4821"
    }
}
