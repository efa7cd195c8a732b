/*
 * Robolectric tests of the main screen and of what its toolbar, drawer and rows start, plus static
 * helpers shared with the other test classes. Every start goes through startApp or prepareStart,
 * which set the remote-settings property before MainActivity is built. nextStarted takes recorded
 * starts one at a time in order. Work that finishes later, such as Glide icon loads and remote
 * data, is waited for with idleUntil rather than for a fixed time.
 */
package midaza.truyen.ngontinh.hacbang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=midaza.truyen.ngontinh.hacbang";

    Application application;
    MainActivity activity;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
    }

    /**
     * The app's start: MainActivity, with the remote settings read from the given file, if any.
     * It waits for the first row's icon, since Glide's loads outlive a test that leaves them
     * unfinished and later tests would join them.
     */
    static MainActivity startApp(String firebaseFile) throws InterruptedException {
        prepareStart(firebaseFile);
        // setup() drives the activity to visible and idles the main looper, so the list is already
        // bound when row is called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0's icon is ready soonest, so waiting on it returns as soon as Glide has delivered a
        // drawable.
        final ImageView icon = row(activity, 0).itemView.findViewById(R.id.profile_image);
        idleUntil(() -> icon.getDrawable() != null);
        return activity;
    }

    /** What MainActivity's start meets here: no Play services, and the given remote settings. */
    static void prepareStart(String firebaseFile) {
        // As on a device without Play services: FAN's advertising-id lookup is refused.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The property is cleared when no file is given, so a file set by an earlier start in the
        // same JVM is not used again.
        if (firebaseFile == null) {
            System.clearProperty("firebase.database.file");
        } else {
            System.setProperty("firebase.database.file", firebaseFile);
        }
    }

    /**
     * Runs the main looper a second at a time, giving real time to the threads that post to it,
     * until done holds: at most five minutes of looper time.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 300 steps of one second make the five minutes. The short sleep lets background threads
        // post their results before the looper idles. If done never holds, the loop simply ends,
        // so callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * The same store the activities of the current test's application write to.
     */
    static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static RecyclerView.ViewHolder row(MainActivity activity, int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview);
        // Scrolling first makes RecyclerView bind the row, and idling lets the layout run, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        recyclerView.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    static void selectDrawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    static Intent nextStarted() {
        // Takes the oldest start not yet taken, or null when none is left; each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Makes the package manager resolve the intent to a made-up app of the given package, so the
     * code under test sees that app as installed.
     */
    void installHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void startShowsToolbarToggleAndTheStoriesInOrderWithTheIcon() throws Exception {
        activity = startApp(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbarMain);
        assertEquals("Ngôn Tình Hắc Bang", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview);
        // Every one of the 52 rows is titled with its 1-based number followed by ". ".
        assertEquals(52, recyclerView.getAdapter().getItemCount());
        for (int i = 0; i < 52; i++) {
            TextView title = row(activity, i).itemView.findViewById(R.id.txtItemNodeStory);
            assertTrue(title.getText().toString(), title.getText().toString().startsWith((i + 1) + ". "));
        }
        assertEquals("1. Ác Ma Chi Sủng", ((TextView) row(activity, 0).itemView.findViewById(R.id.txtItemNodeStory)).getText());
        assertEquals("52. Yêu Hận Triền Miên", ((TextView) row(activity, 51).itemView.findViewById(R.id.txtItemNodeStory)).getText());

        // Glide loads the launcher icon on its own thread.
        ImageView icon = row(activity, 51).itemView.findViewById(R.id.profile_image);
        idleUntil(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void rowOpensStoryActivityWithItsBundle() throws Exception {
        activity = startApp(null);
        // Position 12 carries id 13 in the list but id 12 inside its database file, so the two
        // numbers differ by one here.
        row(activity, 12).itemView.performClick();

        Intent intent = nextStarted();
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("storyPackage");
        assertEquals(13, bundle.getInt("bundle_main_to_story_storyid"));
        assertEquals("stories_3_2.db", bundle.getString("bundle_main_to_story_storydb"));
        assertEquals("13. Đen Trắng", bundle.getString("bundle_main_to_story_storytitle"));
        assertEquals(4, bundle.getInt("bundle_main_to_story_fileid"));
        assertEquals(12, bundle.getInt("bundle_main_to_story_storyid_indb"));
    }

    @Test
    public void readingToastsTheFirstStoryWhenNothingWasRead() throws Exception {
        activity = startApp(null);
        // With nothing saved under TITLE_LAST_STORY yet, the reading item names the first story.
        selectDrawerItem(activity, R.id.nav_reading);
        assertEquals("Đang đọc: 1. Ác Ma Chi Sủng", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsResourceTextsThenTheRemoteOnes() throws Exception {
        activity = startApp(null);
        selectDrawerItem(activity, R.id.nav_about);
        Intent intent = nextStarted();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records starts, so the recorded intent is used to build AboutActivity
        // directly.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(application.getString(R.string.v_aboutGuide), ((TextView) about.findViewById(R.id.txtAboutGuide)).getText().toString());
        assertEquals(application.getString(R.string.v_aboutContact), ((TextView) about.findViewById(R.id.txtAboutContact)).getText().toString());

        // A second MainActivity started with the sample file saves the remote texts. AboutActivity
        // is then rebuilt from the same intent, since it reads preferences only in onCreate.
        startApp("stubs/firebase-sample.json");
        idleUntil(() -> preferences("appconfig").contains("SAVE_ABOUT_GUIDE"));
        about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Hướng dẫn từ dữ liệu từ xa.", ((TextView) about.findViewById(R.id.txtAboutGuide)).getText().toString());
        assertEquals("Nội dung từ dữ liệu từ xa.", ((TextView) about.findViewById(R.id.txtAboutContent)).getText().toString());
        assertEquals("Liên hệ từ dữ liệu từ xa.", ((TextView) about.findViewById(R.id.txtAboutContact)).getText().toString());
    }

    @Test
    public void menuAndDrawerOpenSettings() throws Exception {
        activity = startApp(null);
        shadowOf(activity).clickMenuItem(R.id.caidat);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        selectDrawerItem(activity, R.id.nav_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backKeyAndExitItemLeadToExitActivityWhichClosesTheApp() throws Exception {
        activity = startApp(null);
        // Neither the back key nor the options exit item finishes MainActivity itself; each starts
        // ExitActivity.
        activity.onBackPressed();
        Intent intent = nextStarted();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.thoat);
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());

        // isFinishing is true right after setup because onCreate has already called
        // finishAffinity.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void intervalAllowsAnAdOnlyWhenNoneOrLongAgo() throws Exception {
        // With an interval of 60 seconds, a time backdated by 61 seconds is just past it, while a
        // time saved a moment before is not.
        MyInterval interval = new MyInterval(application, 60, "adsconfig", "SAVE_TIME_EXIT");
        assertTrue(interval.compareAdsTime());
        interval.savingPreferencesAdsTime();
        assertFalse(interval.compareAdsTime());
        preferences("adsconfig").edit().putLong("SAVE_TIME_EXIT", System.currentTimeMillis() - 61000).commit();
        assertTrue(interval.compareAdsTime());
    }

    /**
     * True when any captured log message starts with prefix. Messages stay captured for the rest
     * of the test unless ShadowLog is cleared, so an earlier start's messages also count.
     */
    static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void remoteSettingsOverrideDefaultsAndAreSaved() throws Exception {
        activity = startApp("stubs/firebase-sample.json");
        idleUntil(() -> preferences("adsconfig").contains("SAVE_ADMOB_APP_ID"));
        // The texts and links go to appconfig and the ad settings to adsconfig. Some numbers are
        // saved as strings and others as ints, so each must be read with its own getter.
        SharedPreferences app = preferences("appconfig");
        SharedPreferences ads = preferences("adsconfig");
        assertEquals("Ứng dụng vẫn được cập nhật.", app.getString("APP_STATUS_NOTICE", null));
        assertEquals("market://search?q=ngon+tinh+hac+bang", app.getString("SAVE_URI_MORE_APP", null));
        assertEquals(STORE_LINK, app.getString("SAVE_URI_RATE_APP_HTTP", null));
        assertEquals("21", ads.getString("SAVE_ADS_FLAG_INTERSTITIAL_EXIT", null));
        assertEquals("300", ads.getString("SAVE_ADS_FLAG_INTERVAL_EXIT", null));
        assertEquals(180, ads.getInt("SAVE_ADS_FLAG_INTERVAL_STORY", 0));
        assertEquals(6, ads.getInt("SAVE_ADS_FLAG_INTERSTITIAL_CHAPTER_COUNT", 0));
        assertEquals("ca-app-pub-0000000000000000/0000000002", ads.getString("SAVE_ADMOB_BANNER_STORY_ID", null));
        // An id of ten characters or fewer is ignored.
        assertEquals(application.getString(R.string.admob_app), ads.getString("SAVE_ADMOB_APP_ID", null));
    }

    @Test
    public void destroyedActivityNoLongerSavesRemoteSettings() throws Exception {
        prepareStart("stubs/firebase-sample.json");
        // The controller is kept so the activity can be destroyed while the remote data is still
        // pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // Resumed without the idle that setup() adds, then a task at a time until the listener is
        // attached but has had no data yet.
        for (int i = 0; i < 3000 && controller.get().valueEventListener == null; i++) {
            Thread.sleep(10);
            // Ten milliseconds of real time per task let background threads post their work.
            shadowOf(getMainLooper()).runOneTask();
        }
        assertNotNull(controller.get().valueEventListener);
        // Idling after destroy delivers whatever was still pending; an absent SAVE_ABOUT_GUIDE
        // shows that nothing was written afterwards.
        controller.destroy();
        shadowOf(getMainLooper()).idle();
        assertFalse(preferences("appconfig").contains("SAVE_ABOUT_GUIDE"));
    }

    @Test
    public void missingRemoteDataIsLoggedAsCancelled() throws Exception {
        // The remote data cannot be read, so MainActivity logs ERROR-010 as a cancel and saves
        // nothing.
        activity = startApp("stubs/missing.json");
        idleUntil(() -> logged("BUGS: ERROR-010"));
        assertTrue(logged("BUGS: ERROR-010"));
        assertFalse(preferences("appconfig").contains("SAVE_ABOUT_GUIDE"));
    }

    @Test
    public void moreAppsOpensTheMarketOrElseTheWebLink() throws Exception {
        activity = startApp(null);
        // With checkActivities(true), startActivity throws for an intent nothing resolves, so the
        // item's code sees whether each target app exists.
        shadowOf(application).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getString(R.string.link_more_app_http)));
        // With only a web handler installed, the market link fails and the item falls back to the
        // web link. Once a store handler is added, the market link is used.
        installHandler(web, "com.example.browser");
        selectDrawerItem(activity, R.id.nav_moreApp);
        assertEquals(web.getData(), nextStarted().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getString(R.string.link_more_app)));
        installHandler(market, "com.example.store");
        selectDrawerItem(activity, R.id.nav_moreApp);
        assertEquals(market.getData(), nextStarted().getData());
    }

    @Test
    public void shareFacebookUsesTheAppOrElseTheWebSharer() throws Exception {
        activity = startApp(null);
        // With no app installed for that package, the item opens the web sharer link with the
        // store link appended.
        selectDrawerItem(activity, R.id.nav_shareFacebook);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + STORE_LINK), intent.getData());

        // Once that package handles plain-text sends, the item targets it directly and passes the
        // store link as text.
        installHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.facebook.katana");
        selectDrawerItem(activity, R.id.nav_shareFacebook);
        intent = nextStarted();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals(STORE_LINK, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendSharesTheStoreLink() throws Exception {
        activity = startApp(null);
        selectDrawerItem(activity, R.id.nav_send);
        Intent intent = nextStarted();
        // The action is SEND rather than a chooser, so the intent is started without one wrapping
        // it.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(STORE_LINK, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerExitItemClosesTheDrawer() throws Exception {
        activity = startApp(null);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        selectDrawerItem(activity, R.id.nav_exit);
        // Closing animates, so up to 100 frames of 16 ms are stepped, with computeScroll driving
        // the slide to its end.
        for (int i = 0; i < 100 && drawerLayout.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The drawer's exit item starts nothing, unlike the back key and the options exit item.
        assertEquals(null, nextStarted());
    }
}
