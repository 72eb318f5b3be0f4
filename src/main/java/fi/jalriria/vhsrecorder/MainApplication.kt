/*
 * Keeps an application-wide quitting flag that setQuitting sets.
 */
package fi.jalriria.vhsrecorder

import android.app.Application

class MainApplication : Application() {

    private var quitting = false

    fun setQuitting(quitting: Boolean) {
        this.quitting = quitting
    }
}
