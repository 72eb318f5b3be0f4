/*
 * Robolectric tests of MainActivity's permission flow, started with
 * StandInPhone.install(grantPermissions = false) so nothing is granted at launch. Results are fed
 * by calling onRequestPermissionsResult directly with the last request's code and permissions,
 * then idling the main looper so any dialog it posts can be fetched. The tests check the dialog
 * text, the repeated request, the settings intent and the grant button's visibility.
 */
package fi.jalriria.vhsrecorder

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInPhone

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInPhone.install(grantPermissions = false)
    }

    /**
     * Replays the last request with the given results in order and returns the newest dialog, or
     * null if none was shown.
     */
    private fun answer(activity: MainActivity, vararg results: Int): AlertDialog? {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDenialAfterARotationExplainsWhatIsMissingAndOkAsksAgain() {
        // With permissions_dismissed stored as true, launch asks for nothing until the grant
        // button is pressed.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("permissions_dismissed", true).apply()
        StandInPhone.permissions.forEach { shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val controller = StandInPhone.launch()
        assertNull(shadowOf(controller.get()).lastRequestedPermission)
        controller.get().binding.grantPermissionsButton.performClick()
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(listOf(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        // The result is delivered to the recreated activity under the request code the first
        // instance used.
        val activity = controller.recreate().get()
        shadowOf(activity).grantPermissions(RECORD_AUDIO)
        // Only RECORD_AUDIO is granted, so the message names camera and storage, joined by a
        // comma.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        assertEquals("Camera permission is required to capture video, Storage permission is required to save video",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        val again = shadowOf(activity).lastRequestedPermission
        // OK asks again for just the two missing permissions, under the next request code.
        assertEquals(listOf(CAMERA, WRITE_EXTERNAL_STORAGE), again.requestedPermissions.toList())
        assertEquals(request.requestCode + 1, again.requestCode)
    }

    @Test
    fun aDenialThatCanNoLongerBeAskedLeadsToTheAppsSettings() {
        val activity = StandInPhone.launch().get()

        // No rationale is set here, so an all-denied answer gives the settings dialog, one line
        // per permission and a question after a blank line.
        val dialog = answer(activity, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED)!!
        assertEquals("Camera permission is required to capture video\nRecord audio permission is required to capture audio\n" +
            "Storage permission is required to save video\n\nWould you like to open the permission settings?",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(dialog, DialogInterface.BUTTON_POSITIVE)

        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's own package through a package: URI.
        assertEquals("package:fi.jalriria.vhsrecorder", settings.dataString)
    }

    @Test
    fun theGrantButtonShowsWhilePermissionsAreMissing() {
        StandInPhone.permissions.forEach { shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val controller = StandInPhone.launch()
        val activity = controller.get()
        val grantButton = activity.binding.grantPermissionsButton
        assertEquals(View.VISIBLE, grantButton.visibility)
        // An interrupted request answers with empty arrays.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        // The empty answer leaves the button shown.
        assertEquals(View.VISIBLE, grantButton.visibility)

        shadowOf(activity).grantPermissions(*StandInPhone.permissions)
        answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED)
        // Once every permission is granted and answered, the button hides.
        assertEquals(View.GONE, grantButton.visibility)

        click(answer(activity, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED)!!, DialogInterface.BUTTON_NEGATIVE)
        // Declining the dialog after a camera denial shows the button again.
        assertEquals(View.VISIBLE, grantButton.visibility)

        controller.pause().resume()
        // Resume checks the grants again: all granted hides the button, and revoking CAMERA then
        // shows it.
        assertEquals(View.GONE, grantButton.visibility)
        shadowOf(activity).denyPermissions(CAMERA)
        controller.pause().resume()
        assertEquals(View.VISIBLE, grantButton.visibility)
    }
}
