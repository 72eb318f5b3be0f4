package fi.jalriria.vhsrecorder

/**
 * Told how a permission request ended.
 */
interface PermissionListener {
    fun onPermissionsGranted()

    fun onPermissionsDenied()

    fun onPermissionsDismissed()
}
