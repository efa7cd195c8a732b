/*
 * Follows a reader from a main-screen row through StoryActivity to ChapterActivity, checking
 * titles, chapter text, the last-read record and the text size set in SettingActivity. Each step
 * takes the intent the previous activity started and builds the next activity from it, because
 * Robolectric records starts instead of performing them.
 */
package midaza.truyen.ngontinh.hacbang;

import static midaza.truyen.ngontinh.hacbang.MainActivityTest.nextStarted;
import static midaza.truyen.ngontinh.hacbang.MainActivityTest.row;
import static midaza.truyen.ngontinh.hacbang.MainActivityTest.selectDrawerItem;
import static midaza.truyen.ngontinh.hacbang.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    /** Opens the story of a main-screen row, then one of its chapters. */
    static ChapterActivity readChapter(MainActivity main, int row, String storyTitle, int chapter) {
        row(main, row).itemView.performClick();
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, nextStarted()).setup().get();
        assertEquals(storyTitle, story.getTitle());
        ListView chapters = story.findViewById(R.id.listChapter);
        // Each story opened here has exactly two chapters in the shipped files.
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("Chương 1", chapters.getAdapter().getItem(0));
        assertEquals("Chương 2", chapters.getAdapter().getItem(1));

        // performItemClick needs a row view, so one is built from the adapter. The position then
        // picks both the title and the content.
        chapters.performItemClick(chapters.getAdapter().getView(chapter, null, chapters), chapter, chapter);
        return Robolectric.buildActivity(ChapterActivity.class, nextStarted()).setup().get();
    }

    static float chapterTextSize(ChapterActivity chapter) {
        // getTextSize returns pixels, so expected sizes are converted with sp.
        return ((TextView) chapter.findViewById(R.id.txtChapterContent)).getTextSize();
    }

    static float sp(int size) {
        // Converts sp to pixels with the test display's metrics, the same way a bare size given to
        // setTextSize is applied.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void rowsOpenTheirOwnStoriesAndTheChapterReadIsRemembered() throws Exception {
        MainActivity main = startApp(null);

        ChapterActivity chapter = readChapter(main, 0, "1. Ác Ma Chi Sủng", 0);
        assertEquals("Chương 1", chapter.getTitle());
        // The chapter content starts with the story name, then the chapter title, each followed by
        // a newline.
        assertTrue(((TextView) chapter.findViewById(R.id.txtChapterContent)).getText().toString().startsWith("Ác Ma Chi Sủng\nChương 1\n"));

        chapter = readChapter(main, 12, "13. Đen Trắng", 1);
        assertEquals("Chương 2", chapter.getTitle());
        assertTrue(((TextView) chapter.findViewById(R.id.txtChapterContent)).getText().toString().startsWith("Đen Trắng\nChương 2\n"));

        // Each chapter opened overwrites the saved titles, so the reading item names the later of
        // the two.
        selectDrawerItem(main, R.id.nav_reading);
        assertEquals("Đang đọc: 13. Đen Trắng - Chương 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedTextSizeIsUsedByTheNextChapter() throws Exception {
        MainActivity main = startApp(null);
        assertEquals(sp(18), chapterTextSize(readChapter(main, 1, "2. Ánh Hoàng Hôn Mỏng Manh", 0)), 0.01f);

        shadowOf(main).clickMenuItem(R.id.caidat);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
        SeekBar seekTextSize = setting.findViewById(R.id.seekTextSize);
        // The default 18 minus the minimum 12 gives progress 6; setting progress 12 stores size
        // 24.
        assertEquals(18 - 12, seekTextSize.getProgress());
        seekTextSize.setProgress(24 - 12);

        // TEXT_SIZE is read in onCreate, so the next chapter opened uses the new size without
        // MainActivity being restarted.
        assertEquals(sp(24), chapterTextSize(readChapter(main, 1, "2. Ánh Hoàng Hôn Mỏng Manh", 0)), 0.01f);
    }
}
