package fi.jalriria.vhsrecorder

/**
 * Told how a permission request ended.
 */
interface Listener {
    fun onPermissionsGranted()

    fun onPermissionsDenied()

    fun onPermissionsDismissed()
}
