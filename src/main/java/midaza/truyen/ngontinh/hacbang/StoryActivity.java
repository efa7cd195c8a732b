/*
 * Lists a story's chapters. onCreate reads the story from MainActivity's bundle, loadChapterList
 * fills two parallel lists of titles and contents from the story's database file, and a tap passes
 * the pair at the tapped position to ChapterActivity. Both lists are filled once, before the
 * adapter is set, so index i in each always belongs to the same chapter.
 */
package midaza.truyen.ngontinh.hacbang;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StoryActivity extends AppCompatActivity {

    Bundle bundle;
    String strStoryTitle;
    /**
     * Shown by the adapter; its positions are also used to index listChapterContent, so the two
     * lists must grow together.
     */
    List<String> listChapterTitle = new ArrayList<String>();
    List<String> listChapterContent = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        // MainActivity.goStory hands the story over as the single extra "storyPackage".
        bundle = getIntent().getBundleExtra("storyPackage");
        strStoryTitle = bundle.getString("bundle_main_to_story_storytitle");
        setTitle(strStoryTitle);

        // The database name picks the file and the id picks the story within it. If the copy
        // fails, both lists stay empty and the screen shows no rows.
        loadChapterList(bundle.getString("bundle_main_to_story_storydb"), bundle.getInt("bundle_main_to_story_storyid_indb"));

        ListView listView = (ListView) findViewById(R.id.listChapter);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listChapterTitle));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ChapterActivity.class);
                intent.putExtra("storyTitle", strStoryTitle);
                intent.putExtra("chapterTitle", listChapterTitle.get(position));
                intent.putExtra("chapterContent", listChapterContent.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * The story files ship in assets and are copied once to the app's database path, where they
     * are opened read-only.
     */
    public void loadChapterList(String strStoryDB, int intStoryID) {
        File fileDB = getDatabasePath(strStoryDB);
        // The copy runs only on the first open of each file; later opens reuse the copy already on
        // disk.
        if (!fileDB.exists()) {
            fileDB.getParentFile().mkdirs();
            try (InputStream input = getAssets().open(strStoryDB); OutputStream output = new FileOutputStream(fileDB)) {
                byte[] buffer = new byte[8192];
                for (int length; (length = input.read(buffer)) > 0; ) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // A partial copy is removed, so the next open copies the file again instead of
                // opening a broken one.
                fileDB.delete();
                Log.v("", "BUGS: ERROR-011: Lỗi copy database " + strStoryDB + ": " + e);
                return;
            }
        }

        SQLiteDatabase database = SQLiteDatabase.openDatabase(fileDB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by id fixes each chapter's list position; the story id is bound as a query
        // argument.
        Cursor cursor = database.rawQuery("SELECT title, content FROM chapters WHERE story_id = ? ORDER BY id", new String[]{String.valueOf(intStoryID)});
        while (cursor.moveToNext()) {
            listChapterTitle.add(cursor.getString(0));
            listChapterContent.add(cursor.getString(1));
        }
        cursor.close();
        database.close();
    }
}
