/*
 * Keeps the app's flags, counters and dates in the private SharedPreferences file "share_date".
 * getValue and putValue pick the typed getter or setter from the runtime class of the default or
 * new value. Two daily limits keep their state as dash-joined strings that begin with a date.
 * canShowChapingInfo and canShowSplash reset the record on a new day and decide whether showing is
 * allowed. updateChapingInfo and updateSplashInfo only raise the counters of an existing record
 * and keep its date, so the matching check should run first each day. checkFirstOpenToday compares
 * the stored install_date with today and moves it forward each new day.
 */
package app.universal.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SharePrefs {

    public static int getClickAudioCount(Context c) {
        return (int) getValue(c, "click_audio_count", 0);
    }

    private static String getInstallDate(Context c) {
        return (String) getValue(c, "install_date", "");
    }

    public static boolean isNeverShowDialog(Context c) {
        return (boolean) getValue(c, "never_show_dialog", false);
    }

    /**
     * The getter is chosen from the default's class, not from the stored value. Reading a key that
     * was written with another type makes SharedPreferences throw ClassCastException. A default of
     * any other type, such as Double, returns null, and a null default throws at getClass.
     */
    public static Object getValue(Context c, String key, Object defValue) {
        String type = defValue.getClass().getSimpleName();
        SharedPreferences preferences =
                c.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return preferences.getString(key, (String) defValue);
        } else if ("Integer".equals(type)) {
            return preferences.getInt(key, (Integer) defValue);
        } else if ("Boolean".equals(type)) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if ("Float".equals(type)) {
            return preferences.getFloat(key, (Float) defValue);
        } else if ("Long".equals(type)) {
            return preferences.getLong(key, (Long) defValue);
        }
        return null;
    }

    // stored as "date-shownCount-successCount"
    public static boolean canShowChapingInfo(Context c) {

        // With a record for today, a recorded success blocks showing; otherwise showing is allowed
        // while the shown count is at most 2. For example, "<today>-2-0" gives true, "<today>-3-0"
        // gives false and "<today>-1-1" gives false. An empty record or one from another day is
        // rewritten as "<today>-0-0", and true is returned.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",
                    Locale.getDefault());
            String curDate = format.format(System.currentTimeMillis());
            String showChaPingInfo = (String) getValue(c, "show_chaping_info", "");

            if (!TextUtils.isEmpty(showChaPingInfo)) {
                String[] tempInfo = showChaPingInfo.split("-");
                if (tempInfo[0].equals(curDate)) {
                    if (Integer.parseInt(tempInfo[2]) > 0) {
                        return false;
                    }
                    return Integer.parseInt(tempInfo[1]) <= 2;
                } else {
                    putValue(c, "show_chaping_info", curDate + "-" + 0 + "-" + 0);
                }
            } else {
                putValue(c, "show_chaping_info", curDate + "-" + 0 + "-" + 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed record, such as one with a missing part or a non-numeric count, blocks
            // showing instead of throwing.
            return false;
        }
        return true;
    }

    // stored as "date-count"
    public static boolean canShowSplash(Context c) {

        // Showing is allowed only while today's count is 0: "<today>-0" gives true and "<today>-1"
        // gives false. An empty or outdated record is rewritten as "<today>-0", and true is
        // returned.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",
                    Locale.getDefault());
            String curDate = format.format(System.currentTimeMillis());
            String showSplashInfo = (String) getValue(c, "show_splash_info", "");

            if (!TextUtils.isEmpty(showSplashInfo)) {
                String[] tempInfo = showSplashInfo.split("-");
                if (tempInfo[0].equals(curDate)) {
                    return Integer.parseInt(tempInfo[1]) <= 0;
                } else {
                    putValue(c, "show_splash_info", curDate + "-" + 0);
                }
            } else {
                putValue(c, "show_splash_info", curDate + "-" + 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int getSpeechCount(Context c) {
        return (int) getValue(c, "speech_count", 0);
    }

    public static int getTranslateCount(Context c) {
        return (int) getValue(c, "translate_count", 0);
    }

    public static boolean isVip(Context c) {
        // The try means a vip_level value stored with another type yields false instead of
        // propagating ClassCastException.
        try {
            return (boolean) getValue(c, "vip_level", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFirstEnterApp(Context c) {
        return (boolean) getValue(c, "first_enter_app", true);
    }

    public static boolean isOfflineTranslate(Context c) {
        return (boolean) getValue(c, "offline_translate", true);
    }

    public static boolean isShowRate(Context c) {
        try {
            return (boolean) getValue(c, "show_rate", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * result[0] means a new day (or the first open ever), and result[1] means an earlier open date
     * was stored. No stored date gives {true, false}, the same day gives {false, true}, and a
     * different day gives {true, true}. In the first and last cases install_date is moved to
     * today, so it holds the last open date.
     */
    public static boolean[] checkFirstOpenToday(Context c) {
        boolean[] result = new boolean[2];
        String preDate = getInstallDate(c);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",
                Locale.getDefault());
        String curDate = format.format(System.currentTimeMillis());
        if (TextUtils.isEmpty(preDate)) {
            setInstallDate(c, curDate);
            result[0] = true;
        } else {
            if (preDate.equals(curDate)) {
                result[1] = true;
            } else {
                //结果都为true
                result[0] = true;
                result[1] = true;
                setInstallDate(c, curDate);
            }
        }
        return result;
    }

    /**
     * dayChanged raises the shown count (part 1) and success raises the success count (part 2).
     * The stored date is kept even after midnight, and the next canShowChapingInfo call then
     * resets the record. If no record exists, nothing is written.
     */
    public static void updateChapingInfo(Context c, boolean dayChanged, boolean success) {
        String showChaPingInfo = (String) getValue(c, "show_chaping_info", "");
        if (!TextUtils.isEmpty(showChaPingInfo)) {
            String[] tempInfo = showChaPingInfo.split("-");
            if (dayChanged) {
                tempInfo[1] = String.valueOf((Integer.parseInt(tempInfo[1]) + 1));
            }
            if (success) {
                tempInfo[2] = String.valueOf((Integer.parseInt(tempInfo[2]) + 1));
            }
            putValue(c, "show_chaping_info", tempInfo[0] + "-" + tempInfo[1] + "-" + tempInfo[2]);
        }
    }

    /**
     * Only successes are counted. After one, canShowSplash returns false for the rest of that
     * record's day.
     */
    public static void updateSplashInfo(Context c, boolean success) {
        String showSplashInfo = (String) getValue(c, "show_splash_info", "");
        if (!TextUtils.isEmpty(showSplashInfo)) {
            String[] tempInfo = showSplashInfo.split("-");
            if (success) {
                tempInfo[1] = String.valueOf((Integer.parseInt(tempInfo[1]) + 1));
            }
            putValue(c, "show_splash_info", tempInfo[0] + "-" + tempInfo[1]);
        }
    }

    public static void setClickAudioCount(Context c, int count) {
        putValue(c, "click_audio_count", count);
    }

    public static void setFirstEnterApp(Context c, boolean firstEnter) {
        putValue(c, "first_enter_app", firstEnter);
    }

    private static void setInstallDate(Context c, String date) {
        putValue(c, "install_date", date);
    }

    /**
     * The argument is stored as-is, so passing true makes isNeverShowDialog return true.
     */
    public static void setNeverShowDialog(Context c, boolean showDialog) {
        putValue(c, "never_show_dialog", showDialog);
    }

    public static void setOfflineTranslate(Context c, boolean offlineTranslate) {
        putValue(c, "offline_translate", offlineTranslate);
    }

    /**
     * The setter is chosen from the value's runtime class. A value of any other type is not
     * written, although apply still runs, and a null value throws at getClass. apply saves in the
     * background, but getValue sees the new value right away.
     */
    public static void putValue(Context c, String key, Object value) {
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = c.getSharedPreferences("share_date", Context.MODE_PRIVATE).edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    public static void setShowRate(Context c, boolean showRate) {
        putValue(c, "show_rate", showRate);
    }

    public static void setSpeechCount(Context c, int count) {
        putValue(c, "speech_count", count);
    }

    public static void setTranslateCount(Context c, int count) {
        putValue(c, "translate_count", count);
    }

    public static void setVip(Context c, boolean isVip) {
        putValue(c, "vip_level", isVip);
    }
}
