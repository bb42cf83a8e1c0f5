/*
 * Shows a login tab whose one wired action sends the user to the store listing for the hcoins app.
 * It tries the store app's market URI first and falls back to the web listing. newInstance records
 * an immediateRegister flag in the fragment arguments.
 */
package com.dradavex.mcpclub.club.auth

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseClubTabFragment

class ClubLoginFragment : BaseClubTabFragment() {

    private lateinit var tvOpenHcoin: TextView

    override val layoutRes: Int = R.layout.fragment_club_login
    override fun toolBarTitleRes(): Int {
        return 0
    }

    override fun leftButtonRes(): Int {
        return 0
    }

    override fun bindViews(rootView: View) {
        tvOpenHcoin = rootView.findViewById(R.id.tv_open_hcoin)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // tvOpenHcoin is lateinit, so bindViews must have assigned it before this runs, or the
        // read throws UninitializedPropertyAccessException.
        tvOpenHcoin.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.dradavex.hcoins")))
            } catch (e: ActivityNotFoundException){
                // No store app installed, open the store page in a browser instead
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.dradavex.hcoins")))
            }
        }
    }

    companion object {
        fun newInstance(immediateRegister: Boolean) : ClubLoginFragment =
            ClubLoginFragment().apply {
                arguments = Bundle().apply {
                    // The flag is stored under the key "immediateRegister", and whatever reads it
                    // back must use that exact string.
                    putBoolean("immediateRegister", immediateRegister)
                }
            }
    }
}
