/*
 * Lets the reader choose the chapter text size with a seek bar. The label previews each size as it
 * changes, and every change is written at once to TEXT_SIZE in "appconfig", which ChapterActivity
 * reads when the next chapter opens.
 */
package midaza.truyen.ngontinh.hacbang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final SharedPreferences pre = getSharedPreferences("appconfig", MODE_PRIVATE);
        final int intTextSizeMin = getResources().getInteger(R.integer.text_size_min);
        final TextView txtTextSize = (TextView) findViewById(R.id.txtTextSize);
        SeekBar seekTextSize = (SeekBar) findViewById(R.id.seekTextSize);

        // The bar's progress counts from the smallest text size; the label shows the chosen size,
        // and ChapterActivity reads it from TEXT_SIZE.
        int intTextSize = pre.getInt("TEXT_SIZE", getResources().getInteger(R.integer.text_size_default));
        txtTextSize.setTextSize(intTextSize);
        // Progress is the offset from the minimum size: with a minimum of 12 and a saved 18, the
        // bar starts at 6.
        seekTextSize.setProgress(intTextSize - intTextSizeMin);
        seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This reverses the offset, so progress 12 gives size 24. The callback also runs
                // when setProgress is called from code, not only for drags, and each step commits
                // synchronously.
                txtTextSize.setTextSize(intTextSizeMin + progress);

                SharedPreferences.Editor editor = pre.edit();
                editor.putInt("TEXT_SIZE", intTextSizeMin + progress);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
