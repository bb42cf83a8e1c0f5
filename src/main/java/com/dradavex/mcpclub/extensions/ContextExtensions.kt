package com.dradavex.mcpclub.extensions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import java.util.Locale

/**
 * Gets the universal identifier of this device. The universal identifier is retrieved through this codes
 * Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
 */
fun Context.getUUID(): String {
    // The value comes from the system secure settings, so it can change after a factory reset.
    return Settings.Secure.getString(contentResolver,
            Settings.Secure.ANDROID_ID)
}

/**
 * Wraps the context with the provided or traditional chinese by default as locale.
 * A configuration context is created if [Build.VERSION.SDK_INT] is Jelly Bean MR1 or above,
 * otherwise the resource configuration is updated in place.
 *
 * @param locale locale
 * @return context
 */
fun Context.wrapInLocale(locale: Locale?): Context {
    val resources = resources
    val configuration = resources.configuration
    // A null locale falls back to Traditional Chinese, the same default that getLocaleObject uses
    // when no preference is stored.
    val newLocale = locale?: Locale.TRADITIONAL_CHINESE
    // The JVM default locale is changed for the whole process, so formatting anywhere in the app
    // follows this locale, not only the returned context.
    Locale.setDefault(newLocale)
    // From Nougat, setLocale is used to set the configuration locale; below it the deprecated
    // locale field is written directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.setLocale(newLocale)
    } else {
        configuration.locale = newLocale
    }
    // On Jelly Bean MR1 and above the caller gets a new context, while this context's own
    // resources keep their old configuration apart from the locale written into the shared
    // configuration object.
    var context = this
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // The configuration passed here is the one read from this context's resources and already
        // edited above, so it carries every other setting unchanged.
        context = createConfigurationContext(configuration)
    } else {
        // Before Jelly Bean MR1 there is no configuration context, so the resources of this
        // context are updated in place and the same context is returned.
        resources.updateConfiguration(configuration, context
                .resources
                .displayMetrics)
    }
    return context
}

/**
 * Convenience extension function to get a compatible colour.
 *
 * @param colorRes The colour to load
 * @return A colour value for the given resource
 */
fun Context.getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

/**
 * Convenience extension function to get a compatible drawable.
 *
 * @param drawableRes The drawable to load
 * @return A drawable for the given resource, or null if non existent.
 */
fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? = ContextCompat.getDrawable(this, drawableRes)

/**
 * [getColorCompat] for a fragment, read through the context it is attached to.
 */
fun Fragment.getColorCompat(@ColorRes colorRes: Int) = context!!.getColorCompat(colorRes)

/**
 * [getDrawableCompat] for a fragment, read through the context it is attached to.
 */
fun Fragment.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? = context!!.getDrawableCompat(drawableRes)

/**
 * Convenience extension function to inflate
 *
 * @param layoutRes The layout resource to inflate
 *
 * @return A [View] inflated from the layout resource
 */
fun Context.inflate(@LayoutRes layoutRes: Int, container: ViewGroup, attachToRoot: Boolean = true): View {

    // With the default attachToRoot of true, the inflated view is added to the container and the
    // container is what gets returned.
    return LayoutInflater.from(this).inflate(layoutRes, container, attachToRoot)
}

/* Check the phone has the location service or not*/
fun Context.isLocationEnabled(): Boolean {
    // From KitKat the single LOCATION_MODE setting says whether location is on; any mode other
    // than off counts as enabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        try {
            val locationMode = Settings.Secure.getInt(contentResolver,
                    Settings.Secure.LOCATION_MODE)
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            return false
        }

    } else {
        // Before KitKat the allowed providers are a comma separated list, so an empty list means
        // no provider is enabled.
        val mode: String = Settings.Secure.getString(contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
        return mode.isNotEmpty()
    }
}

/**
 * Method to get the device screen width
 *
 * @return device screen width in pixels
 */
