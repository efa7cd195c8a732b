/*
 * Runs the app once so its main screen can be read, rather than checking anything. It finds the
 * launcher activity through the manifest instead of naming MainActivity, and refuses Play services
 * the same way the tests do. After letting the app run, it prints the toolbar title and every row.
 */
package midaza.truyen.ngontinh.hacbang;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test: the README's start command. It starts the manifest's launcher activity under
 * Robolectric, lets it run, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so a changed launcher class still
        // starts; the row printing below still casts to MainActivity.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Fifty steps of 100 ms of looper time, each after 20 ms of real sleep, give remote data
        // and icons a fixed time to arrive, unlike idleUntil's condition.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbarMain)).getTitle());
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            System.out.println("Row: " + ((TextView) MainActivityTest.row((MainActivity) activity, i).itemView.findViewById(R.id.txtItemNodeStory)).getText());
        }
    }
}
