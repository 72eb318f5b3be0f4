/*
 * Runs a runtime-permission flow for an activity: a subclass passes each permission with its
 * explanation, the missing ones are requested, and the result leads to granting, asking again with
 * explanations, or offering the app settings screen. Permissions and explanations are kept as
 * parallel arrays and survive recreation through the saved-state bundle. Dialog answers come back
 * through onPositiveClick and onNegativeClick, keyed by request code, and the flow ends in
 * onPermissionsGranted or onPermissionsDenied.
 */
package fi.jalriria.vhsrecorder

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

abstract class BasePermissionActivity : AppCompatActivity(),
        ConfirmDialogFragment.DialogListener,
        PermissionListener {
    /**
     * Parallel to permissionExplanations: both are filled from the keys and values of one map, so
     * index i of each belongs to the same entry.
     */
    private var permissions: Array<String>? = null
    private var permissionExplanations: Array<String>? = null

    /**
     * Recomputed against the current grant state on every read, and empty before any request.
     */
    private val missingPermissions: List<String>
        get() = filterNotGranted(permissions)

    fun filterNotGranted(permissions: Array<String>?): List<String> {
        return permissions?.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED } ?: emptyList()
    }

    override fun onPositiveClick(requestCode: Int) {
        when (requestCode) {
            // The user accepted the explanation dialog, so only permissions still missing are
            // asked for again.
            RC_PERMISSIONS_TO_GRANT ->
                ActivityCompat.requestPermissions(this,
                        missingPermissions.toTypedArray(),
                        RC_PERMISSIONS_REQUESTED)

            // Reached after a denial the system will no longer prompt for, where only the app
            // details screen can change it.
            RC_PERMISSIONS_TO_OPEN_SETTINGS -> {
                // Show app details settings screen
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                val packageUri = Uri.parse(String.format("package:%s", applicationContext.packageName))
                intent.data = packageUri
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(intent)
            }
        }
    }

    /**
     * When nothing is missing, onPermissionsGranted runs at once, before this method returns, with
     * no system prompt.
     */
    fun requestPermissionsWithRationale(explanationByPermission: Map<String, String>) {
        permissions = explanationByPermission.keys.toTypedArray()
        permissionExplanations = explanationByPermission.values.toTypedArray()

        val missingPermissions = missingPermissions
        if (missingPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toTypedArray(),
                    RC_PERMISSIONS_TO_GRANT)

        } else {
            onPermissionsGranted()
        }
    }

    /**
     * A negative answer to either dialog ends the flow as a denial.
     */
    override fun onNegativeClick(requestCode: Int) {
        onPermissionsDenied()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The key must match the one in onSaveInstanceState exactly, or both arrays restore as
            // null.
            permissions = savedInstanceState.getStringArray("permissons")
            permissionExplanations = savedInstanceState.getStringArray("permissions_explanations")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            RC_PERMISSIONS_TO_GRANT, RC_PERMISSIONS_REQUESTED -> {
                // Relies on grantResults having the same length and order as permissions.
                val permissionsDenied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
                // A denied permission with no rationale to show is treated as blocked, needing a
                // settings change.
                val permissionsNeedingSettingsChange = permissionsDenied.filter { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) }

                when {
                    permissionsNeedingSettingsChange.isNotEmpty() -> {
                        val title = getString(R.string.permissions_required)
                        val message = getString(R.string.s_would_you_like_to_open_permissions_settings,
                                permissionsNeedingSettingsChange.map { permissionExplanations?.getOrNull(this.permissions?.indexOf(it) ?: -1) }.joinToString("\n"))
                        val positiveButtonText = getString(R.string.yes)
                        val negativeButtonText = getString(R.string.no)
                        // This branch wins over the one below whenever any denied permission is
                        // blocked.
                        ConfirmDialogFragment.Builder(title, message, positiveButtonText, negativeButtonText, RC_PERMISSIONS_TO_OPEN_SETTINGS).show(this)
                    }
                    permissionsDenied.isNotEmpty() -> {
                        val title = getString(R.string.permissions_required)
                        val message = permissionsDenied.map { permissionExplanations?.getOrNull(this.permissions?.indexOf(it) ?: -1) }.joinToString(", ")
                        val positiveButtonText = getString(R.string.ok)
                        val negativeButtonText = getString(R.string.cancel)
                        // Answering OK re-enters onPositiveClick with RC_PERMISSIONS_TO_GRANT,
                        // which repeats the request.
                        ConfirmDialogFragment.Builder(title, message, positiveButtonText, negativeButtonText, RC_PERMISSIONS_TO_GRANT).show(this)
                    }
                    // An interrupted request gives empty arrays, which count as a denial.
                    permissionsDenied.isEmpty() && grantResults.isNotEmpty() -> onPermissionsGranted()
                    else -> onPermissionsDenied()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("permissons", permissions)
        outState.putStringArray("permissions_explanations", permissionExplanations)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * RC_PERMISSIONS_REQUESTED works out to 7391, so the three codes are distinct consecutive
         * values and the result handler can tell them apart.
         */
        private const val RC_PERMISSIONS_TO_GRANT = 7390
        private const val RC_PERMISSIONS_REQUESTED = RC_PERMISSIONS_TO_GRANT + 1
        private const val RC_PERMISSIONS_TO_OPEN_SETTINGS = 7392
    }
}
