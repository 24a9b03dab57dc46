/*
 * Reads and writes the system clipboard as plain text.
 */
package m.xz.universal.prefs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces whatever the clipboard held; "text" is only the clip's label.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The first item of the clipboard as text, or an empty string when it holds nothing.
     */
    public static String getClipText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // With no clip, or a clip with no items, the result is an empty string rather than null.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns URI or intent items into text, so non-text clips still give a
        // string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
