/*
 * Converts dp to pixels with rounding: 10 dp at density 1.5 gives 15 px.
 */
package m.xz.universal.prefs;

import android.content.Context;

public class DensityUtils {

    public static int toPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
