/*
 * Drives the camera features against the local server: the hub reached from the menu tab, the
 * sticker camera with its sticker picker and share screen, QR-code unlocking of stickers,
 * collages, and the saving of photos. Each test builds the activities it needs, clicks views found
 * among the shown ones, and passes results between activities with shadowOf(...).receiveResult,
 * using the request's own intent so the shadow can match it. Image loads and server calls finish
 * on other threads, so the tests wait with idleUntil and settle. Saved photos are read back from
 * DCIM and checked pixel by pixel.
 */
package com.dradavex.mcpclub.camera

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.asksira.bsimagepicker.BSImagePicker
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.dialog.CameraHelpDialog
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.widget.RedLittleBadge
import com.google.android.cameraview.CameraView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Native graphics make Canvas drawing produce real pixels, which blueBox, corners and the colour
 * checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest : AppTest() {

    /**
     * Set only by openCamera; view() reads it, so view() works only in tests that opened the
     * camera first.
     */
    private lateinit var main: MainActivity
    /**
     * Dropping the trailing slash makes "$server/xml/..." match the sticker URLs that the app
     * hands back.
     */
    private val server get() = System.getProperty("mcp.server").trimEnd('/')

    @Before
    fun setUp() {
        // Every test starts with an empty pop-up slider.
        serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")
        // Robolectric keeps the external storage root and DCIM apart; the app writes under DCIM
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("DCIM").parentFile!!.toPath())
    }

    /** Serves the default backend data with these stickers ([id, image, qrcode or null]); ids are this test's own. */
    private fun serveStickers(vararg stickers: Triple<Int, String, String?>) {
        // Reads the default data file by a path relative to the working directory, so the messages
        // and other keys stay as they are and only the stickers array is replaced.
        val file = File("stubs/server/data/gravitas/tc.json")
        val data = JsonParser().parse(file.readText()).asJsonObject
        data.add("stickers", JsonArray().apply {
            stickers.forEach { (id, image, code) ->
                add(JsonObject().apply {
                    // The escaped \${server} writes the literal text ${server} into the JSON; the
                    // name s<id> is set only so that each sticker has one.
                    addProperty("stickerId", id); addProperty("name", "s$id"); addProperty("image", "\${server}/xml/images/$image")
                    // A sticker served without a qrcode is listed unlocked: after only 302 is
                    // unlocked by its code, the last test finds no locked sticker.
                    code?.let { addProperty("qrcode", it) }
                })
            }
        })
        serve("gravitas/tc.json", data.toString())
    }

    /**
     * Collects shown views depth-first, parent before children; a view that is not shown is
     * skipped together with its whole subtree.
     */
    private fun views(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        if (v.isShown) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        }
        return out
    }

    /**
     * first throws if no shown view has the id, so callers settle after a click before looking a
     * view up.
     */
    private fun view(id: Int) = views(main.window.decorView).first { it.id == id }

    /**
     * Recurses into each fragment's child manager, so dialogs and pickers hosted by nested
     * fragments are found too; null entries in the list are dropped.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.filterNotNull().flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Texts of every shown TextView in any DialogFragment at any depth; fragments with no dialog
     * or window add nothing.
     */
    private fun dialogTexts(a: FragmentActivity) = fragments(a.supportFragmentManager).filterIsInstance<DialogFragment>()
        .mapNotNull { it.dialog?.window?.decorView }.flatMap { views(it) }.filterIsInstance<TextView>().map { it.text.toString() }

    /** Menu tab -> camera tile. */
    private fun openCamera(): CameraFragment {
        // Tab button 5 opens the menu and its camera tile opens the hub; the 300 ms settles let
        // each fragment transaction run before the next view lookup.
        main = launchMain()
        view(R.id.bottom_bar_button_5).performClick()
        settle(300)
        view(R.id.menu_item_camera).performClick()
        settle(300)
        // first throws unless a resumed CameraFragment exists after the two clicks.
        return fragments(main.supportFragmentManager).filterIsInstance<CameraFragment>().first { it.isResumed }
    }

    /**
     * Grants on the application shadow, so later permission checks by the app see the permission
     * as granted.
     */
    private fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** Answers the app's last permission request as the system dialog would. */
    private fun answerPermission(granted: Boolean) {
        // The shadow keeps the app's latest requestPermissions call, with its request code and
        // permissions.
        val request = shadowOf(main).lastRequestedPermission
        // Granting before the result is delivered means any permission check the app makes in its
        // callback already sees the grant.
        if (granted) grant(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // One result is given for each requested permission, all granted or all denied, with the
        // request's own code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        settle(200)
    }

    /** Hands a decoded QR code to the scanner, as the barcode library does. */
    private fun scan(scanner: QRCodeScannerActivity, text: String) {
        val barcodeView = scanner.findViewById<BarcodeView>(R.id.scanner_camera_view)
        // Reads the callback that the scanner gave the barcode view through its private field, so
        // the test can deliver a decoded code without a camera.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcodeView) as BarcodeCallback
        // The raw bytes, result points and source data are null, because only the text and format
        // are needed here.
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
    }

    private fun readJpeg(path: String): Bitmap = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun hubShowsUnseenBadgeHelpAndAsksPermissions() {
        // Three stickers, one with a code; the badge is expected to count all three as new.
        serveStickers(Triple(101, "blue.png", null), Triple(102, "orange.png", null), Triple(103, "blue.png", "C-103"))
        val hub = openCamera()
        val badge = view(R.id.badge_new_sticker_count) as RedLittleBadge
        // The badge's count is private, so it is read through reflection and polled until the
        // stickers have loaded.
        val count = RedLittleBadge::class.java.getDeclaredField("count").apply { isAccessible = true }
        idleUntil { count.get(badge) == 3 }
        assertEquals(View.VISIBLE, badge.visibility)

        view(R.id.iv_base_toolbar_right).performClick()
        settle(200)
        val help = fragments(main.supportFragmentManager).filterIsInstance<CameraHelpDialog>().single()
        help.dialog!!.findViewById<View>(R.id.iv_dialog_close).performClick()
        settle(200)
        assertTrue(fragments(main.supportFragmentManager).none { it is CameraHelpDialog })

        // camera is asked first, then storage; with both granted the sticker camera opens
        view(R.id.iv_camera_sticker).performClick()
        // Camera is requested alone first; the storage request at 473 appears only after camera is
        // granted.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        answerPermission(true)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Denying storage is expected to show the storage_permission_denied text in a dialog.
        answerPermission(false)
        assertTrue(getString(R.string.storage_permission_denied) in dialogTexts(main))
        view(R.id.iv_camera_sticker).performClick()
        // A second tap asks again; its request is answered granted, and since camera was already
        // granted, the sticker camera starts.
        answerPermission(true)
        assertEquals(StickerCameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // listing the stickers marks them seen, so the badge hides on the next resume
        Robolectric.buildActivity(SelectStickerActivity::class.java).setup().get()
            .also { idleUntil { it.findViewById<RecyclerView>(R.id.rv_select_sticker).adapter!!.itemCount == 3 } }
        // Called directly to stand in for returning to the hub, which should read the seen state
        // again.
        hub.onResume() // as on coming back to the hub
        // The badge is expected to turn INVISIBLE, not GONE.
        idleUntil { badge.visibility == View.INVISIBLE }
    }

    private fun getString(res: Int) = RuntimeEnvironment.getApplication().getString(res)

    @Test
    fun stickerSelfieIsSavedAndShared() {
        serveStickers(Triple(201, "blue.png", null))
        // Both permissions are granted up front, so the tap below starts the sticker camera
        // without asking.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openCamera()
        view(R.id.iv_camera_sticker).performClick()
        val camera = Robolectric.buildActivity(StickerCameraActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()

        camera.findViewById<View>(R.id.iv_stickerlist).performClick()
        // The sticker list is started for a result; its intent is kept both to build the picker
        // and to hand the result back.
        val select = shadowOf(camera).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectStickerActivity::class.java, select.intent).setup().visible().get()
        val rv = picker.findViewById<RecyclerView>(R.id.rv_select_sticker)
        idleUntil { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        assertTrue(picker.isFinishing)
        // Picking a sticker finishes the picker with the sticker's full image URL as the "sticker"
        // extra.
        assertEquals("$server/xml/images/blue.png", shadowOf(picker).resultIntent.getStringExtra("sticker"))
        shadowOf(camera).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val stickers = camera.findViewById<StickersView>(R.id.stickers_view)
        // The loading spinner goes GONE once the sticker image has been loaded onto the preview.
        idleUntil { camera.findViewById<View>(R.id.pb_camera_sticker_loading).visibility == View.GONE }

        camera.findViewById<View>(R.id.iv_shutter).performClick()
        var share: Intent? = null
        // The assignment inside the lambda stores the share intent as soon as the shutter's save
        // starts an activity for a result.
        idleUntil { share = shadowOf(camera).nextStartedActivityForResult?.intent; share != null }
        assertEquals(SharePhotoActivity::class.java.name, share!!.component!!.className)
        val path = share!!.getStringExtra("sticker_photo")!!
        // The photo is saved as a .jpg under the public DCIM folder.
        assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path) && path.endsWith(".jpg"))
        val photo = readJpeg(path)
        // The saved photo keeps the stickers view's width-to-height ratio, within 0.02.
        assertEquals(stickers.width.toFloat() / stickers.height, photo.width.toFloat() / photo.height, 0.02f)

        val shareActivity = Robolectric.buildActivity(SharePhotoActivity::class.java, share).setup().visible().get()
        shareActivity.findViewById<View>(R.id.iv_share_photo_share).performClick()
        // The share button starts a chooser, which carries the actual ACTION_SEND intent as
        // EXTRA_INTENT.
        val send = shadowOf(shareActivity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        assertNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        shareActivity.findViewById<View>(R.id.iv_share_photo_close).performClick()
        // Closing the share screen returns RESULT_OK, and handing that to the camera finishes it.
        assertEquals(Activity.RESULT_OK, shadowOf(shareActivity).resultCode)
        shadowOf(camera).receiveResult(share, Activity.RESULT_OK, null)
        assertTrue(camera.isFinishing)
    }

    /** Bounds of the sticker's blue in [b]. */
    private fun blueBox(b: Bitmap): Rect {
        // The box starts inverted (left at the width, right at 0), so blue pixels pull each edge
        // in; right and bottom end on the last blue pixel's coordinates, and with no blue pixel
        // the box stays inverted.
        val box = Rect(b.width, b.height, 0, 0)
        for (x in 0 until b.width) for (y in 0 until b.height) b.getPixel(x, y).let {
            // Only clearly opaque pixels that are strongly blue with little red count, so the gray
            // preview and other colours are left out.
            if (Color.alpha(it) > 128 && Color.blue(it) > 160 && Color.red(it) < 100) box.union(x, y)
        }
        return box
    }

    @Test
    fun squareStickerIsSavedSquareAtItsPlaceFromBothCameras() {
        // Runs the whole check once with the back camera and once with the front one.
        for (front in listOf(false, true)) {
            // No stickers are served here; the chosen sticker's URL is handed to the camera
            // directly as the picker's result.
            val camera = Robolectric.buildActivity(StickerCameraActivity::class.java).setup().visible().get()
            val cameraView = camera.findViewById<CameraView>(R.id.camera_view)
            if (front) camera.findViewById<View>(R.id.iv_switch_camera).performClick()
            camera.findViewById<View>(R.id.iv_stickerlist).performClick()
            shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("sticker", "$server/xml/images/blue.png"))
            idleUntil { camera.findViewById<View>(R.id.pb_camera_sticker_loading).visibility == View.GONE }
            // a face as the detector finds it in this camera's frames
            val stickers = camera.findViewById<StickersView>(R.id.stickers_view)
            // The face is placed as the detector would report it, turned by the opposite of this
            // camera's default orientation.
            stickers.setFacePositions(listOf(FaceDimension(0.4f, 0.4f, 0.2f, 0.15f, 0f)), -cameraView.defaultOrientation)
            // Draws the stickers view into a bitmap of its own size, giving the sticker's
            // placement as the preview shows it.
            val preview = Bitmap.createBitmap(stickers.width, stickers.height, Bitmap.Config.ARGB_8888).also { stickers.draw(Canvas(it)) }
            val drawn = blueBox(preview)
            // A square sticker must be drawn square, with equal width and height.
            assertEquals(drawn.width(), drawn.height())

            camera.findViewById<View>(R.id.iv_shutter).performClick()
            var share: Intent? = null
            idleUntil { share = shadowOf(camera).nextStartedActivityForResult?.intent; share != null }
            val saved = blueBox(readJpeg(share!!.getStringExtra("sticker_photo")!!))
            val facing = if (front) "front" else "back"
            // Each edge of the saved sticker must be within 2 px of the edge drawn in the preview;
            // the failure message names the camera and both boxes.
            listOf(drawn.left to saved.left, drawn.top to saved.top, drawn.right to saved.right, drawn.bottom to saved.bottom)
                .forEach { (d, s) -> assertEquals("$facing: $drawn drawn, $saved saved", d.toFloat(), s.toFloat(), 2f) }
        }
    }

    @Test
    fun qrCodeUnlocksStickerAndWrongCodeShowsServerMessage() {
        // 301 has no code and so is listed unlocked, while 302 is locked behind CODE-302.
        serveStickers(Triple(301, "blue.png", null), Triple(302, "orange.png", "CODE-302"))
        val select = Robolectric.buildActivity(SelectStickerActivity::class.java).setup().visible().get()
        val rv = select.findViewById<RecyclerView>(R.id.rv_select_sticker)
        idleUntil { rv.childCount == 2 }
        (0 until 2).map { rv.getChildAt(it) }.first { (it.tag as Sticker).isLocked }.performClick()
        val scanIntent = shadowOf(select).nextStartedActivityForResult.intent
        assertEquals(QRCodeScannerActivity::class.java.name, scanIntent.component!!.className)
        val scanner = Robolectric.buildActivity(QRCodeScannerActivity::class.java, scanIntent).setup().visible().get()

        // The expected message is read from the default data file, because serveStickers copies
        // that file's messages unchanged.
        val wrongMessage = JsonParser().parse(File("stubs/server/data/gravitas/tc.json").readText())
            .asJsonObject["messages"].asJsonObject["wrongQrCode"].asString
        scan(scanner, "WRONG")
        idleUntil { wrongMessage in dialogTexts(scanner) }
        // A wrong code leaves the scanner open.
        assertFalse(scanner.isFinishing)
        assertEquals("WRONG", scanner.lastScanResult) // kept while the message shows

        scan(scanner, "CODE-302")
        // The right code finishes the scanner with RESULT_OK.
        idleUntil { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        shadowOf(select).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        // The picker passes on the unlocked sticker's image URL as its own result.
        assertEquals("$server/xml/images/orange.png", shadowOf(select).resultIntent.getStringExtra("sticker"))

        // the server now lists the sticker as unlocked
        val again = Robolectric.buildActivity(SelectStickerActivity::class.java).setup().visible().get()
        val list = again.findViewById<RecyclerView>(R.id.rv_select_sticker)
        idleUntil { list.childCount == 2 }
        // Both stickers now come back unlocked: 301 had no code and 302 was unlocked above.
        assertTrue((0 until 2).none { (list.getChildAt(it).tag as Sticker).isLocked })
    }

    /** A refused code still in front of the camera is sent once; after the message is closed the user may retry it. */
    @Test
    fun refusedStickerCodeIsSentAgainOnlyAfterItsMessageIsClosed() {
        serveStickers(Triple(302, "orange.png", "CODE-302"))
        val select = Robolectric.buildActivity(SelectStickerActivity::class.java).setup().visible().get()
        val rv = select.findViewById<RecyclerView>(R.id.rv_select_sticker)
        idleUntil { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val scanIntent = shadowOf(select).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(QRCodeScannerActivity::class.java, scanIntent).setup().visible().get()
        // each unlock request shows the progress dialog
        val requests = { ShadowDialog.getShownDialogs().count { it is ProgressDialog } }
        val messages = { scanner.supportFragmentManager.fragments.filterIsInstance<SimpleTextDialogFragment>() }

        scan(scanner, "WRONG")
        idleUntil { messages().isNotEmpty() }
        // These repeats arrive while the refusal message is still open.
        scan(scanner, "WRONG") // the next frames decode the same code
        scan(scanner, "WRONG")
        settle(1000)
        // The three scans sent only one request.
        assertEquals(1, requests())

        // The positive button closes the message, after which the same code may be sent again.
        messages().single().view!!.findViewById<View>(R.id.tv_dialog_positive).performClick()
        settle(300)
        scan(scanner, "WRONG")
        idleUntil { messages().isNotEmpty() }
        // The scan after the message was closed sent a second request, which was refused again.
        assertEquals(2, requests())
        assertFalse(scanner.isFinishing)
    }

    @Test
    fun collageTakesEachLayoutsPhotoCountThenSavesAndShares() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Four 60×60 PNGs in the cache directory, blue for odd i and red for even i, so any
        // collage that uses two or more of them contains both colours.
        val photos = (1..4).map { i ->
            val b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(if (i % 2 == 0) Color.RED else Color.BLUE) }
            val out = ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(File(dir, "photo$i.png").apply { writeBytes(out.toByteArray()) })
        }
        openCamera()
        view(R.id.iv_camera_collage).performClick()
        settle(300)
        val select = fragments(main.supportFragmentManager).filterIsInstance<SelectCollageFragment>().single()
        // Each collage tile is paired with the layout it should open.
        val tiles = listOf(R.id.iv_collage_1 to R.layout.layout_collage_1, R.id.iv_collage_2 to R.layout.layout_collage_2,
            R.id.iv_collage_3 to R.layout.layout_collage_3, R.id.iv_collage_4 to R.layout.layout_collage_4,
            R.id.iv_collage_5 to R.layout.layout_collage_5, R.id.iv_collage_6 to R.layout.layout_collage_6)
        val slots = listOf(R.id.iv_collage_photo_1, R.id.iv_collage_photo_2, R.id.iv_collage_photo_3, R.id.iv_collage_photo_4)
        var collage: Intent? = null
        for ((tile, layout) in tiles) {
            view(tile).performClick()
            settle(100)
            // The picker is found by its tag in the collage fragment's child manager.
            val picker = select.childFragmentManager.findFragmentByTag("imagepicker") as BSImagePicker
            // the layout has a slot for each photo the picker asks for
            val slotCount = LayoutInflater.from(main).inflate(layout, null).let { v -> slots.count { v.findViewById<View>(it) != null } }
            // The picker is expected to refuse one photo fewer than the slot count and to accept
            // exactly that count.
            assertFalse(picker.deliverImages(photos.take(slotCount - 1)))
            assertTrue(picker.deliverImages(photos.take(slotCount)))
            settle(100)
            val started = shadowOf(main).nextStartedActivity
            // The collage activity gets the chosen layout and one path for each slot.
            assertEquals(layout, started.getIntExtra("collageResId", 0))
            assertEquals(slotCount, started.getStringArrayListExtra("selectedImages")!!.size)
            // The intent for layout_collage_2 is kept to build the collage screen below.
            if (layout == R.layout.layout_collage_2) collage = started
        }

        val activity = Robolectric.buildActivity(CollageActivity::class.java, collage).setup().visible().get()
        val container = activity.findViewById<ViewGroup>(R.id.fl_collage_container)
        // Waits until every slot shows its photo; findViewById would return null for a missing
        // slot, so this wait expects layout_collage_2 to have all four slots.
        idleUntil { slots.all { container.findViewById<ImageView>(it).drawable != null } }
        activity.findViewById<View>(R.id.iv_collage_share).performClick()
        var share: Intent? = null
        idleUntil { share = shadowOf(activity).nextStartedActivityForResult?.intent; share != null }
        assertEquals(SharePhotoActivity::class.java.name, share!!.component!!.className)
        val saved = readJpeg(share!!.getStringExtra("sticker_photo")!!)
        // The saved collage is as wide as its container.
        assertEquals(container.width, saved.width)
        // the photos show in the saved collage
        val colors = (0 until saved.width step 10).flatMap { x -> (0 until saved.height step 10).map { y -> saved.getPixel(x, y) } }
        // Both the red and the blue photos must appear in the saved collage.
        assertTrue(colors.any { Color.red(it) > 200 && Color.blue(it) < 60 } && colors.any { Color.blue(it) > 200 && Color.red(it) < 60 })
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }

    /** A camera whose sensor is turned against the screen by [turn] degrees, as phone cameras are. */
    private class TurnedCamera(context: Context, private val turn: Int) : CameraView(context, null) {
        /**
         * Overrides CameraView's getter, so any read of defaultOrientation returns the given turn.
         */
        override fun getDefaultOrientation() = turn
    }

    /**
     * mapOf keeps insertion order, so the keys run red, green, blue, yellow, gray; cornerPhoto
     * depends on this order.
     */
    private val palette = mapOf(Color.RED to "red", Color.GREEN to "green", Color.BLUE to "blue", Color.YELLOW to "yellow", Color.GRAY to "gray")

    /** A photo as the sensor gives it, with a 30 px square in each corner: top-left red, top-right green, bottom-left blue, bottom-right yellow. */
    private fun cornerPhoto(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.GRAY)
        // Four corners zipped with five colours give four pairs, so gray is used only as the
        // background.
        listOf(0 to 0, w - 30 to 0, 0 to h - 30, w - 30 to h - 30).zip(palette.keys).forEach { (at, color) ->
            Canvas(this).drawRect(Rect(at.first, at.second, at.first + 30, at.second + 30), Paint().apply { this.color = color })
        }
    }

    /** Colour names at the saved photo's corners: top-left, top-right, bottom-left, bottom-right. */
    private fun corners(b: Bitmap) = listOf(15 to 15, b.width - 15 to 15, 15 to b.height - 15, b.width - 15 to b.height - 15).map { (x, y) ->
        val p = b.getPixel(x, y)
        // Picks the palette colour with the smallest summed absolute RGB difference; the sample 15
        // px in from a corner is the centre of that corner's 30 px square.
        palette.minBy { (c, _) -> Math.abs(Color.red(c) - Color.red(p)) + Math.abs(Color.green(c) - Color.green(p)) + Math.abs(Color.blue(c) - Color.blue(p)) }.value
    }

    @Test
    fun shutterPhotoIsCroppedToThePreviewAndTurnedUpright() {
        val camera = Robolectric.buildActivity(StickerCameraActivity::class.java).setup().visible().get()
        val root = camera.findViewById<View>(R.id.rl_sticker_camera_root)
        // The root's size is the screen area against which the saved photo is checked.
        val (w, h) = root.width to root.height
        // The listener is taken from the layout's camera view before the activity's field is
        // replaced, so photos still reach the app's handler.
        val pictureTaken = camera.findViewById<CameraView>(R.id.camera_view).onPictureTakenListener
        val cameraView = StickerCameraActivity::class.java.getDeclaredField("cameraView").apply { isAccessible = true }
        /** Hands [photo] to the app as the camera with this sensor turn and picture rotation would; returns the saved JPEG. */
        fun shoot(turn: Int, rotation: Int, photo: Bitmap): Bitmap {
            // Puts a camera with this turn into the activity's private field, where the app reads
            // the sensor's orientation when saving.
            cameraView.set(camera, TurnedCamera(camera, turn))
            pictureTaken.onPictureTaken(photo, rotation)
            var share: Intent? = null
            idleUntil { share = shadowOf(camera).nextStartedActivityForResult?.intent; share != null }
            return readJpeg(share!!.getStringExtra("sticker_photo")!!)
        }
        // The preview fills the view from its top, so a photo longer than the view loses the end below the screen
        // and comes out the view's size, upright and not mirrored.
        for ((turn, rotation, upright) in listOf(
            Triple(90, 270, listOf("blue", "red", "gray", "gray")), // back camera: sensor's left is the screen's top
            Triple(270, 90, listOf("green", "yellow", "gray", "gray")), // front camera: sensor's right is the top
            Triple(180, 180, listOf("yellow", "blue", "gray", "gray")) // upside-down sensor: its bottom is the top
        )) {
            // For turns of 90 and 270, the sensor's frame is the view rotated, so its width is the
            // view's height plus 60; for 180 the photo is the view's width by its height plus 60.
            // The 60 extra pixels lie beyond the view.
            val photo = if (turn == 180) cornerPhoto(w, h + 60) else cornerPhoto(h + 60, w)
            val saved = shoot(turn, rotation, photo)
            assertEquals("turn $turn", w, saved.width)
            // The saved height may differ from the view's height by 1 px.
            assertEquals("turn $turn", h.toFloat(), saved.height.toFloat(), 1f)
            assertEquals("turn $turn", upright, corners(saved))
        }
        // a photo no longer than the view is kept whole
        val whole = shoot(0, 0, cornerPhoto(w, h - 40))
        // Its size and corner colours come back unchanged.
        assertEquals(w to h - 40, whole.width to whole.height)
        assertEquals(listOf("red", "green", "blue", "yellow"), corners(whole))
    }

    @Test
    fun photoThatCannotBeSavedShowsTheErrorAndTheShutterWorksAgain() {
        val camera = Robolectric.buildActivity(StickerCameraActivity::class.java).setup().visible().get()
        val shutter = camera.findViewById<View>(R.id.iv_shutter)
        // the photo folder cannot take files
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Replacing the DCIM directory with an empty file means nothing can be saved inside it.
        dcim.deleteRecursively()
        dcim.writeText("")
        shutter.performClick()
        idleUntil { getString(R.string.camera_sticker_save_error) in dialogTexts(camera) }
        // The failed save starts no share screen and leaves the shutter enabled for another try.
        assertEquals(null, shadowOf(camera).nextStartedActivityForResult)
        assertTrue(shutter.isEnabled)

        dcim.delete()
        // With the directory restored, the same shutter saves a non-empty photo.
        dcim.mkdirs()
        shutter.performClick()
        var share: Intent? = null
        idleUntil { share = shadowOf(camera).nextStartedActivityForResult?.intent; share != null }
        assertTrue(File(share!!.getStringExtra("sticker_photo")!!).length() > 0)
    }

    @Test
    fun cameraClosedWhileTheFaceDetectorIsStillBeingSetUp() {
        // the detector's setup has not yet run on the io thread when the user closes the camera
        val setup = TestScheduler()
        // Every io-scheduled task, including the face detector's setup, now waits on this
        // TestScheduler until triggerActions runs it.
        RxJavaPlugins.setIoSchedulerHandler { setup }
        try {
            val controller = Robolectric.buildActivity(StickerCameraActivity::class.java).setup().visible()
            controller.get().findViewById<View>(R.id.iv_close).performClick()
            assertTrue(controller.get().isFinishing)
            // Takes the closed activity through pause, stop and destroy before its setup has run.
            controller.pause().stop().destroy()
            // Runs the detector setup only now, after the activity is destroyed; the test passes
            // if this and the settle below throw nothing.
            setup.triggerActions()
            settle(100)
        } finally {
            // Restores the default schedulers even on failure, so later tests get real io threads.
            RxJavaPlugins.reset()
        }
    }
}
