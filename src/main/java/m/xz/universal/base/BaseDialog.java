/*
 * Gives subclasses one setup path for a dialog. onAttach records the host activity first, and
 * onCreateView drops the title bar and captures the window before inflating, so every hook can use
 * both fields.
 */
package m.xz.universal.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that inflates setLayoutId(), then runs initView, initData and setListener in that order.
 * mActivity is the host and mWindow the dialog's window once the view exists.
 */
public abstract class BaseDialog extends DialogFragment {

    protected Activity mActivity;
    protected Window mWindow;

    protected abstract int setLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void setListener();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Taken after super.onAttach, when the fragment is attached. Nothing here clears it on
        // detach.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is not showing as a dialog; mWindow then stays null
        // for the hooks.
        if (getDialog() != null) {
            // The window feature has to be requested before the dialog gets its content, which
            // happens only after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            mWindow = getDialog().getWindow();
        }
        // attachToRoot is false because the DialogFragment places the returned view itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        initView(view);
        initData();
        setListener();
        return view;
    }
}
