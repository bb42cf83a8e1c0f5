/*
 * Checks that the main activity's layout inflates under the app theme and contains the bottom tab
 * bar and the fragment container. It uses the plain Robolectric runner rather than AppTest, so no
 * local server is started and no test data is served.
 */
package com.dradavex.mcpclub

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dradavex.mcpclub.widget.BottomTabView
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun mainLayoutInflatesWithTheAppTheme() {
        // The layout is inflated through a context wrapped in AppTheme, so attributes that the
        // layout takes from the theme resolve as they would inside the app.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.activity_main, null)
        assertNotNull(root.findViewById<BottomTabView>(R.id.bottom_bar))
        assertNotNull(root.findViewById<FrameLayout>(R.id.fragment_container5))
    }
}
