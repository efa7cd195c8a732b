/*
 * Runs the app's home screen: a drawer plus a one-column list of 52 story titles, where each row
 * opens StoryActivity, and an exit path that may show an interstitial ad before it starts
 * ExitActivity. On start it fills its config fields from string resources. A background thread
 * then gets the Firebase root reference and posts back to the main thread, where a value listener
 * overrides those fields from the database and writes them to the "appconfig" and "adsconfig"
 * preferences. The exit ad is set up for both Admob and FAN. A flag code picks which network loads
 * first and which one is tried after a failure. The network whose load callback fired last sets
 * intInterstitialFlag, which decides whose ad the back key or the exit menu item shows.
 */
package midaza.truyen.ngontinh.hacbang;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Used by the toolbar toggle in onCreate, and closed by the drawer listener after an item is
     * picked.
     */
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Filled only by restoringPreferencesLastChapter, just before the "reading" toast is built, so
     * they stay null until that drawer item is first used.
     */
    String strLastStory, strLastChapter;
    /**
     * Admob exit interstitial, created in setupAdmobInterstitialExit. onDestroy clears its
     * listener.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAdExit;
    /**
     * FAN exit interstitial, created in setupFANInterstitialAdExit. onDestroy clears its listener.
     */
    private InterstitialAd fInterstitialAdExit;
    /**
     * Which network's exit ad to show: 1 means Admob, 2 means FAN. The Admob load callback sets 1
     * and the FAN load callback sets 2, so the network that finished loading last wins. It starts
     * at 1, so if nothing loaded, showAdmobInterstitialExit finds no ad and goes straight to
     * ExitActivity.
     */
    private int intInterstitialFlag = 1;

    /**
     * Shared scratch fields: each use builds a fresh Intent or Bundle before starting an activity,
     * so nothing carries over between calls.
     */
    Intent intent;
    Bundle bundle;

    /**
     * Name of the child under the database root whose subtree holds every key that onDataChange
     * reads.
     */
    private String firebaseRoot;
    /**
     * Ad flags start as string resources and are replaced by any non-empty Firebase value. The
     * index, count and story/chapter interval flags must hold decimal integers, because
     * savingPreferencesAdsFlag parses them with Integer.valueOf. The exit interval must hold one
     * too, because onCreate parses it.
     */
    private String ADS_FLAG_BANNER_STORY,
            ADS_FLAG_INTERSTITIAL_CHAPTER,
            ADS_FLAG_INTERSTITIAL_MAIN_EXIT,
            ADS_FLAG_INTERSTITIAL_MAIN_BACK,
            ADS_FLAG_INTERSTITIAL_STORY_CHAPTER,
            ADS_FLAG_INTERSTITIAL_STORY_CHAPTER_INDEX,
            ADS_FLAG_INTERSTITIAL_CHAPTER_INDEX,
            ADS_FLAG_INTERSTITIAL_CHAPTER_COUNT,
            ADS_FLAG_INTERVAL_EXIT,
            ADS_FLAG_INTERVAL_STORY,
            ADS_FLAG_INTERVAL_CHAPTER,
            ADS_FLAG_BANNER_CHAPTER;

    /**
     * Ad unit IDs start as string resources. Firebase replaces one only when its value is longer
     * than 10 characters, so a short or empty entry keeps the resource value.
     */
    private String ADMOB_BANNER_STORY_ID,
            ADMOB_INTERSTITIAL_MAIN_EXIT_ID,
            ADMOB_BANNER_CHAPTER_ID,
            ADMOB_INTERSTITIAL_CHAPTER_ID,
            ADMOB_INTERSTITIAL_STORY_CHAPTER_ID,
            ADMOB_APP_ID,
            FAN_BANNER_STORY_ID,
            FAN_INTERSTITIAL_MAIN_EXIT_ID,
            FAN_BANNER_CHAPTER_ID,
            FAN_INTERSTITIAL_CHAPTER_ID,
            FAN_INTERSTITIAL_STORY_CHAPTER_ID;

    /**
     * About texts. Any non-empty Firebase value replaces them, and the result is saved under the
     * SAVE_ABOUT_* keys in "appconfig".
     */
    private String ABOUT_GUIDE, ABOUT_CONTENT, ABOUT_CONTACT;
    private String APP_STATUS_FLAG, APP_STATUS_NOTICE, APP_STATUS_SHOW_BUTTON;
    /**
     * The two rate URIs default to the Play Store market and web links built from this package
     * name. Firebase replaces them only with values longer than 10 characters.
     */
    private String URI_MORE_APP, URI_MORE_APP_HTTP, URI_RATE_APP, URI_RATE_APP_HTTP;

    /**
     * Created on the main thread in onCreate, so runnables posted to it from the Firebase worker
     * thread run on the main thread.
     */
    private Handler handlerFirebase;
    /**
     * Assigned on the worker thread in handleFirebase. valueEventListener is set on the main
     * thread only after that, which lets onDestroy test just the listener.
     */
    DatabaseReference databaseReference;
    ValueEventListener valueEventListener;
    Toolbar toolbar;
    /**
     * Built once in onCreate with the exit interval. The back key and the exit menu item consult
     * it, and both exit-ad "shown" callbacks report to it.
     */
    MyInterval mainInterval;

    /**
     * Fixed story catalog. Its order matters: listTitleStory is built in the same order, and
     * goStory uses a list row's position directly as the index into this array.
     */
    private MyStory[] listMyStory = {
            new MyStory(1, "1. Ác Ma Chi Sủng", "stories_2_1.db", 2, 1),
            new MyStory(2, "2. Ánh Hoàng Hôn Mỏng Manh", "stories_2_1.db", 2, 2),
            new MyStory(3, "3. Ba Bước Hủy Diệt Một Đại Ca Xã Hội Đen", "stories_2_1.db", 2, 4),
            new MyStory(4, "4. Bà Xã, Anh Vô Cùng Cưng Chiều Em!", "stories_2_1.db", 2, 5),
            new MyStory(5, "5. Bang Chủ Đoạt Yêu", "stories_2_1.db", 2, 3),
            new MyStory(6, "6. Cẩm Tú Duyên", "stories_2_1.db", 2, 14),
            new MyStory(7, "7. Canh Bạc", "stories_2_1.db", 2, 15),
            new MyStory(8, "8. Cô Vợ Bỏ Trốn Của Sát Thủ Tổng Tài", "stories_2_1.db", 2, 8),
            new MyStory(9, "9. Cốt Cách Mỹ Nhân", "stories_1_1.db", 1, 14),
            new MyStory(10,"10. Cuộc Chiến Chinh Đoạt", "stories_2_1.db", 2, 12),
            new MyStory(11,"11. Cưỡng Ép Cô Nàng Nằm Vùng Làm Vợ", "stories_2_1.db", 2, 13),
            new MyStory(12,"12. Đại Ca Xã Hội Đen Cầm Thú Tinh Khiết", "stories_1_1.db", 1, 15),
            new MyStory(13,"13. Đen Trắng", "stories_3_2.db", 4, 12),
            new MyStory(14,"14. Dù Sao Cũng Phải Ở Bên Nhau", "stories_1_1.db", 1, 19),
            new MyStory(15,"15. Dụ Tình: Lời Mời Của Boss Thần Bí", "stories_2_1.db", 2, 16),
            new MyStory(16,"16. Đường Chim Bay", "stories_3_2.db", 4, 13),
            new MyStory(17,"17. Gia Đình Cực Phẩm Cha Cường Hãn Con Trai Thiên Tài Mẹ Phúc Hắc", "stories_3_2.db", 4, 14),
            new MyStory(18,"18. Giả Làm Người Tình Xã Hội Đen", "stories_3_2.db", 4, 15),
            new MyStory(19,"19. Giả Yêu Thành Thật", "stories_1_1.db", 1, 23),
            new MyStory(20,"20. Giao Dịch Đánh Mất Trái Tim Của Trùm Xã Hội Đen", "stories_3_2.db", 4, 16),
            new MyStory(21,"21. Hào Môn Quyền Thế: Ngôn Thiếu Cưng Chiều Vợ", "stories_1_1.db", 1, 25),
            new MyStory(22,"22. Hoàng Tử Công Chúa Của Thế Giới Ngầm", "stories_3_2.db", 4, 17),
            new MyStory(23,"23. Không Thể Buông Tay", "stories_1_1.db", 1, 27),
            new MyStory(24,"24. Mộng Nam Kha", "stories_1_1.db", 1, 32),
            new MyStory(25,"25. Ông Xã Phúc Hắc Chỉ Yêu Vợ", "stories_1_1.db", 1, 43),
            new MyStory(26,"26. Phó Bang Chủ Cưỡng Tình", "stories_2_3.db", 3, 42),
            new MyStory(27,"27. Quân Môn Sủng Hôn", "stories_3_4.db", 5, 32),
            new MyStory(28,"28. Sắc Đẹp Khó Cưỡng", "stories_1_1.db", 1, 44),
            new MyStory(29,"29. Siêu Trộm CL", "stories_2_3.db", 3, 44),
            new MyStory(30,"30. Tam Tấc Ánh Nắng", "stories_3_4.db", 5, 33),
            new MyStory(31,"31. Thần Chết Mỉm Cười Bà Xã Sát Thủ Của Tổng Tài Hắc Đạo", "stories_3_4.db", 5, 34),
            new MyStory(32,"32. Thần Thoại Ma Vương", "stories_2_3.db", 3, 46),
            new MyStory(33,"33. Thích Khách Vô Danh", "stories_3_4.db", 5, 35),
            new MyStory(34,"34. Thiên Thần Bóng Tối", "stories_1_1.db", 1, 49),
            new MyStory(35,"35. Thời Niên Thiếu (Thiếu Niên Vùng Biên)", "stories_2_3.db", 3, 48),
            new MyStory(36,"36. Thú Nhân Chi Long Trạch", "stories_1_1.db", 1, 50),
            new MyStory(37,"37. Thục Nữ Pk Xã Hội Đen", "stories_3_4.db", 5, 36),
            new MyStory(38,"38. Thúc Thúc Yêu Nghiệt Đừng Đến Gần", "stories_3_4.db", 5, 37),
            new MyStory(39,"39. Tình Yêu Bá Đạo Của Tổng Giám Đốc Hắc Bang", "stories_3_4.db", 5, 38),
            new MyStory(40,"40. Tổng Tài Bá Đạo", "stories_2_3.db", 3, 52),
            new MyStory(41,"41. Trò Chơi Nguy Hiểm: Tổng Tài Tội Ác Tày Trời", "stories_2_3.db", 3, 47),
            new MyStory(42,"42. Trời Đất Tác Thành", "stories_3_4.db", 5, 39),
            new MyStory(43,"43. Trọn Kiếp Yêu", "stories_2_3.db", 3, 58),
            new MyStory(44,"44. Truy Đuổi", "stories_2_3.db", 3, 49),
            new MyStory(45,"45. Truy Nã Vị Hôn Thê", "stories_1_1.db", 1, 56),
            new MyStory(46,"46. Từ Bi Thành", "stories_3_4.db", 5, 41),
            new MyStory(47,"47. Từng Có Một Người, Yêu Tôi Như Sinh Mệnh", "stories_2_3.db", 3, 53),
            new MyStory(48,"48. Tỷ, Cho Em Đường Sống!", "stories_3_4.db", 5, 43),
            new MyStory(49,"49. Vợ Phúc Hắc Của Đế Vương Hắc Đạo", "stories_3_4.db", 5, 44),
            new MyStory(50,"50. Vợ Yêu Của Tổng Giám Đốc Xã Hội Đen", "stories_2_3.db", 3, 59),
            new MyStory(51,"51. Xin Chào Tiểu Thư Gián Điệp", "stories_2_3.db", 3, 61),
            new MyStory(52,"52. Yêu Hận Triền Miên", "stories_2_3.db", 3, 62)
    };

    /**
     * Titles in listMyStory order. This list backs the RecyclerView adapter, so row n shows
     * listMyStory[n]'s title.
     */
    List<String> listTitleStory = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run first. The Integer.valueOf on the next line and the ad setup calls below read
        // fields that this call fills in.
        initPublicVar();

        // The interval is the exit value restored from preferences. A Firebase INTERVAL_EXIT
        // therefore only takes effect on a later launch, after onDataChange has saved it. A value
        // that is not an integer makes Integer.valueOf throw here.
        mainInterval = new MyInterval(getApplicationContext(), Integer.valueOf(ADS_FLAG_INTERVAL_EXIT), "adsconfig", "SAVE_TIME_EXIT");

        // The Handler has to exist before handleFirebase starts its thread, because that thread
        // posts to it.
        handlerFirebase = new Handler();
        // The posted getFirebase can only run once the main thread has finished onCreate. So the
        // ad setup and loading below still see the resource values, not the Firebase ones.
        handleFirebase();

        toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        // Removes the extra inset between the navigation icon and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Draws the hamburger icon in the state that matches the drawer and keeps it in step with
        // drawer slides through the listener added above.
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        // Must fill listTitleStory before initView hands the list to the adapter. Adding items
        // afterwards would not be shown without a notify call.
        loadStoryListNotDB();
        initView();

        // Both ad objects must exist before loadInterstitialAdExit runs. The load helpers and the
        // cross-network fallbacks in each listener call methods on both objects without checking
        // for null.
        setupAdmobInterstitialExit();
        setupFANInterstitialAdExit();
        // This uses the resource value of the exit flag. Firebase changes to it only affect the
        // fallbacks in the ad listeners, which read the field when they fire.
        loadInterstitialAdExit(ADS_FLAG_INTERSTITIAL_MAIN_EXIT);
    }

    private void initPublicVar(){
        // Every field below gets its resource default here. Later Firebase values overwrite them
        // in memory and in preferences.
        firebaseRoot = getString(R.string.firebase_root);

        APP_STATUS_FLAG = getString(R.string.txt_app_status);
        APP_STATUS_NOTICE = getString(R.string.txt_discontinued);
        APP_STATUS_SHOW_BUTTON = getString(R.string.txt_show_button);

        ABOUT_GUIDE = getString(R.string.v_aboutGuide);
        ABOUT_CONTENT = getString(R.string.v_aboutContent);
        ABOUT_CONTACT = getString(R.string.v_aboutContact);

        ADMOB_APP_ID =getString(R.string.admob_app);

        ADS_FLAG_INTERSTITIAL_MAIN_EXIT = getString(R.string.txt_flag_interstitial_main_exit);
        ADS_FLAG_INTERSTITIAL_MAIN_BACK = getString(R.string.txt_flag_interstitial_main_back);
        ADMOB_INTERSTITIAL_MAIN_EXIT_ID = getString(R.string.admob_interstitial_main_exit);
        FAN_INTERSTITIAL_MAIN_EXIT_ID = getString(R.string.fan_interstitial_main_exit);

        ADMOB_BANNER_STORY_ID = getString(R.string.admob_banner_story);
        FAN_BANNER_STORY_ID = getString(R.string.fan_banner_story);


        ADMOB_INTERSTITIAL_STORY_CHAPTER_ID = getString(R.string.admob_interstitial_story_chapter);
        FAN_INTERSTITIAL_STORY_CHAPTER_ID = getString(R.string.fan_interstitial_story_chapter);
        ADS_FLAG_BANNER_STORY = getString(R.string.txt_flag_banner_story);
        ADS_FLAG_INTERSTITIAL_STORY_CHAPTER = getString(R.string.txt_flag_interstitial_story_chapter);
        ADS_FLAG_INTERSTITIAL_STORY_CHAPTER_INDEX = getString(R.string.txt_flag_interstitial_story_chapter_index);

        ADMOB_INTERSTITIAL_CHAPTER_ID = getString(R.string.admob_interstitial_chapter);
        FAN_INTERSTITIAL_CHAPTER_ID = getString(R.string.fan_interstitial_chapter);
        ADMOB_BANNER_CHAPTER_ID = getString(R.string.admob_banner_chapter);
        FAN_BANNER_CHAPTER_ID = getString(R.string.fan_banner_chapter);
        ADS_FLAG_INTERSTITIAL_CHAPTER = getString(R.string.txt_flag_interstitial_chapter);
        ADS_FLAG_BANNER_CHAPTER = getString(R.string.txt_flag_banner_chapter);
        ADS_FLAG_INTERSTITIAL_CHAPTER_INDEX = getString(R.string.txt_flag_interstitial_chapter_index);
        ADS_FLAG_INTERSTITIAL_CHAPTER_COUNT = getString(R.string.txt_flag_interstitial_chapter_count);

        URI_MORE_APP = getString(R.string.link_more_app);
        URI_MORE_APP_HTTP = getString(R.string.link_more_app_http);
        URI_RATE_APP = "market://details?id=" + getPackageName();
        URI_RATE_APP_HTTP = "https://play.google.com/store/apps/details?id=" + getPackageName();

        ADS_FLAG_INTERVAL_EXIT = getString(R.string.txt_flag_interval_exit);
        ADS_FLAG_INTERVAL_STORY = getString(R.string.txt_flag_interval_story);
        ADS_FLAG_INTERVAL_CHAPTER = getString(R.string.txt_flag_interval_chapter);

        // Runs last so that the saved exit interval, if any, replaces the resource value just
        // assigned above.
        restoringPreferencesChapterAdsFlag();
    }

    /**
     * Restores only the exit interval. The key is written with putString by
     * savingPreferencesAdsFlag. If it were ever stored with putInt, getString would throw
     * ClassCastException. On a first run the key is absent and the resource value is returned.
     */
    public void restoringPreferencesChapterAdsFlag(){
        SharedPreferences sharedPreferencesChapter = getSharedPreferences("adsconfig", MODE_PRIVATE);
        ADS_FLAG_INTERVAL_EXIT = sharedPreferencesChapter.getString("SAVE_ADS_FLAG_INTERVAL_EXIT", getString(R.string.txt_flag_interval_exit));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Never calls super, so the back key does not finish this activity itself. It always ends in
     * goExitActivity, either directly or after an ad closes.
     */
    @Override
    public void onBackPressed() {
        // "NONE" in any letter case skips both the interval check and the ad. This reads the
        // current field, which Firebase may already have replaced.
        if(ADS_FLAG_INTERSTITIAL_MAIN_BACK.equalsIgnoreCase("NONE")){
            goExitActivity();
        }else{
            // Only when mainInterval reports true is an ad attempted. Otherwise the user leaves at
            // once.
            boolean checkAdsTime = mainInterval.compareAdsTime();

            if(checkAdsTime == true ){
                // If the network in intInterstitialFlag has no loaded ad, its show method falls
                // through to goExitActivity, so back always leads somewhere.
                showInterstitialAdExit(intInterstitialFlag);
            }else{
                goExitActivity();
            }
        }
    }

    /**
     * Shared end point of every exit path: back, the exit menu item, ad close callbacks and failed
     * show attempts. It starts ExitActivity but does not finish this activity.
     */
    public void goExitActivity() {
        intent = new Intent(getApplicationContext(), ExitActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id){
            // Opens the settings screen, like the drawer's nav_setting item.
            case R.id.caidat:
                intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                break;
            // Same as the back key, except there is no "NONE" check on
            // ADS_FLAG_INTERSTITIAL_MAIN_BACK, so only the interval decides whether an ad is
            // tried.
            case R.id.thoat:
                boolean checkAdsTime = mainInterval.compareAdsTime();

                if(checkAdsTime == true ){
                    showInterstitialAdExit(intInterstitialFlag);
                }else{
                    goExitActivity();
                }
                break;
            default:break;
        }

        // Returns the superclass result rather than true, even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void goStory(int intStoryIndex){
        // Negative indexes are clamped to 0. There is no upper clamp, so the index must be below
        // listMyStory.length (52). For example, tapping row 2 opens listMyStory[2], "3. Ba Bước
        // Hủy Diệt Một Đại Ca Xã Hội Đen".
        if(intStoryIndex < 0){
            intStoryIndex = 0;
        }

        // Five values from the chosen MyStory travel to StoryActivity under these fixed keys. The
        // receiving side must use the same key strings.
        bundle = new Bundle();
        bundle.putInt("bundle_main_to_story_storyid", listMyStory[intStoryIndex].getIntID());
        bundle.putString("bundle_main_to_story_storydb", listMyStory[intStoryIndex].getStrContent());
        bundle.putString("bundle_main_to_story_storytitle", listMyStory[intStoryIndex].getStrTitle());
        bundle.putInt("bundle_main_to_story_fileid", listMyStory[intStoryIndex].getIntDBFileID());
        bundle.putInt("bundle_main_to_story_storyid_indb", listMyStory[intStoryIndex].getIntStoryID());

        intent = new Intent(getApplicationContext(), StoryActivity.class);
        // The values sit in a nested Bundle under "storyPackage", not as top-level extras.
        intent.putExtra("storyPackage", bundle);
        startActivity(intent);
    }

    /**
     * Appends every title in array order. It is meant to run once: a second call would add all 52
     * titles again, and tapping rows past 51 would index past the end of listMyStory in goStory.
     */
    public void loadStoryListNotDB(){
        for (int i = 0; i < listMyStory.length; i++) {
            MyStory myStory = listMyStory[i];
            listTitleStory.add(myStory.getStrTitle());
        }
    }

    public void restoringPreferencesLastChapter() {
        // Reads "appconfig" again on every call, so the toast reflects the latest saved position.
        // With nothing saved, the chapter is "" and the story is the first catalog title.
        SharedPreferences pre = getSharedPreferences("appconfig", MODE_PRIVATE);
        strLastChapter = pre.getString("TITLE_LAST_CHAPTER", "");
        strLastStory = pre.getString("TITLE_LAST_STORY", listMyStory[0].getStrTitle());
    }

    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // Rows never change the RecyclerView's own size, which lets layout skip remeasuring on
        // data changes.
        recyclerView.setHasFixedSize(true);
        // A one-column grid, which lays rows out like a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
        );
        // Replaces the default divider with the app's own drawable between rows.
        itemDecoration.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider_recycler));

        recyclerView.addItemDecoration(itemDecoration);
        // The adapter gets the application context, so the background attribute it resolves comes
        // from the application theme.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getApplicationContext(), listTitleStory));
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        int id = menuItem.getItemId();

                        if (id == R.id.nav_moreApp) {

                            // The link comes straight from string resources, not from
                            // URI_MORE_APP, so a Firebase value for that field only reaches the
                            // saved preferences.
                            String urlMoreAppMarket = getString(R.string.link_more_app);
                            String urlMoreAppHttp = getString(R.string.link_more_app_http);

                            Uri uriurlMoreAppMarket = Uri.parse(urlMoreAppMarket);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriurlMoreAppMarket);
                            // Tries the market link first. When no app handles it, startActivity
                            // throws ActivityNotFoundException and the catch opens the web link
                            // instead.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlMoreAppHttp)));
                            }

                        } else if (id == R.id.nav_about) {
                            intent = new Intent(getApplicationContext(), AboutActivity.class);
                            startActivity(intent);
                        } else if (id == R.id.nav_reading) {
                            restoringPreferencesLastChapter();
                            // An empty chapter title means only the story is shown, for example
                            // "Đang đọc: 1. Ác Ma Chi Sủng".
                            if(strLastChapter.length() > 0) {
                                Toast.makeText(getApplicationContext(), "Đang đọc: " + strLastStory + " - " + strLastChapter, Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Đang đọc: " + strLastStory, Toast.LENGTH_LONG).show();
                            }
                        }else if (id == R.id.nav_setting) {
                            intent = new Intent(getApplicationContext(), SettingActivity.class);
                            startActivity(intent);
                        }
                        else if (id == R.id.nav_exit) {
                            // Only closes the drawer and returns early. Unlike the exit menu item,
                            // it starts no exit flow.
                            drawerLayout.closeDrawers();
                            return true;
                        }
                        else if (id == R.id.nav_shareFacebook) {

                            // The shared text is this app's Play Store web address.
                            String tutorialUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

                            Intent shareIntentFB = new Intent(Intent.ACTION_SEND);
                            shareIntentFB.setType("text/plain");
                            shareIntentFB.putExtra(Intent.EXTRA_TEXT, tutorialUrl);

                            PackageManager pm = getPackageManager();
                            boolean fblove = false;

                            // search facebook
                            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentFB, 0);
                            // Looks for the first app that accepts plain-text ACTION_SEND and
                            // whose lowercased package name starts with the packageFacebook
                            // resource. Pinning the intent with setPackage sends it straight to
                            // that app without a chooser.
                            for (ResolveInfo app : activityList) {
                                if ((app.activityInfo.packageName).toLowerCase().startsWith(getString(R.string.packageFacebook))) {
                                    shareIntentFB.setPackage(app.activityInfo.packageName);
                                    fblove = true;
                                    break;
                                }
                            }

                            if (fblove == true) {
                                // call facebook
                                startActivity(shareIntentFB);
                            } else {
                                // cannot find facebook
                                String fbSharer = getString(R.string.urlShareFacebook);
                                // With no matching app, the Play link is appended to the
                                // urlShareFacebook resource and opened as a web page.
                                String linkSharer = fbSharer + tutorialUrl;
                                shareIntentFB = new Intent(Intent.ACTION_VIEW, Uri.parse(linkSharer));
                                startActivity(shareIntentFB);
                            }


                        } else if (id == R.id.nav_send) {
                            // A plain ACTION_SEND with no package and no chooser, so the system
                            // decides which app handles the link.
                            String tutorialUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, tutorialUrl);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);

                        }

                        // Every item except nav_exit reaches this point, so the drawer closes
                        // after the action starts.
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });
    }

    /**
     * Inner rather than static so that row clicks can call the activity's goStory.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        /**
         * Resource ID of the theme's selectableItemBackground, resolved once in the constructor
         * and reused for every row.
         */
        private int mBackground;
        private List<String> mValues;
        private List<Integer> mListImage;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;
            /**
             * Adapter position of the current binding. It is rewritten on each bind because
             * holders are recycled between rows.
             */
            public int index;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.profile_image);
                mTextView = (TextView) view.findViewById(R.id.txtItemNodeStory);
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            // Passing true follows attribute references, so resourceId holds a drawable resource
            // that setBackgroundResource can use.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_node_story, parent, false);
            // Gives each new row the theme's touch feedback background.
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mTextView.setText(mValues.get(position));
            // Stored on the holder so the click handler below reads the position current at click
            // time, not the one captured when the listener was created.
            holder.index = position;

            // Each bind sets a new listener, which replaces the one from the row's previous
            // binding.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goStory(holder.index);
                }
            });

            // Every row shows the launcher icon. Loading it through Glide is tied to the image
            // view's context.
            Glide.with(holder.mImageView.getContext())
                    .load(R.mipmap.ic_launcher)
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            // Tracks the backing list directly, so its size is the catalog size after
            // loadStoryListNotDB.
            return mValues.size();
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing the listeners keeps ad callbacks such as onAdClosed from calling goExitActivity
        // or saving the ad time, and database changes from saving the preferences, after this
        // activity is gone.
        if (valueEventListener != null) {
            // databaseReference is set before getFirebase runs, and getFirebase is what assigns
            // valueEventListener. So a non-null listener guarantees a non-null reference here.
            databaseReference.removeEventListener(valueEventListener);
        }
        if (interstitialAdExit != null) {
            interstitialAdExit.setAdListener(null);
        }
        if (fInterstitialAdExit != null){
            fInterstitialAdExit.setAdListener(null);
        }
        super.onDestroy();
    }

    /**
     * The worker thread only gets the database instance and the root reference. The listener is
     * then registered on the main thread through handlerFirebase.
     */
    private void handleFirebase() {
        Thread handeThread = new Thread() {
            @Override
            public void run() {
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                databaseReference = firebaseDatabase.getReference();
                // Posting to the main-thread Handler means valueEventListener is assigned on the
                // same thread that onDestroy reads it from.
                handlerFirebase.post(new Runnable() {
                    @Override
                    public void run() {

                        getFirebase();
                    }
                });
            }
        };
        handeThread.start();
    }

    private void getFirebase() {
        // addValueEventListener delivers the current data and then every later change until
        // onDestroy removes it. The whole block reruns each time and rewrites all saved preferences.
        valueEventListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Text-like values (status, flags, about texts) are taken when non-empty. IDs and
                // URIs further down need more than 10 characters. A value that fails its test
                // leaves the field as it was. Numbers stored in the database arrive through
                // toString, so a stored 30 becomes "30".
                if (dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("STATUS").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("STATUS").getValue().toString().length() > 0) {
                    APP_STATUS_FLAG = dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("STATUS").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("NOTICE").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("NOTICE").getValue().toString().length() > 0) {
                    APP_STATUS_NOTICE = dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("NOTICE").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("SHOW_BUTTON").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("SHOW_BUTTON").getValue().toString().length() > 0) {
                    APP_STATUS_SHOW_BUTTON = dataSnapshot.child(firebaseRoot).child("APPSTATUS").child("SHOW_BUTTON").getValue().toString();
                }

                // An app ID of 10 characters or fewer is ignored, and the resource value is kept.
                if (dataSnapshot.child(firebaseRoot).child("ADMOB").child("APP_ID").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADMOB").child("APP_ID").getValue().toString().length() > 10) {
                    ADMOB_APP_ID = dataSnapshot.child(firebaseRoot).child("ADMOB").child("APP_ID").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("BANNER_STORY").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("BANNER_STORY").getValue().toString().length() > 0) {
                    ADS_FLAG_BANNER_STORY = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("BANNER_STORY").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_MAIN_EXIT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_MAIN_EXIT").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_MAIN_EXIT = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_MAIN_EXIT").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_MAIN_BACK").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_MAIN_BACK").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_MAIN_BACK = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_MAIN_BACK").getValue().toString();
                }


                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_STORY_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_STORY_CHAPTER").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_STORY_CHAPTER = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_STORY_CHAPTER").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_STORY_CHAPTER_INDEX").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_STORY_CHAPTER_INDEX").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_STORY_CHAPTER_INDEX = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_STORY_CHAPTER_INDEX").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_CHAPTER = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("BANNER_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("BANNER_CHAPTER").getValue().toString().length() > 0) {
                    ADS_FLAG_BANNER_CHAPTER = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("BANNER_CHAPTER").getValue().toString();
                }

                // Saved below as the string SAVE_ADS_FLAG_INTERVAL_EXIT. It only changes
                // mainInterval when onCreate restores it on a later launch.
                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_EXIT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_EXIT").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERVAL_EXIT = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_EXIT").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_STORY").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_STORY").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERVAL_STORY = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_STORY").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_CHAPTER").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERVAL_CHAPTER = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERVAL_CHAPTER").getValue().toString();
                }

                // This and the count below are parsed with Integer.valueOf when saved, so they
                // must be plain integers such as "3".
                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER_INDEX").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER_INDEX").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_CHAPTER_INDEX = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER_INDEX").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER_COUNT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER_COUNT").getValue().toString().length() > 0) {
                    ADS_FLAG_INTERSTITIAL_CHAPTER_COUNT = dataSnapshot.child(firebaseRoot).child("ADSFLAG").child("INTERSTITIAL_CHAPTER_COUNT").getValue().toString();
                }


                if (dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_STORY_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_STORY_CHAPTER").getValue().toString().length() > 10) {
                    ADMOB_INTERSTITIAL_STORY_CHAPTER_ID = dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_STORY_CHAPTER").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_STORY_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_STORY_CHAPTER").getValue().toString().length() > 10) {
                    FAN_INTERSTITIAL_STORY_CHAPTER_ID = dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_STORY_CHAPTER").getValue().toString();
                }


                if (dataSnapshot.child(firebaseRoot).child("ADMOB").child("BANNER_STORY").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADMOB").child("BANNER_STORY").getValue().toString().length() > 10) {
                    ADMOB_BANNER_STORY_ID = dataSnapshot.child(firebaseRoot).child("ADMOB").child("BANNER_STORY").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("FAN").child("BANNER_STORY").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("FAN").child("BANNER_STORY").getValue().toString().length() > 10) {
                    FAN_BANNER_STORY_ID = dataSnapshot.child(firebaseRoot).child("FAN").child("BANNER_STORY").getValue().toString();
                }


                // Updates only the field. The Admob and FAN exit ad objects were given their unit
                // IDs in onCreate and keep them.
                if (dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_MAIN_EXIT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_MAIN_EXIT").getValue().toString().length() > 10) {
                    ADMOB_INTERSTITIAL_MAIN_EXIT_ID = dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_MAIN_EXIT").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_MAIN_EXIT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_MAIN_EXIT").getValue().toString().length() > 10) {
                    FAN_INTERSTITIAL_MAIN_EXIT_ID = dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_MAIN_EXIT").getValue().toString();
                }

                // Firebase only updates these links in the fields and in the saved preferences.
                // The drawer's more-app entry still reads its links from resources.
                if (dataSnapshot.child(firebaseRoot).child("RATE").child("URI_MORE_APP").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("RATE").child("URI_MORE_APP").getValue().toString().length() > 10) {
                    URI_MORE_APP = dataSnapshot.child(firebaseRoot).child("RATE").child("URI_MORE_APP").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("RATE").child("URI_MORE_APP_HTTP").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("RATE").child("URI_MORE_APP_HTTP").getValue().toString().length() > 10) {
                    URI_MORE_APP_HTTP = dataSnapshot.child(firebaseRoot).child("RATE").child("URI_MORE_APP_HTTP").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("RATE").child("URI_RATE_APP").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("RATE").child("URI_RATE_APP").getValue().toString().length() > 10) {
                    URI_RATE_APP = dataSnapshot.child(firebaseRoot).child("RATE").child("URI_RATE_APP").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("RATE").child("URI_RATE_APP_HTTP").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("RATE").child("URI_RATE_APP_HTTP").getValue().toString().length() > 10) {
                    URI_RATE_APP_HTTP = dataSnapshot.child(firebaseRoot).child("RATE").child("URI_RATE_APP_HTTP").getValue().toString();
                }

                // Admob and FAN ad unit IDs for chapters
                if (dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_CHAPTER").getValue().toString().length() > 10) {
                    // Chapter ad IDs are not used in this class. They are only saved below under
                    // the SAVE_*_CHAPTER_ID keys.
                    ADMOB_INTERSTITIAL_CHAPTER_ID = dataSnapshot.child(firebaseRoot).child("ADMOB").child("INTERSTITIAL_CHAPTER").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_CHAPTER").getValue().toString().length() > 10) {
                    FAN_INTERSTITIAL_CHAPTER_ID = dataSnapshot.child(firebaseRoot).child("FAN").child("INTERSTITIAL_CHAPTER").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("ADMOB").child("BANNER_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ADMOB").child("BANNER_CHAPTER").getValue().toString().length() > 10) {
                    ADMOB_BANNER_CHAPTER_ID = dataSnapshot.child(firebaseRoot).child("ADMOB").child("BANNER_CHAPTER").getValue().toString();
                }

                if (dataSnapshot.child(firebaseRoot).child("FAN").child("BANNER_CHAPTER").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("FAN").child("BANNER_CHAPTER").getValue().toString().length() > 10) {
                    FAN_BANNER_CHAPTER_ID = dataSnapshot.child(firebaseRoot).child("FAN").child("BANNER_CHAPTER").getValue().toString();
                }

                /*
                * Các phần liên quan tới About
                * */
                if (dataSnapshot.child(firebaseRoot).child("ABOUT").child("GUIDE").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ABOUT").child("GUIDE").getValue().toString().length() > 0) {
                    // About texts are only stored here. They go to "appconfig" through
                    // savingPreferencesAboutApp.
                    ABOUT_GUIDE = dataSnapshot.child(firebaseRoot).child("ABOUT").child("GUIDE").getValue().toString();
                }
                if (dataSnapshot.child(firebaseRoot).child("ABOUT").child("CONTENT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ABOUT").child("CONTENT").getValue().toString().length() > 0) {
                    ABOUT_CONTENT = dataSnapshot.child(firebaseRoot).child("ABOUT").child("CONTENT").getValue().toString();
                }
                if (dataSnapshot.child(firebaseRoot).child("ABOUT").child("CONTACT").getValue() != null &&
                        dataSnapshot.child(firebaseRoot).child("ABOUT").child("CONTACT").getValue().toString().length() > 0) {
                    ABOUT_CONTACT = dataSnapshot.child(firebaseRoot).child("ABOUT").child("CONTACT").getValue().toString();
                }

                // Every delivery rewrites all saved keys with the current field values, including
                // fields that Firebase did not change.
                savingPreferencesAboutApp(ABOUT_GUIDE, ABOUT_CONTENT, ABOUT_CONTACT);
                savingPreferencesAppStatus(APP_STATUS_FLAG, APP_STATUS_NOTICE, APP_STATUS_SHOW_BUTTON, URI_RATE_APP, URI_RATE_APP_HTTP, URI_MORE_APP, URI_MORE_APP_HTTP);

                // Arguments follow the method's parameter order, not the order of the field
                // declarations. For example, INTERSTITIAL_MAIN_BACK is passed as
                // strFlagMainInterstitial.
                savingPreferencesAdsFlag(ADS_FLAG_BANNER_STORY,
                        ADS_FLAG_INTERSTITIAL_CHAPTER,
                        ADS_FLAG_BANNER_CHAPTER,
                        ADS_FLAG_INTERSTITIAL_MAIN_EXIT,
                        ADS_FLAG_INTERSTITIAL_MAIN_BACK,
                        ADS_FLAG_INTERSTITIAL_STORY_CHAPTER,
                        ADS_FLAG_INTERSTITIAL_STORY_CHAPTER_INDEX,
                        ADS_FLAG_INTERSTITIAL_CHAPTER_INDEX,
                        ADS_FLAG_INTERSTITIAL_CHAPTER_COUNT,
                        ADS_FLAG_INTERVAL_EXIT,
                        ADS_FLAG_INTERVAL_STORY,
                        ADS_FLAG_INTERVAL_CHAPTER);

                // The main-exit unit IDs are not among these and are never saved.
                savingPreferencesAdsID(ADMOB_APP_ID,
                        ADMOB_BANNER_STORY_ID,
                        FAN_BANNER_STORY_ID,
                        ADMOB_INTERSTITIAL_STORY_CHAPTER_ID,
                        FAN_INTERSTITIAL_STORY_CHAPTER_ID,
                        ADMOB_INTERSTITIAL_CHAPTER_ID,
                        FAN_INTERSTITIAL_CHAPTER_ID,
                        ADMOB_BANNER_CHAPTER_ID,
                        FAN_BANNER_CHAPTER_ID);

                Log.v("", "BUGS: INFO-010: Firebase onDataChange ");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation, fields keep their previous values and nothing is saved.
                Log.v("", "BUGS: ERROR-010: Lỗi Firebase onCancelled: " + databaseError.getMessage() + " - " + String.valueOf(databaseError.getCode()));
            }
        });
    }

    /**
     * Writes to "appconfig". commit writes synchronously on the calling thread, which is the main
     * thread here, and its boolean result is ignored.
     */
    public void savingPreferencesAboutApp(String strGuide, String strContent, String strContact) {
        SharedPreferences pre = getSharedPreferences("appconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        editor.putString("SAVE_ABOUT_GUIDE", strGuide);
        editor.putString("SAVE_ABOUT_CONTENT", strContent);
        editor.putString("SAVE_ABOUT_CONTACT", strContact);

        editor.commit();
    }

    /**
     * Writes to "appconfig". The status keys have no SAVE_ prefix, while the URI keys do, so
     * readers must use these exact names.
     */
    public void savingPreferencesAppStatus(String strFlag, String strNotice, String strShowButton, String strUriRateApp, String strUriRateAppHttp, String strUriMoreApp, String strUriMoreAppHttp) {
        SharedPreferences pre = getSharedPreferences("appconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        editor.putString("APP_STATUS_FLAG", strFlag);
        editor.putString("APP_STATUS_NOTICE", strNotice);
        editor.putString("APP_STATUS_SHOW_BUTTON", strShowButton);
        editor.putString("SAVE_URI_RATE_APP", strUriRateApp);
        editor.putString("SAVE_URI_RATE_APP_HTTP", strUriRateAppHttp);
        editor.putString("SAVE_URI_MORE_APP", strUriMoreApp);
        editor.putString("SAVE_URI_MORE_APP_HTTP", strUriMoreAppHttp);

        editor.commit();
    }

    /**
     * Writes to "adsconfig". The exit interstitial flag goes under
     * SAVE_ADS_FLAG_INTERSTITIAL_EXIT, and the back flag goes under
     * SAVE_ADS_FLAG_INTERSTITIAL_MAIN_BACK.
     */
    public void savingPreferencesAdsFlag(String strFlagStoryBanner,
                                         String strFlagChapterInterstitial,
                                         String strFlagChapterBanner,
                                         String strFlagExitInterstitial,
                                         String strFlagMainInterstitial,
                                         String strFlagStoryChapterInterstitial,
                                         String strFlagStoryChapterInterstitialIndex,
                                         String strFlagChapterInterstitialIndex,
                                         String strFlagChapterInterstitialCount,
                                         String strFlagExitTimer,
                                         String strFlagStoryTimer,
                                         String strFlagChapterTimer){
        SharedPreferences pre = getSharedPreferences("adsconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        editor.putString("SAVE_ADS_FLAG_BANNER_STORY", strFlagStoryBanner);
        editor.putString("SAVE_ADS_FLAG_BANNER_CHAPTER", strFlagChapterBanner);
        editor.putString("SAVE_ADS_FLAG_INTERSTITIAL_CHAPTER", strFlagChapterInterstitial);
        editor.putString("SAVE_ADS_FLAG_INTERSTITIAL_EXIT", strFlagExitInterstitial);
        editor.putString("SAVE_ADS_FLAG_INTERSTITIAL_MAIN_BACK", strFlagMainInterstitial);
        editor.putString("SAVE_ADS_FLAG_INTERSTITIAL_STORY_CHAPTER", strFlagStoryChapterInterstitial);
        // The putInt keys parse their strings first. A non-integer throws NumberFormatException
        // before commit, so none of this method's keys are written on that delivery.
        editor.putInt("SAVE_ADS_FLAG_INTERSTITIAL_STORY_CHAPTER_INDEX", Integer.valueOf(strFlagStoryChapterInterstitialIndex));
        editor.putInt("SAVE_ADS_FLAG_INTERSTITIAL_CHAPTER_INDEX", Integer.valueOf(strFlagChapterInterstitialIndex));
        editor.putInt("SAVE_ADS_FLAG_INTERSTITIAL_CHAPTER_COUNT", Integer.valueOf(strFlagChapterInterstitialCount));
        // Kept as a string, unlike the other intervals, because restoringPreferencesChapterAdsFlag
        // reads it back with getString.
        editor.putString("SAVE_ADS_FLAG_INTERVAL_EXIT", strFlagExitTimer);
        editor.putInt("SAVE_ADS_FLAG_INTERVAL_STORY", Integer.valueOf(strFlagStoryTimer));
        editor.putInt("SAVE_ADS_FLAG_INTERVAL_CHAPTER", Integer.valueOf(strFlagChapterTimer));

        editor.commit();
    }

    /**
     * Writes to "adsconfig" in one commit: the Admob app ID and the story and chapter unit IDs for
     * both networks.
     */
    public void savingPreferencesAdsID(String strAdmobAppID,
                                       String strAdmobStoryBanner,
                                       String strFANStoryBanner,
                                       String strAdmobStoryChapterInterctitial,
                                       String strFANStoryChapterInterctitial,
                                       String strAdmobChapterInterctitial,
                                       String strFANChapterInterctitial,
                                       String strAdmobChapterBanner,
                                       String strFANChapterBanner){
        SharedPreferences pre = getSharedPreferences("adsconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        editor.putString("SAVE_ADMOB_APP_ID", strAdmobAppID);
        editor.putString("SAVE_ADMOB_BANNER_STORY_ID", strAdmobStoryBanner);
        editor.putString("SAVE_FAN_BANNER_STORY_ID", strFANStoryBanner);
        editor.putString("SAVE_ADMOB_INTERSTITIAL_STORY_CHAPTER_ID", strAdmobStoryChapterInterctitial);
        editor.putString("SAVE_FAN_INTERSTITIAL_STORY_CHAPTER_ID", strFANStoryChapterInterctitial);
        editor.putString("SAVE_ADMOB_INTERSTITIAL_CHAPTER_ID", strAdmobChapterInterctitial);
        editor.putString("SAVE_FAN_INTERSTITIAL_CHAPTER_ID", strFANChapterInterctitial);
        editor.putString("SAVE_ADMOB_BANNER_CHAPTER_ID", strAdmobChapterBanner);
        editor.putString("SAVE_FAN_BANNER_CHAPTER_ID", strFANChapterBanner);

        editor.commit();
    }

    /**
     * The unit ID is fixed when this runs in onCreate, so it is the resource value, not one from
     * Firebase.
     */
    private void setupAdmobInterstitialExit() {
        interstitialAdExit = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAdExit.setAdUnitId(ADMOB_INTERSTITIAL_MAIN_EXIT_ID);

        interstitialAdExit.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests the next ad before leaving, so one can be ready if the user comes back
                // to this screen.
                loadAdmobInterstitialExit();
                goExitActivity();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v("", "BUGS: ERROR-008: Lỗi ADMOB INTERSTITAL - " + String.valueOf(i));

                // Fallback from Admob to FAN happens only for the codes "12" and "212". It reads
                // the field at failure time, which Firebase may have changed since onCreate.
                if (ADS_FLAG_INTERSTITIAL_MAIN_EXIT.equalsIgnoreCase("12") || ADS_FLAG_INTERSTITIAL_MAIN_EXIT.equalsIgnoreCase("212")) {
                    loadFANInterstitialAdExit();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Reports the showing to mainInterval when the Admob ad opens, the same call that
                // the FAN displayed callback makes.
                mainInterval.savingPreferencesAdsTime();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful Admob load makes the next exit attempt show the Admob ad.
                intInterstitialFlag = 1;
            }
        });
    }

    private void loadAdmobInterstitialExit() {
        if (!interstitialAdExit.isLoading() && !interstitialAdExit.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAdExit.loadAd(adRequest);
        }
    }

    private void showAdmobInterstitialExit() {
        if (interstitialAdExit != null && interstitialAdExit.isLoaded()) {
            interstitialAdExit.show();
        } else {
            goExitActivity();
        }
    }

    private void setupFANInterstitialAdExit(){
        // The FAN ad takes its placement ID at construction, using the resource value present in
        // onCreate.
        fInterstitialAdExit = new InterstitialAd(getApplicationContext(), FAN_INTERSTITIAL_MAIN_EXIT_ID);
        fInterstitialAdExit.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                mainInterval.savingPreferencesAdsTime();
                Log.v("", "BUGS: onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFANInterstitialAdExit();
                // As with Admob, a replacement FAN ad is requested before ExitActivity starts.
                goExitActivity();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.v("", "BUGS: ERROR-009: Lỗi FAN INTERSTITAL - " + adError);

                // Fallback from FAN to Admob happens only for "21" and "121". Trace for "21": FAN
                // loads first. If it errors, Admob loads, and on success intInterstitialFlag
                // becomes 1. If Admob then fails too, its callback only reacts to "12" or "212",
                // so the chain stops there.
                if (ADS_FLAG_INTERSTITIAL_MAIN_EXIT.equalsIgnoreCase("21") || ADS_FLAG_INTERSTITIAL_MAIN_EXIT.equalsIgnoreCase("121")) {
                    loadAdmobInterstitialExit();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.v("", "BUGS: onAdLoaded");
                // A successful FAN load makes the next exit attempt show the FAN ad.
                intInterstitialFlag = 2;
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.v("", "BUGS: onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.v("", "BUGS: onLoggingImpression");
            }
        });
    }

    private void loadFANInterstitialAdExit() {
        // Only skips the request when an ad is already loaded. Unlike the Admob loader, it does
        // not check for a request in progress.
        if (!fInterstitialAdExit.isAdLoaded()) {
            fInterstitialAdExit.loadAd();
        }
    }

    private void showFANInterstitialExit() {
        // The null check comes first. With no loaded ad, the user exits without seeing one.
        if (fInterstitialAdExit != null && fInterstitialAdExit.isAdLoaded()) {
            fInterstitialAdExit.show();
        } else {
            goExitActivity();
        }
    }

    private void loadInterstitialAdExit(String isType) {

        Log.v("", "BUGS: INFO-002: adFlag: " + String.valueOf(isType));

        // 0 = load nothing, 1 = load Admob, 2 = load FAN
        int intAdType = 1;

        // "00" and any unlisted code load nothing. "12", "121" and "10" keep intAdType at 1 and
        // load Admob. "21", "212" and "20" set it to 2 and load FAN. For example, "12" loads Admob
        // first, and the Admob failure callback then moves on to FAN.
        switch (isType) {
            case "00":
                intAdType = 0;
                break;
            case "12":
            case "121":
                Log.v("", "BUGS: INFO-003: 12 - loadADMOBInterstitial");
                break;
            case "21":
            case "212":
                Log.v("", "BUGS: INFO-003: 21 - loadFANInterstitialAd");
                intAdType = 2;
                break;
            case "10":
                Log.v("", "BUGS: INFO-003: 10 - loadADMOBInterstitial");
                break;
            case "20":
                Log.v("", "BUGS: INFO-003: 20 - loadFANInterstitialAd");
                intAdType = 2;
                break;
            default:
                Log.v("", "BUGS: INFO-003: default - loadADMOBInterstitial");
                intAdType = 0;
                break;
        }

        // Only the first network is requested here. Any second attempt comes from the failure
        // callbacks in the two listeners.
        switch (intAdType) {
            case 1:
                loadAdmobInterstitialExit();
                break;
            case 2:
                loadFANInterstitialAdExit();
                break;
            default:
                break;
        }
    }

    /**
     * Values other than 1 and 2 do nothing, not even start ExitActivity. intInterstitialFlag is
     * only ever set to 1 or 2, so that case does not arise from the callers.
     */
    private void showInterstitialAdExit(int isType) {
        switch (isType){
            case 1:
                showAdmobInterstitialExit();
                break;
            case 2:
                showFANInterstitialExit();
                break;
        }
    }
}
