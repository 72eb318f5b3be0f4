/*
 * Sets the application's quitting flag, shows a long toast and finishes at once without setting
 * any layout. Starting it through createIntent therefore works as a quit command.
 */
package fi.jalriria.vhsrecorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

class QuitConverterActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, QuitConverterActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as MainApplication).setQuitting(true)

        Toast.makeText(this, "Quitting converter..", Toast.LENGTH_LONG).show()

        finish()
    }
}
