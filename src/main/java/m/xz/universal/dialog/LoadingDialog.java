/*
 * Builds its layout in code rather than from XML: a centred vertical column holding a ProgressBar
 * and, when message is set, a TextView under it.
 */
package m.xz.universal.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A spinner in a dialog, with an optional message under it.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Read only when the view is built, so it must be set before show for the text to appear.
     */
    protected String message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This is 24 dp converted to pixels: at density 2.0 it gives 48 px on each side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        // A null or empty message adds no TextView, leaving only the spinner.
        if (!TextUtils.isEmpty(message)) {
            TextView tvMessage = new TextView(getContext());
            tvMessage.setText(message);
            layout.addView(tvMessage);
        }
        return layout;
    }

    public void show(FragmentManager manager) {
        // The runtime class's simple name is the tag, so a NetLoadingDialog is tagged
        // "NetLoadingDialog".
        show(manager, getClass().getSimpleName());
    }
}