fun Context.getScreenWidth(): Int {
    // The metrics come from the default display, so on devices with several displays other screens
    // are ignored.
    val displayMetrics = DisplayMetrics()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

/**
 * Method to get the device screen height
 *
 * @return device screen height in pixels
 */
fun Context.getScreenHeight(): Int {
    val displayMetrics = DisplayMetrics()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

/**
 * Method to check whether the user has granted the storage permission.
 * If false, the permission is not yet granted.
 *
 * @return true if the permission has been already granted by the user
 */
fun Context.isStorageGranted(): Boolean {
    // Only the write permission is checked; the check does not ask the user, it only reports the
    // current state.
    return ContextCompat.checkSelfPermission(this,
    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

/**
 * Method to check whether the user has granted the camera permission.
 * If false, the permission is not yet granted.
 *
 * @return true if the permission has been already granted by the user
 */
fun Context.isCameraGranted(): Boolean {
    return ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}

/**
 * Method to check whether the user has granted the coarse location permission.
 * If false, the permission is not yet granted.
 *
 * @return true if the permission has been already granted by the user
 */
fun Context.isCoarseLocationGranted(): Boolean {
    return ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

/**
 * Asks for the permission unless it is granted already; the answer comes to the activity's
 * onRequestPermissionsResult with [requestCode].
 */
fun Activity.checkPermission(permission: String, requestCode: Int) {
    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }
}

/**
 * Asks for the permission unless it is granted already; the answer comes to this fragment's
 * onRequestPermissionsResult with [requestCode].
 */
fun Fragment.checkPermission(permission: String, requestCode: Int) {
    if (ContextCompat.checkSelfPermission(context!!, permission) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(arrayOf(permission), requestCode)
    }
}

/**
 * Method to check whether the user has granted the foreground service permission.
 * If false, the permission is not yet granted.
 *
 * @return true if the permission has been already granted by the user
 */
fun Context.isForegroundServiceGranted(): Boolean {
    // This compares the permission with PERMISSION_GRANTED in the same way as the other checks
    // here.
    return ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED
}

/**
 * Shows the location service dialog warning message dialog
 */
fun Context.showLocationServiceDialog(positiveOnClickListener: DialogInterface.OnClickListener,
                              negativeOnClickListener: DialogInterface.OnClickListener) {

    // The dialog cannot be dismissed with back or an outside tap, so the user must choose one of
    // the two buttons.
    AlertDialog.Builder(this)
            .setMessage(R.string.turn_on_location_message)
            .setPositiveButton(R.string.ok, positiveOnClickListener)
            .setNegativeButton(R.string.cancel, negativeOnClickListener)
            .setCancelable(false)
            .create()
            .show()
}

/**
 * Retrieves a string from the default shared preference with the given [key].
 *
 * @param key: String
 * @param defaultValue: String
 */
private fun Context.getString(key: String, defaultValue: String): String {
    val sharedPreference: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    // If the preference returns null, the result becomes an empty string and not the given
    // default, so callers never receive null.
    return sharedPreference.getString(key, defaultValue) ?: ""
}

/**
 * Stores a string to the default shared preference [key] with the given [value].
 *
 * @param key: String
 * @param value: String
 */
private fun Context.setString(key: String, value: String) {
    // apply() writes to disk asynchronously; a read on the same preferences right after still sees
    // the new value in memory.
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putString(key, value)
            .apply()
}

/**
 * Retrieves a boolean from the default shared preference with the given [key].
 *
 * @param key: String
 * @param defaultValue: Boolean
 */
private fun Context.getBoolean(key: String, defaultValue: Boolean): Boolean {
    val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
    return sharedPreference.getBoolean(key, defaultValue)
}

/**
 * Stores a boolean to the default shared preference [key] with the given [value].
 *
 * @param key: String
 * @param value: Boolean
 */
private fun Context.setBoolean(key: String, value: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putBoolean(key, value)
            .apply()
}

/**
 * Retrieves a float from the default shared preference with the given [key].
 *
 * @param key: String
 * @param defaultValue: Float
 */
private fun Context.getFloat(key: String, defaultValue: Float): Float {
    val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
    return sharedPreference.getFloat(key, defaultValue)
}

/**
 * Stores a float to the default shared preference [key] with the given [value].
 *
 * @param key: String
 * @param value: Float
 */
private fun Context.setFloat(key: String, value: Float) {
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putFloat(key, value)
            .apply()
}

/**
 * Retrieves a int from the default shared preference with the given [key].
 *
 * @param key: String
 * @param defaultValue: Int
 */
private fun Context.getInt(key: String, defaultValue: Int): Int {
    val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
    return sharedPreference.getInt(key, defaultValue)
}

/**
 * Stores a int to the default shared preference [key] with the given [value].
 *
 * @param key: String
 * @param value: Int
 */
private fun Context.setInt(key: String, value: Int) {
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putInt(key, value)
            .apply()
}

/**
 * Retrieves a long from the default shared preference with the given [key].
 *
 * @param key: String
 * @param defaultValue: Long
 */
private fun Context.getLong(key: String, defaultValue: Long): Long {
    val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
    return sharedPreference.getLong(key, defaultValue)
}

/**
 * Stores a long to the default shared preference [key] with the given [value].
 *
 * @param key: String
 * @param value: Long
 */
private fun Context.setLong(key: String, value: Long) {
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putLong(key, value)
            .apply()
}

/**
 * Stores the locale code to the default shared preference.
 *
 * @param localeCode: String
 *
 * @see getLocale
 */
fun Context.setLocale(localeCode: String) {
    // The application language is updated before the preference is written, so both use the same
    // mapped value, "sc" or "tc".
    MCPApplication.currentLanguage = localeToLanguage(localeCode)
    // The raw locale code is stored, not the mapped language, so getLocale returns what was passed
    // in here.
    setString(Constants.PREF_LANGUAGE, localeCode)
}

/**
 * Retrieves the locale code from the default shared preference.
 * May return empty string if missing.
 *
 * @return String
 *
 * @see setLocale
 */
fun Context.getLocale(): String {
    return getString(Constants.PREF_LANGUAGE, "")
}

/**
 * Returns the locale object and defaults to the Java Locale of Traditional Chinese if the preference is missing.
 *
 * @return Locale
 */
fun Context.getLocaleObject(): Locale {
    // An empty or unknown stored code gives Traditional Chinese, so only "cn" selects Simplified
    // Chinese.
    return when (getLocale()) {
        Constants.LOCALE_SC -> Locale.SIMPLIFIED_CHINESE
        else -> Locale.TRADITIONAL_CHINESE
    }
}

/**
 * Returns the language either "tc" or "sc" which may be used for API calls. Defaults to "tc" if preference is missing.
 *
 * @return: String
 */
fun Context.getLanguage(): String {
    return localeToLanguage(getLocale())
}

/**
 * Maps "cn" to "sc" (for Simplified Chinese) and any other code to "tc" (for traditional Chinese).
 *
 * @return: String
 */
private fun localeToLanguage(locale: String): String {
    // "cn" gives "sc"; "zh", an empty string and any other code give "tc". For example, a stored
    // "cn" is sent as "sc" and a missing preference as "tc".
    return when (locale) {
        Constants.LOCALE_SC -> Constants.LANGUAGE_SC
        Constants.LOCALE_TC -> Constants.LANGUAGE_TC
        else -> Constants.LANGUAGE_TC
    }
}

/*****************************************************************************************************************
 * Shared Preferences
 ****************************************************************************************************************/


/**
 * Set the boolean to the default shared preference to ensure whether the user choose to receive the push notification or not.
 *
 * @param flag Boolean
 *
 * @see isReceivePush
 */
fun Context.setReceivePush(flag: Boolean) {
        setBoolean(Constants.PREF_RECEIVE_PUSH, flag)
}

/**
 * Retrieves whether the user chose to receive the push notification, default true.
 *
 * @return Boolean
 *
 * @see setReceivePush
 */
fun Context.isReceivePush(): Boolean {
    // Push is on by default until the user turns it off.
    return getBoolean(Constants.PREF_RECEIVE_PUSH, true)
}

/**
 * Set the boolean to the default shared preference to ensure whether the user choose to ask the location-related info in the splash page
 *
 * @param flag Boolean
 *
 * @see hasAskedBeaconRelatedStuffsInSplash
 */
fun Context.setAskedBeaconRelatedStuffsInSplash(flag: Boolean) {
    setBoolean(Constants.PREF_ASKED_BEACON_IN_SPLASH, flag)
}

/**
 * Retrieves whether the location-related info has been asked in the splash page, default false.
 *
 * @return Boolean
 *
 * @see setAskedBeaconRelatedStuffsInSplash
 */
fun Context.hasAskedBeaconRelatedStuffsInSplash(): Boolean {
    return getBoolean(Constants.PREF_ASKED_BEACON_IN_SPLASH, false)
}

/**
 * Set the boolean to the default shared preference to ensure whether the user has been asked to join Club in the splash page
 * @param flag Boolean
 *
 * @see hasAskedClubInSplash
 */
fun Context.setAskedClubInSplash(flag: Boolean) {
    setBoolean(Constants.PREF_ASKED_CLUB_IN_SPLASH, flag)
}

/**
 * Retrieves whether the user has been asked to join Club in the splash page, default false.
 *
 * @return Boolean
 *
 * @see setAskedClubInSplash
 */
fun Context.hasAskedClubInSplash(): Boolean {
    return getBoolean(Constants.PREF_ASKED_CLUB_IN_SPLASH, false)
}

/**
 * Set the major version number of MCL API to the default shared preference
 *
 * @param majorVersion String
 */
fun Context.setMCLAPIMajorVersion(majorVersion: String) {
    setString(Constants.PREF_MCL_API_MAJOR_VERSION, majorVersion)
}

/**
 * Retrieves the current MCL API major version number, default "3"
 *
 * @return major version number in string
 *
 * @see setMCLAPIMajorVersion
 */
fun Context.getMCLAPIMajorVersion(): String {
    // The default major version is "3" when nothing has been stored.
    return getString(Constants.PREF_MCL_API_MAJOR_VERSION, "3")
}

/**
 * Set the sub version number of MCL API to the default shared preference
 *
 * @param subVersion String, the sub version number
 */
fun Context.setMCLAPISubVersion(subVersion: String) {
    setString(Constants.PREF_MCL_API_SUB_VERSION, subVersion)
}

/**
 * Retrieves the current MCL API sub version number, default "1"
 *
 * @return sub version number in string
 *
 * @see setMCLAPISubVersion
 */
fun Context.getMCLAPISubVersion(): String {
    // The default sub version is "1" when nothing has been stored.
    return getString(Constants.PREF_MCL_API_SUB_VERSION, "1")
}

/**
 * Retrieves the coupon favourite list (comma separated id numbers)
 *
 * @return String
 *
 * @see setCouponFavoriteList
 */
fun Context.getCouponFavoriteList(): String {
    // The list is kept as one comma separated string; an empty string means no favourites.
    return getString(Constants.PREF_COUPON_FAVORITE_LIST, "")
}

/**
 * Set the coupon favourite list
 *
 * @param commaSeparatedId String
 *
 * @see getCouponFavoriteList
 */
fun Context.setCouponFavoriteList(commaSeparatedId: String) {
    setString(Constants.PREF_COUPON_FAVORITE_LIST, commaSeparatedId)
}

/**
 * Get the beacon token
 *
 * @return String
 *
 * @see setBeaconToken
 */
fun Context.getBeaconToken(): String {
    return getString(Constants.PREF_BEACON_TOKEN, "")
}

/**
 * Set the beacon token
 *
 * @param token string
 *
 * @see getBeaconToken
 */
fun Context.setBeaconToken(token: String) {
    setString(Constants.PREF_BEACON_TOKEN, token)
}

/* set and get the detection distance for beacon*/
fun Context.getBeaconDetectionDistance(): Float {
    // The default distance is 8.0 when nothing has been stored.
    return getFloat(Constants.PREF_BEACON_DETECTION_DISTANCE, Configuration.BEACON_DEFAULT_DETECTION_DISTANCE)
}

/**
 * The value is stored as given, with no range check.
 */
fun Context.setBeaconDetectionDistance(distance: Float) {
    setFloat(Constants.PREF_BEACON_DETECTION_DISTANCE, distance)
}

/**
 * Get the coupon response cache of beacon calls
 *
 * @return String
 *
 * @see setBeaconCouponContentsCache
 */
fun Context.getBeaconCouponContentsCache(): String {
    return getString(Constants.PREF_BEACON_COUPON_RESPONSE_CACHE, "")
}

/**
 * Set the coupon response cache of beacon
 *
 * @param response string
 *
 * @see getBeaconCouponContentsCache
 */
fun Context.setBeaconCouponContentsCache(response: String) {
    setString(Constants.PREF_BEACON_COUPON_RESPONSE_CACHE, response)
}

/**
 * Property form of [getBeaconCouponContentsCache] / [setBeaconCouponContentsCache]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconCouponContentsCache: String
    @JvmName("beaconCouponContentsCache") get() = getBeaconCouponContentsCache()
    @JvmName("beaconCouponContentsCache") set(value) = setBeaconCouponContentsCache(value)

/**
 * Get the stamp response cache of beacon calls
 *
 * @return String
 *
 * @see setBeaconStampContentsCache
 */
fun Context.getBeaconStampContentsCache(): String {
    return getString(Constants.PREF_BEACON_STAMP_RESPONSE_CACHE, "")
}

/**
 * Set the stamp response cache of beacon
 *
 * @param response string
 *
 * @see getBeaconStampContentsCache
 */
fun Context.setBeaconStampContentsCache(response: String) {
    setString(Constants.PREF_BEACON_STAMP_RESPONSE_CACHE, response)
}

/**
 * Property form of [getBeaconStampContentsCache] / [setBeaconStampContentsCache]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconStampContentsCache: String
    @JvmName("beaconStampContentsCache") get() = getBeaconStampContentsCache()
    @JvmName("beaconStampContentsCache") set(value) = setBeaconStampContentsCache(value)

/**
 * Get the beacon message response cache of beacon calls
 *
 * @return String
 *
 * @see setBeaconBeaconMessageContentsCache
 */
fun Context.getBeaconBeaconMessageContentsCache(): String {
    // Getter and setter must keep using this exact key, spelling included, or stored caches would
    // no longer be found.
    return getString(Constants.PREF_BEACON_BEACON_MESSAGE_RESPONSE_CACHE, "")
}

/**
 * Set the beacon message response cache of beacon
 *
 * @param response string
 *
 * @see getBeaconBeaconMessageContentsCache
 */
fun Context.setBeaconBeaconMessageContentsCache(response: String) {
    setString(Constants.PREF_BEACON_BEACON_MESSAGE_RESPONSE_CACHE, response)
}

/**
 * Property form of [getBeaconBeaconMessageContentsCache] / [setBeaconBeaconMessageContentsCache]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconBeaconMessageContentsCache: String
    @JvmName("beaconBeaconMessageContentsCache") get() = getBeaconBeaconMessageContentsCache()
    @JvmName("beaconBeaconMessageContentsCache") set(value) = setBeaconBeaconMessageContentsCache(value)

/**
 * Get the promo message response cache of beacon calls
 *
 * @return String
 *
 * @see setBeaconPromoMessageContentsCache
 */
fun Context.getBeaconPromoMessageContentsCache(): String {
    return getString(Constants.PREF_BEACON_PROMO_MESSAGE_RESPONSE_CACHE, "")
}

/**
 * Pairs with getBeaconPromoMessageContentsCache and uses the same key.
 */
fun Context.setBeaconPromoMessageContentsCache(response: String) {
    setString(Constants.PREF_BEACON_PROMO_MESSAGE_RESPONSE_CACHE, response)
}

/**
 * Property form of [getBeaconPromoMessageContentsCache] / [setBeaconPromoMessageContentsCache]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconPromoMessageContentsCache: String
    @JvmName("beaconPromoMessageContentsCache") get() = getBeaconPromoMessageContentsCache()
    @JvmName("beaconPromoMessageContentsCache") set(value) = setBeaconPromoMessageContentsCache(value)

/**
 * Get the coupon last modified date of beacon
 *
 * @return String
 *
 * @see setBeaconCouponLastModifiedDate
 */
fun Context.getBeaconCouponLastModifiedDate(): String {
    return getString(Constants.PREF_BEACON_COUPON_LAST_MODIFIED_DATE, "")
}

/**
 * Pairs with getBeaconCouponLastModifiedDate; the date is stored as the same string that was
 * passed in.
 */
fun Context.setBeaconCouponLastModifiedDate(date: String) {
    setString(Constants.PREF_BEACON_COUPON_LAST_MODIFIED_DATE, date)
}

/**
 * Property form of [getBeaconCouponLastModifiedDate] / [setBeaconCouponLastModifiedDate]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconCouponLastModifiedDate: String
    @JvmName("beaconCouponLastModifiedDate") get() = getBeaconCouponLastModifiedDate()
    @JvmName("beaconCouponLastModifiedDate") set(value) = setBeaconCouponLastModifiedDate(value)

/**
 * Get the stamp last modified date of beacon
 *
 * @return String
 *
 * @see setBeaconStampLastModifiedDate
 */
fun Context.getBeaconStampLastModifiedDate(): String {
    return getString(Constants.PREF_BEACON_STAMP_LAST_MODIFIED_DATE, "")
}

/**
 * Set the stamp last modified date of beacon
 *
 * @param date string
 *
 * @see getBeaconStampLastModifiedDate
 */
fun Context.setBeaconStampLastModifiedDate(date: String) {
    setString(Constants.PREF_BEACON_STAMP_LAST_MODIFIED_DATE, date)
}

/**
 * Property form of [getBeaconStampLastModifiedDate] / [setBeaconStampLastModifiedDate]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconStampLastModifiedDate: String
    @JvmName("beaconStampLastModifiedDate") get() = getBeaconStampLastModifiedDate()
    @JvmName("beaconStampLastModifiedDate") set(value) = setBeaconStampLastModifiedDate(value)

/**
 * Get the beacon message last modified date of beacon
 *
 * @return String
 *
 * @see setBeaconBeaconMessageLastModifiedDate
 */
fun Context.getBeaconBeaconMessageLastModifiedDate(): String {
    return getString(Constants.PREF_BEACON_BEACON_LAST_MODIFIED_DATE, "")
}

/**
 * Set the beacon message last modified date of beacon
 *
 * @param date string
 *
 * @see getBeaconBeaconMessageLastModifiedDate
 */
fun Context.setBeaconBeaconMessageLastModifiedDate(date: String) {
    setString(Constants.PREF_BEACON_BEACON_LAST_MODIFIED_DATE, date)
}

/**
 * Property form of [getBeaconBeaconMessageLastModifiedDate] / [setBeaconBeaconMessageLastModifiedDate]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconBeaconMessageLastModifiedDate: String
    @JvmName("beaconBeaconMessageLastModifiedDate") get() = getBeaconBeaconMessageLastModifiedDate()
    @JvmName("beaconBeaconMessageLastModifiedDate") set(value) = setBeaconBeaconMessageLastModifiedDate(value)

/**
 * get the last modified date of promo message response cache of beacon
 *
 * @return String
 *
 * @see setBeaconPromoMessageLastModifiedDate
 */
fun Context.getBeaconPromoMessageLastModifiedDate(): String {
    return getString(Constants.PREF_BEACON_PROMO_LAST_MODIFIED_DATE, "")
}

/**
 * Set the promo message last modified date of beacon
 *
 * @param date string
 *
 * @see getBeaconPromoMessageLastModifiedDate
 */
fun Context.setBeaconPromoMessageLastModifiedDate(date: String) {
    setString(Constants.PREF_BEACON_PROMO_LAST_MODIFIED_DATE, date)
}

/**
 * Property form of [getBeaconPromoMessageLastModifiedDate] / [setBeaconPromoMessageLastModifiedDate]; the accessors take other JVM names so that they do
 * not meet those functions.
 */
var Context.beaconPromoMessageLastModifiedDate: String
    @JvmName("beaconPromoMessageLastModifiedDate") get() = getBeaconPromoMessageLastModifiedDate()
    @JvmName("beaconPromoMessageLastModifiedDate") set(value) = setBeaconPromoMessageLastModifiedDate(value)

/**
 * Get the octopus number
 *
 * @return String
 *
 * @see setOctopusNumber
 */
fun Context.getOctopusNumber(): String {
    return getString(Constants.PREF_PARKING_OCTOPUS_NUMBER, "")
}

/**
 * Set the octopus number
 *
 * @param octopusNumber string
 *
 * @see getOctopusNumber
 */
fun Context.setOctopusNumber(octopusNumber: String) {
    setString(Constants.PREF_PARKING_OCTOPUS_NUMBER, octopusNumber)
}

/**
 * Check whether the parking alarm is turn on or not (default is off)
 *
 * @return Boolean
 *
 * @see setParkingAlarmOn
 */
fun Context.getParkingAlarmOn(): Boolean {
    return getBoolean(Constants.PREF_PARKING_ALARM_ON, false)
}

/**
 * To set whether the alarm is turn on or not
 *
 * @param onOff Boolean
 *
 * @see getParkingAlarmOn
 */
fun Context.setParkingAlarmOn(onOff: Boolean) {
    setBoolean(Constants.PREF_PARKING_ALARM_ON, onOff)
}

/**
 * Get the parking alarm's expected time (default is 60 minutes)
 *
 * @return Long
 *
 * @see setParkingExpectedTime
 */
fun Context.getParkingExpectedTime(): Long {
    // The default 3600000 ms is 60 minutes: 60 × 60 × 1000.
    return getLong(Constants.PREF_PARKING_ALARM_EXPECTED_TIME, Configuration.PARKING_DEFAULT_EXPECTED_TIME_MS)
}

/**
 * To set the parking alarm's expected time
 *
 * @param ms Long
 *
 * @see getParkingExpectedTime
 */
fun Context.setParkingExpectedTime(ms: Long) {
    setLong(Constants.PREF_PARKING_ALARM_EXPECTED_TIME, ms)
}

/**
 * Get the parking alarm's offset time (default is 15 minutes = 900000 ms)
 *
 * @return Long
 *
 * @see setParkingOffset
 */
fun Context.getParkingOffset(): Long {
    // The default 900000 ms is 15 minutes: 15 × 60 × 1000.
    return getLong(Constants.PREF_PARKING_ALARM_OFFSET, Configuration.PARKING_DEFAULT_OFFSET_MS)
}

/**
 * To set the parking alarm's offset time
 *
 * @param ms Long
 *
 * @see getParkingOffset
 */
fun Context.setParkingOffset(ms: Long) {
    setLong(Constants.PREF_PARKING_ALARM_OFFSET, ms)
}

/**
 * To get whether the alarm is set to be notified every hour
 *
 * @return Boolean
 *
 * @see setParkingNoticeEveryHour
 */
fun Context.getParkingNoticeEveryHour(): Boolean {
    return getBoolean(Constants.PREF_PARKING_ALARM_EVERYHOUR, false)
}

/**
 * To set whether the alarm is set to be notified every hour
 *
 * @param onOff Boolean
 *
 * @see getParkingNoticeEveryHour
 */
fun Context.setParkingNoticeEveryHour(onOff: Boolean) {
    setBoolean(Constants.PREF_PARKING_ALARM_EVERYHOUR, onOff)
}

/**
 * Get the parking alarm's endtime
 *
 * @return Long
 *
 * @see setParkingAlarmEndTime
 */
fun Context.getParkingAlarmEndTime(): Long {
    // A stored value of 0, which is also the default, means no end time has been saved.
    return getLong(Constants.PREF_PARKING_ALARM_ENDTIME, 0)
}

/**
 * Set the parking alarm's endtime
 *
 * @param ms Long
 *
 * @see getParkingAlarmEndTime
 */
fun Context.setParkingAlarmEndTime(ms: Long) {
    setLong(Constants.PREF_PARKING_ALARM_ENDTIME, ms)
}

/**
 * Get the last authorization mobile for First Sign-in or Sign-up
 *
 * @return String
 *
 * @see setVerifyingMobile
 */
fun Context.getVerifyingMobile(): String {
    return getString(Constants.PREF_VERIFYING_MOBILE, "")
}

/**
 * Set the first sign-in / sign-up mobile number
 *
 * @param mobile String
 *
 * @see getVerifyingMobile
 */
fun Context.setVerifyingMobile(mobile: String) {
    setString(Constants.PREF_VERIFYING_MOBILE, mobile)
}

/**
 * Get the latest country code
 *
 * @return String
 *
 * @see setVerifyingCountryCode
 */
fun Context.getVerifyingCountryCode(): String {
    return getString(Constants.PREF_VERIFYING_COUNTRY_CODE, "")
}

/**
 * Set to the latest country code
 *
 * @param countryCode String
 *
 * @see getVerifyingCountryCode
 */
fun Context.setVerifyingCountryCode(countryCode: String) {
    setString(Constants.PREF_VERIFYING_COUNTRY_CODE, countryCode)
}
/*
 * Set the last sent mobile message time
 *
 * @param ms
 *
 * @see getLastSentMobileTime
 */
fun Context.setLastSentMobileTime(ms: Long) {
    setLong(Constants.PREF_LAST_SENT_MOBILE_MS, ms)
}

/**
 * Get the last sent mobile message time
 *
 * @return Long
 *
 * @see setLastSentMobileTime
 */
fun Context.getLastSentMobileTime(): Long {
    // Returns 0 when no message time has been saved.
    return getLong(Constants.PREF_LAST_SENT_MOBILE_MS, 0)
}

/**
 * Set the mobile number for the last "Authenticate_Verification_Code" API calls
 *
 * @param mobile string
 *
 * @see getLastSentMobile
 */
fun Context.setLastSentMobile(mobile: String) {
    setString(Constants.PREF_LAST_SENT_MOBILE, mobile)
}

/**
 * get the mobile number for the last "Authenticate_Verification_Code" API calls
 *
 * @return String
 *
 * @see setLastSentMobile
 */
fun Context.getLastSentMobile(): String {
    return getString(Constants.PREF_LAST_SENT_MOBILE, "")
}

/**
 * To set the boolean flag whether the user has logged in
 *
 * @param flag Boolean
 *
 * @see getLoggedIn
 */
fun Context.setLoggedIn(flag: Boolean) {
    setBoolean(Constants.PREF_LOGGED_IN, flag)
}

/**
 * Gets the boolean flag whether the user has logged in
 *
 * @return Boolean
 *
 * @see setLoggedIn
 */
fun Context.getLoggedIn(): Boolean {
    return getBoolean(Constants.PREF_LOGGED_IN, false)
}

/**
 * To set the id of last activated sticker
 * @param id String
 *
 * @see getLastActivatedSubContentId
 */
fun  Context.setLastActivatedSubContentId(id: String) {
    setString(Constants.PREF_LAST_ACTIVATED_SUBCONTENT_ID, id)
}

/**
 * Get the id of last activated sticker
 * @return String
 *
 * @see setLastActivatedSubContentId
 */
fun  Context.getLastActivatedSubContentId(): String {
    return getString(Constants.PREF_LAST_ACTIVATED_SUBCONTENT_ID, "")
}

/**
 * To set the boolean: whether the sticker related dialog has shown or not
 * @param flag Boolean
 *
 * @see getStickerReminderSeen
 */
fun Context.setStickerReminderSeen(flag: Boolean) {
    setBoolean(Constants.PREF_STICKER_REMINDER_SEEN, flag)
}

/**
 * Get the boolean: whether the sticker related dialog has shown or not
 * @return Boolean
 *
 * @see setStickerReminderSeen
 */
fun Context.getStickerReminderSeen(): Boolean {
    return getBoolean(Constants.PREF_STICKER_REMINDER_SEEN, false)
}

/**
 * To set the URL for force update calls
 * @param url String
 *
 * @see getForceUpdateURL
 */
fun Context.setForceUpdateURL(url: String) {
    setString(Constants.PREF_FORCE_UPDATE_URL, url)
}

/**
 * Get the URL for force update calls
 * @return String
 *
 * @see setForceUpdateURL
 */
fun Context.getForceUpdateURL(): String {
    return getString(Constants.PREF_FORCE_UPDATE_URL, "")
}
