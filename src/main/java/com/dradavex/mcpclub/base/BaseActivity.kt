package com.dradavex.mcpclub.base

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.extensions.getForceUpdateURL

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every activity: inflates [layoutRes] in onCreate, applying the window flags set before
 * super.onCreate, keeps the subscriptions of the screen and turns permission answers into
 * on*PermissionResult calls.
 */
abstract class BaseActivity : AppCompatActivity(), BaseSimpleDialogFragment.SimpleDialogCallbacks {

    /**
     * These codes must stay distinct, since onRequestPermissionsResult picks the callback by code
     * alone.
     */
    companion object {
        const val REQUEST_CODE_CAMERA_PERMISSION = 1001
        const val REQUEST_CODE_STORAGE_PERMISSION = 1002
        const val REQUEST_CODE_LOCATION_PERMISSION = 1003
    }

    abstract val layoutRes: Int

    val context: Context
        get() = this

    /**
     * Set at the start of onDestroy, before super, so late callbacks can check it and skip work on
     * a finished screen.
     */
    var hasDestroyed: Boolean = false
        private set

    /**
     * The flags below are read once in onCreate, so they must be set before super.onCreate.
     */
    var hasBackground: Boolean = true
    var statusBarTextDark: Boolean = true
    private var fullScreen: Boolean = false
    private var noStatusBar: Boolean = false

    private val compositeDisposable = CompositeDisposable()

    /**
     * Lays the content out behind a transparent status bar.
     */
    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Hides the status bar.
     */
    fun setNoStatusBar(noStatusBar: Boolean) {
        this.noStatusBar = noStatusBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts from the current flags, so the steps below only add to them.
        var uiFlags = window.decorView.systemUiVisibility
        if (fullScreen) {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        // The light status bar flag exists only from API 23; older devices keep light text.
        if (statusBarTextDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = uiFlags
        if (noStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // With no window background, the layout has to paint every pixel itself.
        if (!hasBackground) {
            window.setBackgroundDrawable(null)
        }
        setContentView(layoutRes)
    }

    override fun onDestroy() {
        hasDestroyed = true
        // clear disposes every subscription, but the container can still take new ones afterwards.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Anything added here is disposed in onDestroy.
     */
    fun addToCompositeDisposable(d: Disposable) {
        compositeDisposable.add(d)
    }

    /**
     * A dialog asked for while the activity is not resumed is dropped, since committing it then
     * would lose state.
     */
    fun showDialogOnlyWhenResumed(dialog: DialogFragment, tag: String) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            dialog.show(supportFragmentManager, tag)
        }
    }

    fun askForCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
    }

    fun askForStoragePermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_STORAGE_PERMISSION)
    }

    /**
     * Location is asked through checkPermission(ACCESS_COARSE_LOCATION, 1003). Requests made by
     * fragments come back with their own encoded codes and are passed on by super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // super runs first so requests made by fragments reach them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            REQUEST_CODE_CAMERA_PERMISSION -> onCameraPermissionResult(granted)
            REQUEST_CODE_STORAGE_PERMISSION -> onStoragePermissionResult(granted)
            REQUEST_CODE_LOCATION_PERMISSION -> onLocationPermissionResult(granted)
        }
    }

    /**
     * The result hooks do nothing by default; subclasses override the ones they ask for.
     */
    open fun onCameraPermissionResult(granted: Boolean) {}

    open fun onStoragePermissionResult(granted: Boolean) {}

    open fun onLocationPermissionResult(granted: Boolean) {}

    override fun onDialogPositiveButtonClick(dialogID: Int) {
        // The force-update dialog's button opens the address the server gave with the alert.
        if (dialogID == Constants.DIALOG_FORCE_UPDATE) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getForceUpdateURL())))
        }
    }

    override fun onDialogNegativeButtonClick(dialogID: Int) {}

    override fun onDismissDialog(dialogID: Int) {}
}
