/*
 * Hosts five bottom-bar tabs, each backed by its own container view and a stack of BaseTabFragment
 * screens kept in fragmentStacks. Toolbar content, back presses and permission or activity results
 * are all routed to the top screen of the current tab. Pushes and pops update the stack first,
 * then commit a fragment transaction into that tab's container, and finally refresh the toolbar
 * and club styling from the current tab's top. Switching tabs slides the old container out and the
 * new one in, recreating the tab's root screen if its stack has been emptied. Notification
 * redirects, a logout broadcast and a shared ad stream also drive tab changes and stack resets.
 */
package com.dradavex.mcpclub

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast

import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.base.BaseToolbarActivity
import com.dradavex.mcpclub.camera.CameraFragment
import com.dradavex.mcpclub.club.auth.ClubLoginFragment
import com.dradavex.mcpclub.coupon.CouponListFragment
import com.dradavex.mcpclub.dialog.CrazyAdDialog
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.extensions.getScreenWidth
import com.dradavex.mcpclub.extensions.hasAskedClubInSplash
import com.dradavex.mcpclub.extensions.setAskedClubInSplash
import com.dradavex.mcpclub.extensions.setLoggedIn
import com.dradavex.mcpclub.extensions.setInvisible
import com.dradavex.mcpclub.extensions.setVisible
import com.dradavex.mcpclub.fcm.PushNote
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.home.HomeFragment
import com.dradavex.mcpclub.home.MCPCrazyAd
import com.dradavex.mcpclub.ibeacon.BeaconFragment
import com.dradavex.mcpclub.menu.MenuFragment
import com.dradavex.mcpclub.movie.MovieFragment
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.shops.ShoppingDirectoryFragment
import com.dradavex.mcpclub.transport.TransportationFragment
import com.dradavex.mcpclub.vr.VRFragment
import com.dradavex.mcpclub.widget.BottomTabView

import io.reactivex.subjects.BehaviorSubject

import java.util.Stack

class MainActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Shared by every MainActivity instance through the companion. As a BehaviorSubject it
         * hands its latest list to each new subscriber, and its value stays null until something
         * emits.
         */
        var crazyAdList = BehaviorSubject.create<ArrayList<MCPCrazyAd>>()
    }

    private lateinit var bottomTabView: BottomTabView
    private lateinit var flTab1: FrameLayout
    private lateinit var flTab2: FrameLayout
    private lateinit var flTab3: FrameLayout
    private lateinit var flTab4: FrameLayout
    private lateinit var flTab5: FrameLayout
    private lateinit var clickBarrier: View

    /**
     * True from the first root-level back press until quitAppUnLockRunnable runs, so presses
     * during that window neither repeat the toast nor quit.
     */
    private var quitAppLockOpen: Boolean = false
    /**
     * Index 0..4 into fragmentStacks and the tab containers; every toolbar and result callback
     * reads the top of this tab's stack.
     */
    var currentTabPosition: Int = 0
    /**
     * Keyed by tab position 0..4; the top of each Stack is the screen shown in that tab's
     * container. Entries are filled by setupTabStacks and initializeAllFragments in onCreate, and
     * the toolbar getters call lastElement, which throws NoSuchElementException on an empty stack.
     */
    private var fragmentStacks: SparseArray<Stack<BaseTabFragment>> = SparseArray()
    private lateinit var quitAppToast: Toast

    private val quitAppUnlockDelay: Long = 300L //Delay before a second press is allowed to quit
    private val quitAppReLockDelay: Long = 2000L //Make sure there is a max time between pressing to quit
    private var quitAppLock: Boolean = true   //Lock to quit
    private val quitAppHandler: Handler = Handler()
    /**
     * Restores the lock 2000 ms after the first press, so a second press must land between 300 ms
     * and 2000 ms after it to quit.
     */
    private val quitAppReLockRunnable = object : Runnable {
        override fun run() {
            quitAppLock = true
        }
    }

    /**
     * Runs 300 ms after the first press; clearing both flags lets the next root-level back press
     * call finish().
     */
    private val quitAppUnLockRunnable = object : Runnable {
        override fun run() {
            quitAppLock = false
            quitAppLockOpen = false
        }
    }

    override val contentRes = R.layout.activity_main

    private val loggedOutBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Sent as BROADCAST_BEING_LOGGED_OUT. It resets tab 1 to a login fragment, which replaces the
            // stack's top and so leaves exactly one entry. State loss is allowed because this can
            // arrive while the activity is stopped.
            popAllFragmentsOnTab(1)
            pushFragment(1, ClubLoginFragment(), false, false, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate. The toolbar callbacks below read fragmentStacks, which has
        // no entries until setupTabStacks and initializeAllFragments run later in this method.
        setDelayToolbarSetup(true)
        super.onCreate(savedInstanceState)
        bottomTabView = findViewById(R.id.bottom_bar)
        flTab1 = findViewById(R.id.fragment_container1)
        flTab2 = findViewById(R.id.fragment_container2)
        flTab3 = findViewById(R.id.fragment_container3)
        flTab4 = findViewById(R.id.fragment_container4)
        flTab5 = findViewById(R.id.fragment_container5)
        clickBarrier = findViewById(R.id.click_barrier)
        // The stacks must exist before initializeAllFragments pushes into them, and the tab
        // listeners are attached here as well.
        setupTabStacks()
        initializeAllFragments()
        // While hasAskedClubInSplash() is false, startup opens the club tab (position 1) and then
        // sets the flag, so this happens only once.
        if (!hasAskedClubInSplash()) {
            currentTabPosition = 1
            setTab(currentTabPosition)
            context.setAskedClubInSplash(true)
        }

        // getIntExtra falls back to -1, which matches no branch in redirectFromNotification.
        if (intent.hasExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE)) {
            redirectFromNotification(intent.getIntExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE, -1))
        }

        updateNotificationChannel()

        // isDontShowCrazyAd suppresses the ad for this one creation and is then reset to false, so
        // the next MainActivity shows it again.
        if (!MCPApplication.get().isDontShowCrazyAd) {
            // With no list yet, this waits for the first emission; the hasDestroyed check drops
            // the emission if this activity is already gone by then.
            if (crazyAdList.value == null) {
                crazyAdList.subscribe(APIResponseObserver(this) {
                    if (!hasDestroyed)
                        crazyAdList.value?.let { showCrazyAd(it) }
                })
            } else
                crazyAdList.value?.let { showCrazyAd(it) }
        } else
            MCPApplication.get().isDontShowCrazyAd = false


        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(loggedOutBroadcastReceiver, IntentFilter(Constants.BROADCAST_BEING_LOGGED_OUT))

        // Built once and reused, so repeated presses show the same toast object.
        quitAppToast = Toast.makeText(this, getString(R.string.quit_app_toast), Toast.LENGTH_SHORT)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loggedOutBroadcastReceiver)
    }

    /**
     * Delivers notification redirects when an existing MainActivity is reused instead of
     * recreated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.hasExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE)) {
            redirectFromNotification(intent.getIntExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE, -1))
        }
    }

    /**
     * Toolbar buttons, text and clicks all come from the top screen of the current tab, so they
     * follow changes to that stack's top or to currentTabPosition whenever updateToolbar runs.
     */
    override fun leftButtonRes() = fragmentStacks[currentTabPosition].lastElement().leftButtonRes()
    override fun rightButtonRes() = fragmentStacks[currentTabPosition].lastElement().rightButtonRes()
    override fun rightButtonText() = fragmentStacks[currentTabPosition].lastElement().rightButtonText(this)
    override fun leftButtonClick() {
        fragmentStacks[currentTabPosition].lastElement().onLeftButtonClick()
    }

    override fun rightButtonClick() {
        fragmentStacks[currentTabPosition].lastElement().onRightButtonClick()
    }

    override fun hasToolbarShadow() = fragmentStacks[currentTabPosition].lastElement().hasToolbarShadow()
    override fun toolBarBackgroundColor() = fragmentStacks[currentTabPosition].lastElement().toolbarBackgroundColor()
    /**
     * A fragment's title string takes priority over its resource id; an id of 0 means no resource,
     * giving a null title.
     */
    override fun toolbarTitle(): String? {
        return when {
            fragmentStacks[currentTabPosition].lastElement().toolbarTitleString() != null -> fragmentStacks[currentTabPosition].lastElement().toolbarTitleString()
            fragmentStacks[currentTabPosition].lastElement().toolBarTitleRes() != 0 -> getString(fragmentStacks[currentTabPosition].lastElement().toolBarTitleRes())
            else -> null
        }
    }

    override fun getToolbarCenterView(context: Context, container: ViewGroup): View? {
        return fragmentStacks[currentTabPosition].lastElement().toolbarCenterView(context, container)
    }

    /**
     * Worked example: a first press at t=0 on a root screen shows the toast. A second press at 100
     * ms meets quitAppLock=true with quitAppLockOpen=true and is ignored. A press at 1000 ms finds
     * quitAppLock=false and finishes. After 2000 ms the relock runnable sets quitAppLock back to
     * true, so the next press starts over with a toast.
     */
    override fun onBackPressed() {
        if (fragmentStacks[currentTabPosition].size == 1) {
            if (quitAppLock && !quitAppLockOpen) {
                quitAppLockOpen = true
                quitAppToast.show()
                quitAppHandler.postDelayed(quitAppUnLockRunnable, quitAppUnlockDelay)
                quitAppHandler.postDelayed(quitAppReLockRunnable, quitAppReLockDelay)
            } else if (!quitAppLock) {
                finish()
            }
            return
        } else if (fragmentStacks[currentTabPosition].lastElement().onBackPressed())
            return
        else
            popFragments()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the top screen of the current tab receives results; an empty stack drops them.
        if (fragmentStacks[currentTabPosition].size == 0)
            return
        fragmentStacks[currentTabPosition].lastElement().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Permission results use the same routing as activity results.
     */
    override fun onCameraPermissionResult(granted: Boolean) {
        if (fragmentStacks[currentTabPosition].size == 0)
            return
        fragmentStacks[currentTabPosition].lastElement().onCameraPermissionResult(granted)
    }

    override fun onStoragePermissionResult(granted: Boolean) {
        if (fragmentStacks[currentTabPosition].size == 0)
            return
        fragmentStacks[currentTabPosition].lastElement().onStoragePermissionResult(granted)
    }

    override fun onLocationPermissionResult(granted: Boolean) {
        if (fragmentStacks[currentTabPosition].size == 0)
            return
        fragmentStacks[currentTabPosition].lastElement().onLocationPermissionResult(granted)
    }

    private fun setupTabStacks() {
        // Creates five fresh stacks, one per tab position 0..4; tabPositionToFragment and the
        // container lookups throw for any other position.
        fragmentStacks = SparseArray()
        fragmentStacks.put(0, Stack())
        fragmentStacks.put(1, Stack())
        fragmentStacks.put(2, Stack())
        fragmentStacks.put(3, Stack())
        fragmentStacks.put(4, Stack())

        // Runs on a bottom-bar tab change. Both slide directions derive from newPosition >
        // oldPosition, so moving right slides the old container left and brings the new one in
        // from the right.
        bottomTabView.setOnTabChangedListener { oldPosition, newPosition ->
            currentTabPosition = newPosition

            //Create the root fragment of the tab if it has none yet
            if (fragmentStacks[currentTabPosition].size == 0)
                // A tab whose stack was emptied gets a fresh root screen, so the peek calls below
                // never see an empty stack on the new tab.
                pushFragment(currentTabPosition, tabPositionToFragment(currentTabPosition), true, false)
            animateTabOut(getContainerByPosition(oldPosition), newPosition > oldPosition)
            // onDeselect and onReselect let the outgoing and incoming top screens react to the
            // switch. The new tab's styling and toolbar are then taken from its top.
            fragmentStacks[oldPosition].peek().onDeselect()
            animateTabIn(getContainerByPosition(newPosition), newPosition > oldPosition)
            fragmentStacks[currentTabPosition].peek().onReselect()
            toggleClubStyle(fragmentStacks[currentTabPosition].peek().isClubFragment())
            updateToolbar()

            // Tab 4 logs no section event.
            when (newPosition) {
                0 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_HOME)
                1 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_CLUB)
                2 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_SHOP_DIRECTORY)
                3 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_PARKING)
            }
        }

        // Fires on a tab reset request; a stack holding only its root is left alone. The fresh
        // root goes through pushFragmentOnThisTab, which targets currentTabPosition.
        bottomTabView.setOnTabResetListener { position ->
            if (fragmentStacks[position].size > 1) {
                // Clearing only empties the bookkeeping stack; the replace transaction in the
                // following push is what swaps the visible fragment.
                fragmentStacks[position].clear()
                pushFragmentOnThisTab(tabPositionToFragment(position), true, false)
                when (position) {
                    0 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_HOME)
                    1 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_CLUB)
                    2 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_SHOP_DIRECTORY)
                    3 -> Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_PARKING)
                }
            }
        }
    }

    private fun initializeAllFragments() {
        // Tab 0 is filled first because each pushFragment ends with peek on currentTabPosition's
        // stack (0 at this point), which throws EmptyStackException if that stack is empty. Each
        // of these pushes replaces its tab's container contents.
        pushFragment(0, HomeFragment(), true, false)
        pushFragment(2, ShoppingDirectoryFragment(), true, false)
        pushFragment(3, ParkingFragment(), true, false)
        // The club login root takes the INTENT_GO_TO_CLUB_REGISTRATION flag from the launching
        // intent, defaulting to false.
        pushFragment(1, ClubLoginFragment.newInstance(intent.getBooleanExtra(Constants.INTENT_GO_TO_CLUB_REGISTRATION, false)), true, false)
        pushFragment(4, MenuFragment(), true, false)
    }

    /**
     * Sets currentTabPosition before telling the bottom bar, so anything reading it during
     * bottomTabView.setTab already sees the new tab.
     */
    fun setTab(position: Int) {
        currentTabPosition = position
        bottomTabView.setTab(position)
    }

    /**
     * Supplies the root screen for each tab when a tab is rebuilt after its stack is emptied or
     * reset. The tab 1 root here is a login screen without the registration flag.
     */
    private fun tabPositionToFragment(position: Int): BaseTabFragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> ClubLoginFragment()
            2 -> ShoppingDirectoryFragment()
            3 -> ParkingFragment()
            4 -> MenuFragment()
            else -> throw IllegalArgumentException("Tab Position is not supported")
        }
    }

    /**
     * Position n maps to fragment_container(n+1); getContainerByPosition below must keep the same
     * order.
     */
    private fun tabPositionToContainerID(position: Int): Int {
        return when (position) {
            0 -> R.id.fragment_container1
            1 -> R.id.fragment_container2
            2 -> R.id.fragment_container3
            3 -> R.id.fragment_container4
            4 -> R.id.fragment_container5
            else -> throw IllegalArgumentException("Tab Position is not supported")
        }
    }

    private fun getContainerByPosition(position: Int): FrameLayout {
        return when (position) {
            0 -> flTab1
            1 -> flTab2
            2 -> flTab3
            3 -> flTab4
            4 -> flTab5
            else -> throw IllegalArgumentException("Unexpected Tab Position")
        }
    }

    /**
     * popBackStack=true pushes above the current top and keeps history; false swaps out the top
     * entry, or just pushes onto an empty stack. Example: from [A,B], false gives [A,C] and true
     * gives [A,B,C]. shouldAdd=true adds the fragment over the container's existing one and fades
     * the previous view out; false replaces the container's contents.
     */
    fun pushFragment(position: Int, fragment: BaseTabFragment, popBackStack: Boolean, shouldAdd: Boolean, allowStateLoss: Boolean = false) {
        // Captured before the stack changes, so the fade-out below targets the screen being
        // covered.
        val lastFragment = if (fragmentStacks[position].size > 0)
            fragmentStacks[position].peek()
        else
            null

        if (popBackStack)
            fragmentStacks[position].push(fragment)
        else {
            if (!fragmentStacks[position].empty())
                fragmentStacks[position].pop()
            fragmentStacks[position].push(fragment)
        }

        val transaction = supportFragmentManager.beginTransaction()
        if (shouldAdd) {
            // The click barrier is visible while the previous view fades for 200 ms and is hidden
            // again in onAnimationEnd.
            clickBarrier.setVisible()
            //Add fade out animation for the last fragment
            lastFragment?.view?.let { view ->
                view.animate().alpha(0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.INVISIBLE
                        clickBarrier.setInvisible(true)
                        // The covered view is left invisible but fully opaque.
                        view.alpha = 1f
                    }
                }).start()
            }

            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            transaction.add(tabPositionToContainerID(position), fragment)
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            transaction.replace(tabPositionToContainerID(position), fragment)
        }
        // commitAllowingStateLoss lets the transaction go through after the activity state has
        // been saved, where commit would throw.
        if (allowStateLoss)
            transaction.commitAllowingStateLoss()
        else
            transaction.commit()
        updateToolbar()
        // Styling follows the current tab's top, which differs from the pushed fragment when
        // pushing to a background tab.
        toggleClubStyle(fragmentStacks[currentTabPosition].peek().isClubFragment())
    }

    fun pushFragmentOnThisTab(fragment: BaseTabFragment, popBackStack: Boolean, shouldAdd: Boolean, allowStateLoss: Boolean = false) {
        pushFragment(currentTabPosition, fragment, popBackStack, shouldAdd, allowStateLoss)
    }

    // Will also handle fade in animation to previous fragment
    fun popFragments(allowStateLoss: Boolean = false) {
        // Reads the entry below the top, so the stack must hold at least two screens; with one,
        // elementAt(-1) throws. That view, hidden by an earlier add-style push, is made visible at
        // alpha 0 and then faded in.
        val fragment = fragmentStacks[currentTabPosition].elementAt(fragmentStacks[currentTabPosition].size - 2)

        fragment.view?.let { view ->
            view.alpha = 0f
            view.visibility = View.VISIBLE
            // Clearing the listener stops a pending fade-out end callback from pushFragment from
            // hiding this view again.
            view.animate().setListener(null)
            view.animate().alpha(1f).setDuration(200).start()
        }

        fragmentStacks[currentTabPosition].pop()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // The previous screen replaces whatever the container holds, which also removes fragments
        // that were added over it.
        transaction.replace(tabPositionToContainerID(currentTabPosition), fragment)
        if (allowStateLoss)
            transaction.commitAllowingStateLoss()
        else
            transaction.commit()
        updateToolbar()
        toggleClubStyle(fragmentStacks[currentTabPosition].peek().isClubFragment())
    }

    /**
     * Empties only the stack; the fragment manager and the container keep their contents until the
     * next transaction on this tab.
     */
    fun popAllFragmentsOnThisTab() {
        while (!fragmentStacks[currentTabPosition].empty())
            fragmentStacks[currentTabPosition].pop()
    }

    /**
     * Pops until at most `remaining` entries stay. Example: size 4 with remaining 1 pops three,
     * leaving the root; a stack already at or below `remaining` is unchanged. No transaction is
     * committed.
     */
    fun popAllFragmentsOnTab(tabPosition: Int, remaining: Int = 0) {
        while (fragmentStacks[tabPosition].size > remaining)
            fragmentStacks[tabPosition].pop()
    }

    private fun updateNotificationChannel() {
        // Notification channels exist only from API 26 (Android O); this runs on every onCreate
        // with the same channel IDs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val beaconChannel = NotificationChannel(Constants.BEACON_NOTIFICATION_CHANNEL_ID,
                    getString(R.string.beacon_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT)

            // Parking gets high importance, while beacon and club use the default.
            val parkingChannel = NotificationChannel(Constants.PARKING_NOTIFICATION_CHANNEL_ID,
                    getString(R.string.parking_notification_channel),
                    NotificationManager.IMPORTANCE_HIGH)

            val clubChannel = NotificationChannel(Constants.CLUB_NOTIFICATION_CHANNEL_ID,
                    getString(R.string.club_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT)

            beaconChannel.enableVibration(true)
            parkingChannel.enableVibration(true)
            clubChannel.enableVibration(true)

            manager.createNotificationChannel(beaconChannel)
            manager.createNotificationChannel(parkingChannel)
            manager.createNotificationChannel(clubChannel)
        }
    }

    private fun showCrazyAd(crazyAdList: ArrayList<MCPCrazyAd>) {
        // An empty list shows no dialog.
        if (crazyAdList.size > 0) {
            val dialog = CrazyAdDialog.newInstance(crazyAdList)
            dialog.show(supportFragmentManager, "CrazyAd")
        }
    }

    private fun animateTabOut(fragmentContainer: FrameLayout, isToTheLeft: Boolean) {
        // Integer division of the screen width; for example, 1080 px gives 540, the distance both
        // containers travel.
        val translateX = getScreenWidth() / 2
        fragmentContainer.animate().alpha(0f)
                .translationX(if (isToTheLeft) -translateX.toFloat() else translateX.toFloat())
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    // Resetting alpha and translation after hiding leaves the container ready for
                    // animateTabIn.
                    override fun onAnimationEnd(animation: Animator) {
                        fragmentContainer.visibility = View.INVISIBLE
                        fragmentContainer.alpha = 1f
                        fragmentContainer.translationX = 0f
                    }
                }).start()
    }

    private fun animateTabIn(fragmentContainer: FrameLayout, isFromTheRight: Boolean) {
        // Dropping the listener keeps an unfinished tab-out on this same container from hiding it
        // later after a quick switch back.
        fragmentContainer.animate().setListener(null)
        val translateX = getScreenWidth() / 2
        fragmentContainer.alpha = 0f
        // Starts on the side the tab arrives from. Switching from tab 1 to tab 3, for example,
        // starts this container at +540 while the old one leaves toward -540.
        fragmentContainer.translationX = if (!isFromTheRight) -translateX.toFloat() else translateX.toFloat()
        fragmentContainer.visibility = View.VISIBLE

        fragmentContainer.animate().alpha(1f).translationX(0f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
    }

    // Redirect codes arrive with the notification extras
    private fun redirectFromNotification(redirectType: Int?) {
        // Codes outside these branches, including the -1 default, do nothing.
        when (redirectType) {
            PushNote.REDIRECT_TYPE_LOGGED_OUT -> {
                // This code logs the member out and pushes a new login fragment on tab 1. Tab 1's
                // stack is emptied first, so only the new fragment remains.
                setLoggedIn(false)
                MCPApplication.memberProfile = null
                popAllFragmentsOnTab(1)
                pushFragment(1, ClubLoginFragment(), true, false, true)
            }

            PushNote.REDIRECT_TYPE_HOME -> setTab(0)

            // Each tab-4 redirect trims tab 4 to its root, then pushes the target above it with
            // state loss allowed, so the stack ends as [root, target]. The trim removes entries
            // only from the stack; the push's replace transaction swaps the container's content.
            PushNote.REDIRECT_TYPE_EVENTS -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        EventsFragment(),
                        true,
                        false,
                        true)
            }

            PushNote.REDIRECT_TYPE_CAMERA -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        CameraFragment(),
                        true,
                        false,
                        true)
            }

            PushNote.REDIRECT_TYPE_VR -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        VRFragment(),
                        true,
                        false,
                        true)
            }

            PushNote.REDIRECT_TYPE_PARKING -> {
                // This code brings the parking tab back to its root: the stack is trimmed to the
                // root and one screen above it, which popFragments then takes off the container.
                setTab(3)
                popAllFragmentsOnTab(3, 2)
                // popFragments works on currentTabPosition, which setTab(3) has just set to 3.
                if (fragmentStacks[3].size > 1) popFragments(true)
            }

            PushNote.REDIRECT_TYPE_COUPON -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        CouponListFragment(),
                        true,
                        false,
                        true)
            }

            PushNote.REDIRECT_TYPE_TRANSPORT -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        TransportationFragment(),
                        true,
                        false,
                        true)
            }

            PushNote.REDIRECT_TYPE_MOVIE -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        MovieFragment(),
                        true,
                        false,
                        true)
            }

            Constants.REDIRECT_TYPE_BEACON_NEARBY -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        BeaconFragment(),
                        true,
                        false,
                        true)
            }

            Constants.REDIRECT_TYPE_BEACON_STAMP -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        BeaconFragment.newInstance(1),
                        true,
                        false,
                        true)
            }

            Constants.REDIRECT_TYPE_PARKING_RECORD -> {
                setTab(4)
                popAllFragmentsOnTab(4, 1)
                pushFragment(4,
                        ParkingFragment.newInstance(1),
                        true,
                        false,
                        true)
            }

            PushNote.REDIRECT_TYPE_MY_GIFTS -> {
                // Only switches tabs; the club stack is left as it is.
                setTab(1)
            }
        }
    }
}
