/*
 * Shows the form where the user enters an Octopus card number, submitted by the button or by the
 * keyboard's Done or Enter. Both paths ignore empty input. A submit saves the number through the
 * context extension and then pushes the record detail page onto the parent HostFragment, so this
 * fragment must sit inside one. bindViews fills the lateinit view fields, so it must run before
 * duringCreateView wires them.
 */
package com.dradavex.mcpclub.parking

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.extensions.setOctopusNumber
import com.dradavex.mcpclub.libraries.HostFragment
import com.dradavex.mcpclub.widget.TileButton

class ParkingRecordFragment : BaseFragment() {
    override val layoutRes = R.layout.fragment_parking_record
    lateinit var etInput: EditText
    lateinit var btnSubmit: TileButton

    override fun bindViews(rootView: View) {
        etInput = rootView.findViewById<EditText>(R.id.et_parking_record_octopus_input)
        btnSubmit = rootView.findViewById<TileButton>(R.id.btn_parking_record_submit)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        btnSubmit.setOnClickListener {
            val input = etInput.text.toString()
            if (input.isEmpty()) {
                return@setOnClickListener
            }

            submit(input)
        }

        // Handles the soft keyboard's Done, which comes without a key event, and only the key-up
        // event of Done or Enter; consuming key-down stops the key from being handled twice or
        // moving focus.
        etInput.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (event == null && actionId != EditorInfo.IME_ACTION_DONE) {
                // Other IME actions without a key event are left to the default handling.
                return@OnEditorActionListener false
            }

            if (event?.action == KeyEvent.ACTION_DOWN) {
                return@OnEditorActionListener true
            } else if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                if (event == null || event.action == KeyEvent.ACTION_UP) {
                    val input = etInput.text.toString()
                    if (input.isNotEmpty()) {
                        submit(input)
                    }

                    return@OnEditorActionListener true
                }
            }

            // Key events with other actions or action ids fall through unconsumed.
            false
        })
    }

    private fun submit(input: String) {
        // context!! throws if the fragment is detached at that moment. Saving first means later
        // builds of the pager's record tab open on the detail page.
        context!!.setOctopusNumber(input)
        (parentFragment as HostFragment).pushFragment(ParkingRecordDetailFragment(), false)
    }
}
