/*
 * Camera recorder screen: frames from a camera2 device land in an external OES texture on a
 * dedicated GL render thread. That thread draws them with an overlay to the on-screen TextureView
 * and, while recording, a second time to a MediaRecorder input surface. Start-up waits for two
 * asynchronous events, the camera opening and the TextureView surface becoming available;
 * whichever comes second passes initializeGl's checks and starts RenderThread, whose setUpRenderer
 * builds the EGL state and creates the capture session. Recordings go to a temp file, which is
 * copied to the public Movies folder on stop. Resolution, frame rate and overlay choices persist
 * in default SharedPreferences.
 */
package fi.jalriria.vhsrecorder

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.databinding.DataBindingUtil
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES
import android.opengl.GLES20.GL_COLOR_BUFFER_BIT
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glClearColor
import android.opengl.GLES20.glViewport
import android.opengl.Matrix
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatDelegate
import android.util.Log
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import fi.jalriria.vhsrecorder.FitSizeUtils.FitSize
import fi.jalriria.vhsrecorder.databinding.SettingsBinding
import fi.jalriria.vhsrecorder.gl.Texture
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.pow
import kotlin.math.sqrt

class MainActivity : BasePermissionActivity(), SurfaceTexture.OnFrameAvailableListener {

    /**
     * Layout binding; its settingsVisible, recording and grantPermissionsVisible flags drive what
     * the screen shows.
     */
    lateinit var binding: SettingsBinding

    //
    // Static
    //

    companion object {

        /**
         * Encoder target of 10,000,000 bits per second, that is 10 Mbit/s.
         */
        private const val VIDEO_BIT_RATE = 10_000_000
        /**
         * Preferred size when none is stored, and also the base size of the overlay renderer in
         * setUpRenderer.
         */
        private const val DEFAULT_WIDTH = 480

        private const val DEFAULT_HEIGHT = 640
        /**
         * Fallback for the stored frame-rate preference; openCamera then snaps it to the nearest
         * entry of fpsOptions.
         */
        private const val DEFAULT_FPS = 30
        private const val DEFAULT_OVERLAY_VISIBLE = true

        /**
         * Request code for the import chooser, matched in onActivityResult.
         */
        private const val PICK_FILE = 7390

        /**
         * Names carry local time only to the second, so two saves within the same second resolve
         * to the same file.
         */
        fun createOutputFile(): File {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "www_vhscamera_app_$timeStamp.mp4")
        }

        fun shareVideo(context: Context, file: File) {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for the app; FileProvider rejects files outside its configured paths with
            // IllegalArgumentException.
            val contentUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)

