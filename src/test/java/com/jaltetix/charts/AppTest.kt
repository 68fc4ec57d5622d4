/*
 * Checks that the test runner starts the manifest's App as the App.instance singleton, and that
 * repeated user-configuration updates leave the latest values stored.
 */
package com.jaltetix.charts

import com.jaltetix.charts.database.repositories.UserConfigurationRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class AppTest {
    @Test
    fun appStartsFromTheManifestAndKeepsTheUserConfiguration() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.instance)

        // Two updates for the same username: the value read back must carry the later refresh
        // token, not the first.
        UserConfigurationRepo.update("pilot", "refresh-1")
        UserConfigurationRepo.update("pilot", "refresh-2")

        val stored = UserConfigurationRepo.getUserConfiguration()!!
        assertEquals("pilot", stored.username)
        assertEquals("refresh-2", stored.refreshToken)
    }
}
