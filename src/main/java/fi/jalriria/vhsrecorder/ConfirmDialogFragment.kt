/*
 * Shows a confirmation AlertDialog whose title, message, button labels and request code are kept
 * in the fragment's arguments Bundle, which the framework restores when it recreates the fragment.
 * Builder.build packs the values, Builder.show also adds the fragment through the activity's
 * fragment manager, and onCreateDialog reads the values back. Each button click passes the request
 * code to a DialogListener, so one host can tell several dialogs apart.
 */
package fi.jalriria.vhsrecorder

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog

class ConfirmDialogFragment : DialogFragment() {

    /**
     * targetFragment is used when non-null, otherwise activity. The one used must implement
     * DialogListener, or the cast throws.
     */
    private val listener: DialogListener
        get() = if (targetFragment != null) {
            targetFragment as DialogListener
        } else activity as DialogListener

    data class Builder(
            val title: String,
            val message: String,
            val positiveButtonText: String?,
            val negativeButtonText: String?,
            val requestCode: Int
    ) {

        /**
         * These argument keys must match the ones read in onCreateDialog().
         */
        fun build(): ConfirmDialogFragment {
            return ConfirmDialogFragment().apply {
                val args = Bundle()

                args.putString("title", title)
                args.putString("message", message)
                args.putString("positive_button_text", positiveButtonText)
                args.putString("negative_button_text", negativeButtonText)
                args.putInt("request_code", requestCode)

                this.arguments = args
            }
        }

        fun show(activity: FragmentActivity): ConfirmDialogFragment {
            // Returns the fragment right after commit. The commit runs asynchronously, so the
            // dialog appears only once the transaction executes.
            return build().also { fragment ->
                activity.supportFragmentManager
                        .beginTransaction()
                        .add(fragment, "dialog-fragment")
                        .commit()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Resolved once here, so both click lambdas call the host found when the dialog was
        // created. The cast inside the getter throws if that host is not a DialogListener.
        val listener = listener

        // context!! throws if the fragment is not attached. In both click handlers a missing
        // request_code falls back to 0.
        return AlertDialog.Builder(context!!, R.style.AlertDialogCustom)
                .setTitle(arguments?.getString("title"))
                .setMessage(arguments?.getString("message"))
                .setPositiveButton(arguments?.getString("positive_button_text")) { _, _ -> listener.onPositiveClick(arguments?.getInt("request_code") ?: 0) }
                .setNegativeButton(arguments?.getString("negative_button_text")) { _, _ -> listener.onNegativeClick(arguments?.getInt("request_code") ?: 0) }
                .create()
    }

    interface DialogListener {
        fun onPositiveClick(requestCode: Int)

        fun onNegativeClick(requestCode: Int)
    }
}