            val intent = Intent(Intent.ACTION_VIEW, contentUri)
            intent.setDataAndType(contentUri, "video/mp4")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }

    //
    // Properties
    //

    lateinit var tempFile: File

    /**
     * Holds the keys record_preference_width, record_preference_height, record_preference_fps,
     * overlay_visible and permissions_dismissed.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Maps each permission to the rationale text shown when requesting it; filled in onCreate.
     */
    lateinit var requiredPermissions: Map<String, String>

    /**
     * Set by openCamera and used for the encoder video size, the camera buffer size and the aspect
     * the preview is fitted to. setUpRenderer, startCameraCapture and updatePreviewSize therefore
     * need openCamera to have run first.
     */
    lateinit var recordingSize: FitSize
    /**
     * Camera output sizes in ascending width; list positions match the resolution spinner.
     */
    lateinit var sizeOptions: Array<Size>
    lateinit var fpsOptions: IntArray

    /**
     * Non-null only between onOpened and closeCamera; initializeGl and startCameraCapture return
     * early while it is null.
     */
    var cameraDevice: CameraDevice? = null
    /**
     * Assigned by CaptureSessionStateCallback once the session is configured, and closed by
     * closeCamera.
     */
    var captureSession: CameraCaptureSession? = null

    private var captureSurface: Surface? = null
    /**
     * Non-null exactly while a recording runs; the record button and onFrameAvailable use that as
     * the recording flag.
     */
    var mediaRecorder: MediaRecorder? = null
        private set

    /**
     * Timestamp, in nanoseconds, of the camera frame latched when recording started.
     */
    private var recordStartTimestamp: Long = 0

    //
    // Rendering thread
    //

    var renderHandler: RenderHandler? = null

    private var renderer: OverlayRenderer? = null

    /**
     * Swapped into the renderer for the record pass, so encoded frames skip the screen's rotation
     * and fit scaling.
     */
    private val identityMatrix = FloatArray(16).apply {
        Matrix.setIdentityM(this, 0)
    }

    /**
     * Start, in nanoseconds, of the current window of roughly one second used for the idle overlay
     * clock.
     */
    private var lastTimestamp:Long = 0

    private var previewWidth: Int = 0
    private var previewHeight: Int = 0

    /**
     * The EGL objects below are created in setUpRenderer and released in disposeGl, both on the
     * render thread.
     */
    private var eglContext: RenderTarget? = null
    private var previewSurface: SurfaceRenderer? = null
    private var recordSurface: SurfaceRenderer? = null

    private var renderThread: RenderThread? = null
    private var previewSurfaceTexture: SurfaceTexture? = null
    /**
     * Receives camera frames through previewSurfaceTexture; its handle exists only after
     * generate() runs on the render thread.
     */
    private val externalTexture = Texture(GL_TEXTURE_EXTERNAL_OES)

    /**
     * Set from the display rotation in onCreate and passed to FitSize.oriented and the overlay
     * renderer.
     */
    private var portrait: Boolean = true
    var recordFps: Int = DEFAULT_FPS
        private set
    private var cameraIndex = 0
    private var cameraCount = 0
    /**
     * Read on every frame by the render thread and updated from the overlay checkbox.
     */
    var overlayVisible: Boolean = DEFAULT_OVERLAY_VISIBLE

    // Hook run right before the render thread starts
    fun prepareRenderThread() {
    }

    /**
     * Runs from both onOpened and onSurfaceTextureAvailable and continues only once both the
     * camera and the view's texture exist. With no render thread it starts one, whose
     * setUpRenderer starts the capture itself. With a thread already running, as after
     * restartCamera, it only creates a new capture session. Any IllegalArgumentException from
     * session creation is printed and ignored.
     */
    private fun initializeGl() {

        if (cameraDevice == null) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "initialize gl called, camera not yet opened")
            }
            return
        }

        val textureView = binding.textureView
        if (!textureView.isAvailable) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "initialize gl called, previewSurface texture not yet opened")
            }
            return
        }

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "initializing gl")
        }

        if (renderThread != null) {
            try {
                startCameraCapture()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        } else {
            renderThread = RenderThread().also { it.start() }
        }
        // Returns early while the renderer is not yet built, as right after a new thread starts;
        // setUpRenderer repeats the call later.
        this@MainActivity.updatePreviewSize()

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "gl initialized")
        }
    }

    /**
     * Lint is silenced because the method checks CAMERA permission itself before opening. It picks
     * a camera, chooses the size and frame rate closest to the stored preferences, fills the
     * settings widgets and requests the device, which arrives later in onOpened.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "trying to open camera, but no permission has been granted")
            }
            return
        }

        // Guards against opening twice; restartCamera calls closeCamera first, so this check
        // passes.
        if (cameraDevice != null) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "trying to open camera, but already open")
            }
            return
        }

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "opening camera")
        }

        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

        cameraCount = cameraManager.cameraIdList.size

        // cameraIndex wraps around, so with two cameras an index of 3 selects the second id.
        val cameraId = cameraManager.cameraIdList[cameraIndex % cameraCount]

        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val info = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!

        sizeOptions = info.getOutputSizes(SurfaceTexture::class.java)
        // Width order matters below: the distance sort is stable, so of two sizes equally far from
        // the preference the narrower stays first.
        sizeOptions.sortWith(SizeWidthComparator())

        val recordPreferenceWidth = preferences.getInt("record_preference_width", DEFAULT_WIDTH)
        val recordPreferenceHeight = preferences.getInt("record_preference_height", DEFAULT_HEIGHT)
        val recordPreferenceFps = preferences.getInt("record_preference_fps", DEFAULT_FPS)

        // Picks the nearest size to the stored preference by sizeDistance. With a 480x640
        // preference and no exact match, 640x480 (distance about 226) beats 720x480 (about 288).
        val sortedSizeOptions = sizeOptions.sortedWith(Comparator { size1, size2 ->
            sizeDistance(size1, recordPreferenceWidth, recordPreferenceHeight).compareTo(sizeDistance(size2, recordPreferenceWidth, recordPreferenceHeight))
        })

        val recordSize = sortedSizeOptions.first()
        fpsOptions = intArrayOf(1, 10, 20, 24, 30, 60)
        // Picks the nearest listed rate to the preference: 25 gives 24. A preference of 27 is 3
        // away from both 24 and 30, and the stable sort keeps 24.
        val sortedFpsOptions = fpsOptions.toList().sortedWith(FpsDistanceComparator(recordPreferenceFps))

        recordFps = sortedFpsOptions.first()

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "sortedByRelevance: $sortedFpsOptions recordPreferenceFps")
            Log.d("main-activity", "recording fps: $recordFps $recordPreferenceFps")
        }

        binding.fpsSpinner.adapter = ArrayAdapter(this, R.layout.spinner_item, fpsOptions.map { it.toString() }).apply {
            setDropDownViewResource(R.layout.dropdown_spinner_item)
        }

        // recordFps always comes from fpsOptions, so the index is found.
        val selectedFpsIndex = fpsOptions.indexOf(recordFps)
        binding.fpsSpinner.setSelection(selectedFpsIndex)

        binding.fpsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newFps = fpsOptions[position]
                // Only a changed value is saved and restarts the camera; reporting the
                // already-selected item after setSelection changes nothing.
                if (newFps != recordFps) {
                    preferences.edit().putInt("record_preference_fps", newFps).apply()
                    // The reopened camera re-reads the saved preference and rebuilds both
                    // spinners.
                    restartCamera()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "orienting $recordSize to vertical: $portrait with result: ${FitSize(recordSize).oriented(portrait)}")
        }

        // FitSize.oriented adjusts the chosen size for the portrait flag before it becomes
        // recordingSize.
        val orientedRecordSize = FitSize(recordSize).oriented(portrait)

        // A null handler delivers these callbacks on the calling thread's looper, here the main
        // thread, after this method has returned.
        cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {

            override fun onOpened(camera: CameraDevice) {
                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "onOpened")
                }

                this@MainActivity.cameraDevice = camera
                initializeGl()
            }

            override fun onDisconnected(camera: CameraDevice) {
                // Clearing the device here lets a later openCamera pass its already-open guard.
                closeCamera()
            }

            override fun onError(camera: CameraDevice, error_code: Int) {
                closeCamera()
            }

        }, null)

        // Assigned after the request but before onOpened can run, since that callback is queued on
        // this same thread.
        recordingSize = orientedRecordSize

        val resolutionOptions = sizeOptions.map { "${it.width} ${it.height}" }

        binding.resolutionSpinner.adapter = ArrayAdapter(this, R.layout.spinner_item, resolutionOptions).apply {
            setDropDownViewResource(R.layout.dropdown_spinner_item)
        }

        // recordSize is an element of sizeOptions, so the index is found.
        val selectedSizeIndex = sizeOptions.indexOf(recordSize)
        binding.resolutionSpinner.setSelection(selectedSizeIndex)

        binding.resolutionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newSize = sizeOptions[position]
                // Compares with the size chosen in this call, so a re-reported current selection
                // does not restart the camera.
                if (newSize.width != recordSize.width || newSize.height != recordSize.height) {
                    preferences.edit().putInt("record_preference_width", newSize.width).apply()
                    preferences.edit().putInt("record_preference_height", newSize.height).apply()
                    restartCamera()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        overlayVisible = preferences.getBoolean("overlay_visible", DEFAULT_OVERLAY_VISIBLE)
        binding.includeOverlay.isChecked = overlayVisible

        // Unlike the spinners, this only updates the flag; the render thread picks it up on its
        // next frame.
        binding.includeOverlay.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit().putBoolean("overlay_visible", isChecked).apply()
            overlayVisible = isChecked
        }
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "opened camera")
        }
    }

    /**
     * Closes the session before the device and clears both, which lets openCamera run again. The
     * render thread and its GL state stay alive.
     */
    private fun closeCamera() {
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "closing camera")
        }

        captureSession?.close()
        captureSession = null

        cameraDevice?.close()
        cameraDevice = null
    }

    // should be called in render thread
    private fun setUpRenderer() {

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "configure")
        }

        this.eglContext = RenderTarget()

        // Window surface over the TextureView's SurfaceTexture, made current so the following GL
        // calls, including texture generation, target this context.
        previewSurface = SurfaceRenderer(eglContext!!, binding.textureView.surfaceTexture).apply {
            makeCurrent()
        }

        // The overlay renderer is sized from the default size fitted to the recording aspect, not
        // from the view, so only the chosen aspect changes it.
        val recordingSize = FitSize(DEFAULT_WIDTH.toDouble(), DEFAULT_HEIGHT.toDouble()).oriented(portrait)
        val viewSize = FitSizeUtils.fit(recordingSize, this.recordingSize.aspect())

        this.renderer = OverlayRenderer(viewSize.width().toInt(), viewSize.height().toInt()).apply {
            init(this@MainActivity, portrait)
            setTexture(externalTexture)
        }

        // Creates the GL texture name, which must exist before the SurfaceTexture below wraps its
        // handle.
        externalTexture.generate()

        previewSurfaceTexture = SurfaceTexture(externalTexture.handle).apply {
            setOnFrameAvailableListener(this@MainActivity)
        }

        // Runs after previewSurfaceTexture is set, since startCameraCapture returns early without
        // it.
        startCameraCapture()
        this@MainActivity.updatePreviewSize()

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "configured")
        }
    }

    /**
     * Releases the renderer, window surfaces, texture and SurfaceTexture before the EGL context
     * they depend on. recordSurface is cleared so a new thread starts without it.
     */
    private fun disposeGl() {

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "Disposing opengl")
        }

        renderer?.release()
        previewSurface?.release()
        recordSurface?.release()
        recordSurface = null
        externalTexture.delete()
        previewSurfaceTexture?.release()
        eglContext?.release()
    }

    //
    // Activity methods
    //

    override fun onPermissionsGranted() {
        binding.grantPermissionsVisible = false
    }

    override fun onPermissionsDenied() {
        binding.grantPermissionsVisible = true
    }

    /**
     * Stored so that onCreate stops requesting permissions automatically; the banner button can
     * still request them.
     */
    override fun onPermissionsDismissed() {
        binding.grantPermissionsVisible = false
        preferences.edit().putBoolean("permissions_dismissed", true).apply()
    }

    /**
     * On a successful import the chosen URI goes to PlayerActivity.saveVideo; other request codes
     * go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PICK_FILE -> {
                if (resultCode == Activity.RESULT_OK) {
                    PlayerActivity.saveVideo(this, data!!.data!!)
                }
            }
            else ->
                super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back first closes the settings panel, and leaves the activity only when the panel is
        // already hidden.
        if (binding.settingsVisible == true) {
            binding.settingsVisible = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sets up preferences, listeners and the portrait flag, then opens the camera; GL setup waits
     * for the TextureView callback below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        requiredPermissions = mapOf(
            Manifest.permission.CAMERA to getString(R.string.camera_permission_is_required_to_capture_video),
            Manifest.permission.RECORD_AUDIO to getString(R.string.record_audio_permission_is_required_to_capture_audio),
            Manifest.permission.WRITE_EXTERNAL_STORAGE to getString(R.string.write_external_storage_permission_is_required_to_save_video)
        )

        binding = DataBindingUtil.setContentView(this, R.layout.activity_vhs)

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        if (!preferences.getBoolean("permissions_dismissed", false)) {
            requestPermissions()
        }

        binding.grantPermissionsButton.setOnClickListener {
            requestPermissions()
        }

        setSupportActionBar(binding.toolbar)

        val rotation = windowManager.defaultDisplay.rotation
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "onCreate landscape: rotation: $rotation")
        }

        // Rotations of 0 and 180 degrees count as portrait.
        portrait = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0

        // One temp file per activity instance, overwritten by each recording.
        tempFile = File.createTempFile("record_temp", "mp4", cacheDir)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        super.onCreate(savedInstanceState)

        // Toggles on whether a recorder exists, then mirrors the new state into the binding.
        binding.recordButton.setOnClickListener {
            if (mediaRecorder != null) {
                stopRecording()
            } else {
                startRecording()
            }
            binding.recording = mediaRecorder != null
        }

        binding.galleryButton.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.type = "video/*"
            startActivity(intent)
        }

        binding.textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // Stores the view size and retries GL setup, which also needs the camera.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                previewWidth = width
                previewHeight = height
                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "onSurfaceTextureAvailable")
                }
                initializeGl()
            }

            // On resize only the matrices change; the GL surfaces and the capture session stay.
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                previewWidth = width
                previewHeight = height
                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "onSurfaceTextureSizeChanged")
                }
                updatePreviewSize()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "onSurfaceTextureDestroyed")
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "onSurfaceTextureUpdated")
                }
            }
        }

        openCamera()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.record_menu, menu)
        return true
    }

    override fun onDestroy() {
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "onDestroy")
        }
        super.onDestroy()
    }

    /**
     * Handles each camera frame: it latches the newest image, feeds the overlay a millisecond
     * clock and draws to the preview surface, plus the record surface while recording. It makes
     * the render thread's EGL surfaces current, so it must run on that thread.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "frame is available")
        }

        // Latches the newest camera image into externalTexture; the timestamp and transform matrix
        // below describe that image.
        previewSurfaceTexture?.updateTexImage()

        // Stops when GL setup has not yet built previewSurfaceTexture or the renderer.
        val timestamp = previewSurfaceTexture?.timestamp ?: return
        val renderer = this.renderer ?: return

        previewSurfaceTexture?.getTransformMatrix(renderer.overlayMatrix)

        // Elapsed time since recording started, in nanoseconds. A frame at 12.5e9 after a start at
        // 10.0e9 gives 2.5e9, passed below as 2500 ms.
        val timestampSinceRecordStart = timestamp - recordStartTimestamp
        val timestampSinceStart = timestamp - lastTimestamp

        // Starts a new idle-clock window once the current one passes one second. After a reset at
        // 5.0e9, frames at 5.4e9 and 6.2e9 give 400 ms and 1200 ms; the second one resets the
        // window, so a frame at 6.233e9 gives 33 ms.
        if (timestampSinceStart > 1_000_000_000) {
            lastTimestamp = timestamp
        }
        val recording = mediaRecorder != null
        // The overlay gets elapsed recording time while recording, and otherwise the cycling idle
        // clock.
        renderer.update((if (recording) timestampSinceRecordStart else timestampSinceStart) / 1_000_000, recording)

        // Screen pass with the projection and fit matrices from updatePreviewSize; the red clear
        // colour shows wherever the drawing does not cover.
        previewSurface?.let {
            it.makeCurrent()
            glClearColor(1.00f, 0.00f, 0.00f, 1f)
            glClear(GL_COLOR_BUFFER_BIT)

            glViewport(0, 0, it.width(), it.height())

            renderer.draw(overlayVisible)
            it.swapBuffers()
        }

        if (recording) {

            try {
                // Returns until the task posted by startRecording has created the record surface,
                // so the first frames of a recording reach only the screen.
                val recordSurface = this.recordSurface ?: return

                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "Drawing on record surface")
                }

                recordSurface.makeCurrent()
                glClearColor(1.00f, 0.00f, 0.00f, 1f)
                glClear(GL_COLOR_BUFFER_BIT)

                glViewport(0, 0, recordSurface.width(), recordSurface.height())

                // Saves the screen matrices and draws with identity ones so the frame fills the
                // encoder surface. It then restores them for the next preview draw.
                val projectionMatrixValue = renderer.projectionMatrix
                val fitMatrixValue = renderer.fitMatrix

                renderer.projectionMatrix = identityMatrix
                renderer.fitMatrix = identityMatrix
                renderer.draw(overlayVisible)
                renderer.projectionMatrix = projectionMatrixValue
                renderer.fitMatrix = fitMatrixValue

                // Gives the record surface the camera frame's timestamp before swapBuffers submits
                // the frame.
                recordSurface.timestamp = timestamp
                recordSurface.swapBuffers()

                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "Swapped record buffer $timestampSinceRecordStart")
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                stopRecording()
            }
        }
    }

    /**
     * Settings toggles the panel, import opens a video chooser answered in onActivityResult, and
     * swap camera advances cameraIndex and reopens the camera.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item?.itemId == R.id.settings -> {
                binding.settingsVisible = binding.settingsVisible != true
            }
            item?.itemId == R.id.import_video -> {
                val intent = Intent()
                intent.type = "video/*"
                intent.action = Intent.ACTION_GET_CONTENT

                startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_video)), PICK_FILE
                )
            }
            item?.itemId == R.id.swap_camera -> {
                // Relies on cameraCount set by openCamera; it is zero before the camera has been
                // opened, and then the index stays at the first camera.
                cameraIndex = (cameraIndex + 1) % maxOf(cameraCount, 1)
                restartCamera()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stopping the render thread ends its looper, which disposes GL and clears renderThread, so
     * the next initializeGl starts a fresh thread.
     */
    override fun onPause() {
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "pause, closing camera")
        }
        closeCamera()
        renderHandler?.requestStop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "resume, opening camera")
        }
        openCamera()
        // Shows the permission banner while filterNotGranted still returns any required
        // permission.
        binding.grantPermissionsVisible = filterNotGranted(requiredPermissions.keys.toTypedArray()).isNotEmpty()
    }

    override fun onStop() {
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "onStop")
        }
        super.onStop()
    }

    /**
     * Reapplies the immersive full-screen flags whenever the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE
            )
        }
    }

    //
    // Helpers
    //

    fun requestPermissions() {
        requestPermissionsWithRationale(requiredPermissions)
    }

    /**
     * Rebuilds the renderer's two matrices from the TextureView size, the recording aspect and the
     * display rotation, and does nothing until setUpRenderer has created the renderer. The
     * projection rotates the picture and scales it to fit the recording aspect inside the view.
     * The fit matrix scales the overlay against the view minus a margin.
     */
    fun updatePreviewSize() {

        val renderer = this.renderer
        if (renderer == null) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "trying to update size, but renderer has not yet been set")
            }
            return
        }

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "updating size")
        }

        val viewSize = FitSize(binding.textureView.width.toDouble(), binding.textureView.height.toDouble())
        val orientedViewSize = viewSize.oriented(portrait)
        val rotation = windowManager.defaultDisplay.rotation

        // Both matrices restart from identity, so repeated calls do not accumulate transforms.
        Matrix.setIdentityM(renderer.projectionMatrix, 0)
        Matrix.setIdentityM(renderer.fitMatrix, 0)

        val targetSize = FitSizeUtils.fit(orientedViewSize, recordingSize.aspect())
        // Per-axis ratio of fitted size to view size: a 1080x1440 fit inside a 1080x1920 view
        // gives 1.0 by 0.75.
        val scale = FitSize(
            (targetSize.width() / orientedViewSize.width()),
            (targetSize.height() / orientedViewSize.height())
        )

        // The overlay area is the view with overlay_y_margin pixels removed from its height.
        val overlayViewSize = FitSize(orientedViewSize.width(), orientedViewSize.height() - resources.getDimensionPixelSize(R.dimen.overlay_y_margin))
        val overlayTargetSize = FitSizeUtils.fill(overlayViewSize, recordingSize.aspect())

        val overlayRatios = FitSize(
            (overlayTargetSize.width() / orientedViewSize.width()),
            (overlayTargetSize.height() / orientedViewSize.height())
        )

        if (PlayerActivity.isDebug()) {
            Log.d(
                "main-activity",
                "updating size to confor vertical: $portrait viewSize $viewSize orientedViewSize $orientedViewSize rotation $rotation targetSize $overlayTargetSize(aspect ${overlayTargetSize.aspect()}) (based on $recordingSize aspect ${recordingSize.aspect()}) scale $overlayRatios"
            )
        }

        Matrix.scaleM(renderer.fitMatrix, 0, overlayRatios.width().toFloat(), overlayRatios.height().toFloat(), 1f) // scale to show enough surface size to around overlay

        when (rotation) {
            // ROTATION_90 gives -90 degrees and ROTATION_270 gives +90.
            Surface.ROTATION_90, Surface.ROTATION_270 -> Matrix.rotateM(renderer.projectionMatrix, 0, (90 * (rotation - 2)).toFloat(), 0f, 0f, 1f)
            Surface.ROTATION_180 -> Matrix.rotateM(renderer.projectionMatrix, 0, 180.0f, 0f, 0f, 1f)
        }

        // scaleM post-multiplies, so vertices are scaled first and then rotated by the matrix
        // built above.
        Matrix.scaleM(renderer.projectionMatrix, 0, scale.width().toFloat(), scale.height().toFloat(), 1f) // scale to fit the target aspect

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "updated size")
        }
    }

    /**
     * Builds a recorder with a Surface video input that writes MPEG-4 to tempFile at recordingSize
     * and recordFps. MediaRecorder needs its sources set before the output format, the format
     * before the file and encoders, and prepare last. The field is assigned only after prepare
     * succeeds, so a throw leaves no recorder set.
     */
    fun setUpMediaRecorder() {

        val mediaRecorder = MediaRecorder()

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "setting up media recorder")
        }

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setOutputFile(tempFile.absolutePath)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE)
        mediaRecorder.setVideoSize(recordingSize.width().toInt(), recordingSize.height().toInt())
        mediaRecorder.setVideoFrameRate(recordFps)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // Audio is encoded at 44,800 bits per second.
        mediaRecorder.setAudioEncodingBitRate(44_800)
        // No rotation hint is written; frames are stored as the record pass draws them.
        mediaRecorder.setOrientationHint(0)
        // After prepare the recorder's input surface exists, which startRecording wraps in an EGL
        // surface.
        mediaRecorder.prepare()

        mediaRecorder.setOnErrorListener(RecorderErrorListener)
        mediaRecorder.setOnInfoListener(RecorderInfoListener)

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "setted up a media recorder")
        }

        this.mediaRecorder = mediaRecorder
    }

    /**
     * Creates a capture session that streams into previewSurfaceTexture; the repeating request
     * starts later in CaptureSessionStateCallback. Returns quietly while the camera or the texture
     * is missing.
     */
    fun startCameraCapture() {

        val previewSurfaceTexture = previewSurfaceTexture
        val cameraDevice = cameraDevice

        if (cameraDevice == null) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "trying to start capture, but camera is null")
            }
            return
        }

        if (previewSurfaceTexture == null) {
            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "trying to start capture, but previewSurfaceTexture is null")
            }
            return
        }

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "starting camera capture")
        }

        val previewSurface = Surface(previewSurfaceTexture)

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "initialized previewSurface")
        }

        // Camera frames are produced at the recording size, so the preview and the recording
        // sample the same image.
        previewSurfaceTexture.setDefaultBufferSize(recordingSize.width().toInt(), recordingSize.height().toInt())

        // Setup completes asynchronously; with a null handler the callback runs on the calling
        // thread's looper.
        cameraDevice.createCaptureSession(listOf(previewSurface),
            CaptureSessionStateCallback(previewSurface, previewSurfaceTexture, cameraDevice, this), null)

        captureSurface = previewSurface

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "started camera capture")
        }
    }

    /**
     * Handles messages sent to the render thread.
     */
    class RenderHandler(renderThread: RenderThread) : Handler() {

        companion object {

            private const val TAG = "RenderHandler"
            private const val MSG_STOP = 0
        }

        /**
         * Weak, so a queued message does not keep a finished thread reachable; a cleared reference
         * only logs a warning.
         */
        private val renderThreadRef = WeakReference(renderThread)

        /**
         * May be called from any thread; the stop itself runs on the render thread's looper.
         */
        fun requestStop() {
            sendMessage(obtainMessage(MSG_STOP))
        }

        override fun handleMessage(msg: Message) {

            val renderThread = renderThreadRef.get()
            if (renderThread == null) {
                Log.w(TAG, "RenderHandler.handleMessage: weak ref is null")
                return
            }

            when (val what = msg.what) {
                MSG_STOP ->
                    renderThread.stopRendering()
                else ->
                    throw RuntimeException("unknown message $what")
            }
        }
    }

    inner class RenderThread : Thread("RenderThread") {

        override fun run() {

            // Prepares this thread's looper before the handler is made, since the Handler()
            // constructor binds to the current thread's looper.
            Looper.prepare()

            // setup
            renderHandler = RenderHandler(this)

            // Builds the EGL state and starts the capture on this thread before the loop begins.
            setUpRenderer()

            // blocks until request to stop
            Looper.loop()

            // teardown
            disposeGl()

            if (PlayerActivity.isDebug()) {
                Log.d("main-activity", "stop")
            }

            // Clearing the field lets initializeGl start a new thread after a pause.
            renderThread = null
        }

        /**
         * Runs prepareRenderThread on the caller's thread before the new thread starts.
         */
        override fun start() {
            prepareRenderThread()
            super.start()
        }

        /**
         * Ends an active recording before quitting the looper. recordSurface is then released by
         * disposeGl, which run() reaches once the loop exits.
         */
        fun stopRendering() {
            if (mediaRecorder != null) {
                stopRecording()
            }
            Looper.myLooper()!!.quit()
        }
    }

    /**
     * Needs setUpRenderer to have run, because previewSurfaceTexture is dereferenced. The recorder
     * starts on the calling thread, but the EGL surface for its input is built on the render
     * thread, where eglContext lives; until then onFrameAvailable skips the record pass.
     */
    fun startRecording() {

        RecordingSession.start(this)

        // Overlay time while recording is measured from this last latched frame, so it starts near
        // zero.
        recordStartTimestamp = previewSurfaceTexture!!.timestamp

        setUpMediaRecorder()

        mediaRecorder?.start()

        renderHandler?.post {

            val mediaRecorder = mediaRecorder

            if (mediaRecorder != null) {
                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "surface is valid: ${mediaRecorder.surface.isValid}")
                }
                val recordSurface = SurfaceRenderer(eglContext!!, mediaRecorder.surface, false)

                if (PlayerActivity.isDebug()) {
                    Log.d("main-activity", "recordSurface width: ${recordSurface.width()} height: ${recordSurface.height()} hasSurface: ${recordSurface.hasSurface()}")
                }

                // Thrown on the render thread, outside the catch in onFrameAvailable.
                if (!recordSurface.hasSurface()) {
                    throw RuntimeException("Unable to create record surface")
                }

                this.recordSurface = recordSurface
            }
        }
    }

    fun stopRecording() {

        // Runs even when no recording is active; on later calls only this line repeats.
        RecordingSession.stop(this)

        val mediaRecorder = mediaRecorder ?: return

        // The temp file is complete only after stop, so the copy comes after it. stop throws when
        // no frame has been encoded yet, and then there is no video to save.
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            e.printStackTrace()
            false
        }
        // Released even when stop failed, and the field is cleared so the activity counts as not
        // recording.
        mediaRecorder.release()
        this@MainActivity.mediaRecorder = null

        // The record EGL surface belongs to the render thread's context, so it is released there.
        renderHandler?.post {
            recordSurface?.release()
            recordSurface = null
        }

        if (!stopped) return

        try {
            val outputFile = createOutputFile()

            // Copies the finished temp file to the public Movies folder, then opens it in a
            // viewer. An IOException is printed and no viewer opens.
            FileInputStream(tempFile).use { input -> FileOutputStream(outputFile).use { input.copyTo(it) } }

            shareVideo(this@MainActivity, outputFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Keeps the render thread. onOpened then reaches the existing-thread branch of initializeGl,
     * which makes a new session at the new recordingSize and refits the preview.
     */
    fun restartCamera() {
        closeCamera()
        openCamera()
    }

    /**
     * Euclidean distance between a size and the ideal dimensions: 640x480 against 480x640 gives
     * sqrt(160*160 + 160*160), about 226.3.
     */
    fun sizeDistance(size: Size, idealWidth: Int, idealHeight: Int): Double =
        sqrt((idealWidth - size.width).toDouble().pow(2.0) + (idealHeight - size.height).toDouble().pow(2.0))

}
