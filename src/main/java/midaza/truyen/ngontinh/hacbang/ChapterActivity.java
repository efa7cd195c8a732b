/*
 * Shows one chapter's text, handed over in the starting intent by StoryActivity, at the size
 * chosen in SettingActivity. Every time a chapter opens, it records the story and chapter titles
 * in "appconfig" as the last ones read.
 */
package midaza.truyen.ngontinh.hacbang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ChapterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        String strStoryTitle = getIntent().getStringExtra("storyTitle");
        String strChapterTitle = getIntent().getStringExtra("chapterTitle");
        setTitle(strChapterTitle);

        // With no saved TEXT_SIZE the resource default applies, and setTextSize reads a bare
        // number as sp, so a stored 18 gives 18sp.
        SharedPreferences pre = getSharedPreferences("appconfig", MODE_PRIVATE);
        TextView txtChapterContent = (TextView) findViewById(R.id.txtChapterContent);
        txtChapterContent.setText(getIntent().getStringExtra("chapterContent"));
        txtChapterContent.setTextSize(pre.getInt("TEXT_SIZE", getResources().getInteger(R.integer.text_size_default)));

        // MainActivity's nav_reading item reports these two as the last story and chapter read.
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("TITLE_LAST_STORY", strStoryTitle);
        editor.putString("TITLE_LAST_CHAPTER", strChapterTitle);
        editor.commit();
    }
}
