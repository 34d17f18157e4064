/*
 * Checks that the manifest's launcher activity is LoginActivity and that it shows the phone and
 * password fields and a button labelled 登录.
 */
package rz.hotel.system

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rz.hotel.system.activity.LoginActivity

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherShowsTheLoginForm() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("rz.hotel.system")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // resolveActivity finds the activity for a MAIN/LAUNCHER intent limited to this package,
        // as the home screen would.
        val launcher = app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        assertEquals(LoginActivity::class.java.name, launcher)
        // setup runs create, start and resume, so the layout has been set.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<EditText>(R.id.etPhone))
        assertNotNull(activity.findViewById<EditText>(R.id.etPassword))
        assertEquals("登录", activity.findViewById<Button>(R.id.btnLogin).text.toString())
    }
}
