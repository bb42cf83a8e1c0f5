package com.dradavex.mcpclub.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.extensions.setStickerReminderSeen

/**
 * Lists the stickers from the app backend. An unlocked sticker is returned to the camera as its
 * image URL in the "sticker" extra; a locked one opens the QR scanner, and once unlocked there it
 * is returned the same way.
 */
class SelectStickerActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_select_sticker

    private lateinit var ivBack: ImageView
    private lateinit var rvStickers: RecyclerView
    private lateinit var pbLoading: ProgressBar
    private lateinit var adapter: StickerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ivBack = findViewById(R.id.iv_select_sticker_back)
        rvStickers = findViewById(R.id.rv_select_sticker)
        pbLoading = findViewById(R.id.pb_select_sticker_loading)

        ivBack.setOnClickListener { finish() }

        // Empty until the sticker list arrives.
        adapter = StickerAdapter(this, listOf())
        adapter.onItemClickListener = View.OnClickListener {
            // The tag is set by StickerAdapter; a view without a Sticker tag is ignored.
            val sticker = it.tag as? Sticker ?: return@OnClickListener
            if (sticker.isLocked) {
                val intent = Intent(this, QRCodeScannerActivity::class.java)
                intent.putExtra(Constants.INTENT_STICKER, sticker)
                startActivityForResult(intent, Constants.REQUEST_UNLOCK_STICKER)
            } else {
                returnSticker(sticker)
            }
        }
        // Three stickers per row.
        rvStickers.layoutManager = GridLayoutManager(this, 3)
        rvStickers.adapter = adapter

        // The camera's reminder points at this list, so it is hidden once the list has been opened.
        setStickerReminderSeen(true)

        // pbLoading covers the wait for the list.
        APIManager.getStickers(this).subscribe(APIResponseObserver(this, pbLoading) { stickers ->
            adapter.itemList = stickers
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Constants.REQUEST_UNLOCK_STICKER) {
            // Only RESULT_OK with a Sticker extra returns the sticker; otherwise the list stays
            // open to pick again.
            if (resultCode == Activity.RESULT_OK) {
                (data?.getSerializableExtra(Constants.INTENT_STICKER) as? Sticker)?.let { returnSticker(it) }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun returnSticker(sticker: Sticker) {
        val resultData = Intent()
        // Only the image URL goes back, not the Sticker, and it may be null.
        resultData.putExtra(Constants.INTENT_STICKER, sticker.image)
        setResult(Activity.RESULT_OK, resultData)
        finish()
    }
}
