/*
 * Exists only to quit: onCreate finishes it together with the activities below it in the task, so
 * no layout is ever set.
 */
package midaza.truyen.ngontinh.hacbang;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every exit path of MainActivity ends here: it closes the app by finishing every activity of
 * its task.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
