/*
 * Checks that the exit interstitial's flag decides whether a failed AdMob load falls back to FAN.
 * The app is started offline twice, once with the resource defaults and once with a remote
 * settings file that sets the flag. The outcome is read from the logged error prefixes, using
 * MainActivityTest's helpers to drive the looper and read preferences.
 */
package midaza.truyen.ngontinh.hacbang;

import static midaza.truyen.ngontinh.hacbang.MainActivityTest.idleUntil;
import static midaza.truyen.ngontinh.hacbang.MainActivityTest.logged;
import static midaza.truyen.ngontinh.hacbang.MainActivityTest.preferences;
import static midaza.truyen.ngontinh.hacbang.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * The exit interstitial's loading. AdMob reports an offline failure only in the first test of a
 * JVM that uses it, so this class holds one test, and surefire gives each class its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    @Test
    public void exitFlagPicksTheFallbackAfterAFailedLoad() throws Exception {
        // Offline, AdMob fails after about a minute of main-looper time, then FAN fails in real
        // time. With no remote settings the flag is the resource's "12": FAN follows AdMob.
        startApp(null);
        idleUntil(() -> logged("BUGS: ERROR-009"));
        assertTrue(logged("BUGS: ERROR-008"));
        assertTrue(logged("BUGS: ERROR-009"));

        // "10" from the remote settings: a failed AdMob load stays failed.
        ShadowLog.clear();
        // A temporary remote-settings file; startApp hands its path to the app through a system
        // property.
        File data = File.createTempFile("firebase", ".json");
        Files.write(data.toPath(), "{\"hacbang\": {\"ADSFLAG\": {\"INTERSTITIAL_MAIN_EXIT\": \"10\"}}}".getBytes("UTF-8"));
        startApp(data.getPath());
        idleUntil(() -> preferences("adsconfig").contains("SAVE_ADS_FLAG_INTERSTITIAL_EXIT"));
        assertEquals("10", preferences("adsconfig").getString("SAVE_ADS_FLAG_INTERSTITIAL_EXIT", null));
        idleUntil(() -> logged("BUGS: ERROR-008"));
        assertTrue(logged("BUGS: ERROR-008"));
        // The condition never holds, so this runs all 300 steps, giving a fallback its full chance
        // to fail before the test asserts that it never ran.
        idleUntil(() -> false);
        assertFalse(logged("BUGS: ERROR-009"));
    }
}
