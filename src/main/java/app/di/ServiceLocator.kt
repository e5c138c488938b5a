/*
 * Holds the app's two private SharedPreferences stores, which init sets up; reading either one
 * before init throws, since both are lateinit.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.data.UserStore

object ServiceLocator {
    lateinit var secureStore: SharedPreferences
    lateinit var store: UserStore
    private var app: Context? = null

    /** Opens the stores, once per application. */
    fun init(context: Context) {
        val app = context.applicationContext
        // Repeat calls with the same application context return without reopening the stores.
        if (app === this.app) return
        this.app = app
        secureStore = app.getSharedPreferences("secure_store", Context.MODE_PRIVATE)
        store = UserStore(app.getSharedPreferences("user_store", Context.MODE_PRIVATE))
    }
}
