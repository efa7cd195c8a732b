/*
 * Gates ads by time: a caller asks compareAdsTime before showing an ad and calls
 * savingPreferencesAdsTime when one opens. Both use the same named preferences and key, so any
 * instances built with the same names share one saved time.
 */
package midaza.truyen.ngontinh.hacbang;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The least time between two ads: the time an ad opens is saved under strKey in the preferences
 * strPreferences, and the next ad may show once intInterval seconds have passed.
 */
public class MyInterval {
    private Context context;
    private int intInterval;
    private String strPreferences, strKey;

    public MyInterval(Context context, int intInterval, String strPreferences, String strKey) {
        this.context = context;
        this.intInterval = intInterval;
        this.strPreferences = strPreferences;
        this.strKey = strKey;
    }

    public void savingPreferencesAdsTime() {
        SharedPreferences pre = context.getSharedPreferences(strPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        // Stored in milliseconds, which is why the check below multiplies the interval in seconds
        // by 1000.
        editor.putLong(strKey, System.currentTimeMillis());

        editor.commit();
    }

    /**
     * True when no ad time is saved yet, or when at least the interval has passed since it.
     */
    public boolean compareAdsTime() {
        SharedPreferences pre = context.getSharedPreferences(strPreferences, Context.MODE_PRIVATE);
        if (!pre.contains(strKey)) {
            return true;
        }
        // With intInterval 60, a time saved 61000 ms ago gives 61000 >= 60000, which is true, and
        // one saved just now gives about 0, which is false. The long multiplier keeps large
        // intervals from overflowing int.
        return System.currentTimeMillis() - pre.getLong(strKey, 0) >= intInterval * 1000L;
    }
}
