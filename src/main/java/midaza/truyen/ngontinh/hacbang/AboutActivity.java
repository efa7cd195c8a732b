/*
 * Shows the about screen's guide, content and contact texts. Each comes from the "appconfig"
 * preferences when a value is saved there, and from the string resources otherwise. The texts are
 * read only in onCreate, so newly saved values appear the next time the screen is created.
 */
package midaza.truyen.ngontinh.hacbang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // MainActivity saves these from the remote settings; the resource texts stand until then.
        SharedPreferences pre = getSharedPreferences("appconfig", MODE_PRIVATE);
        ((TextView) findViewById(R.id.txtAboutGuide)).setText(pre.getString("SAVE_ABOUT_GUIDE", getString(R.string.v_aboutGuide)));
        ((TextView) findViewById(R.id.txtAboutContent)).setText(pre.getString("SAVE_ABOUT_CONTENT", getString(R.string.v_aboutContent)));
        ((TextView) findViewById(R.id.txtAboutContact)).setText(pre.getString("SAVE_ABOUT_CONTACT", getString(R.string.v_aboutContact)));
    }
}
