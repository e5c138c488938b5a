/*
 * Startup entry that opens the app's stores through ServiceLocator.
 */
package app.auth

import android.content.Context
import app.di.ServiceLocator

object AutoLoginService {
    fun prepare(context: Context) = ServiceLocator.init(context)
}
