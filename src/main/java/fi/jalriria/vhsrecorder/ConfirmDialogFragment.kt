package fi.jalriria.vhsrecorder

import android.app.Dialog
import android.os.Bundle

class ConfirmDialogFragment : android.support.v4.app.e() {

    /**
     * m() is used when non-null, otherwise p(). The one used must implement DialogListener, or the
     * cast throws.
     */
    private val listener: DialogListener
        get() = if (m() != null) {
            m() as DialogListener
        } else p() as DialogListener

    data class Builder(
            val title: String,
            val message: String,
            val positiveButtonText: String?,
            val negativeButtonText: String?,
            val requestCode: Int
    ) {

        /**
         * These argument keys must match the ones read in c().
         */
        fun build(): ConfirmDialogFragment {
            return ConfirmDialogFragment().apply {
                val args = Bundle()

                args.putString("title", title)
                args.putString("message", message)
                args.putString("positive_button_text", positiveButtonText)
                args.putString("negative_button_text", negativeButtonText)
                args.putInt("request_code", requestCode)

                this.g(args)
            }
        }

        fun show(activity: android.support.v4.app.g): ConfirmDialogFragment {
            return build().also { fragment ->
                activity.f()!!
                        .a()
                        .a(fragment, "dialog-fragment")
                        .b()
            }
        }
    }

    companion object {
    }

    override fun c(savedInstanceState: Bundle?): Dialog {

        // Resolved once here, so a bad listener fails when the dialog is built rather than on a
        // button click.
        val listener = listener

        return android.support.v7.app.b.a_2(o(), R.style.AlertDialogCustom)
                .a(k()?.getString("title"))
                .b(k()?.getString("message"))
                .a(k()?.getString("positive_button_text")) { _, _ -> listener.onPositiveClick(k()?.getInt("request_code") ?: 0) }
                .b(k()?.getString("negative_button_text")) { _, _ -> listener.onNegativeClick(k()?.getInt("request_code") ?: 0) }
                .b()
    }

    interface DialogListener {
        fun onPositiveClick(requestCode: Int)

        fun onNegativeClick(requestCode: Int)
    }
}
