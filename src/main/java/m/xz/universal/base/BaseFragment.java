/*
 * Splits fragment setup into two steps. onCreateView only inflates the subclass layout, and the
 * subclass hooks run in onViewCreated, when the view already exists.
 */
package m.xz.universal.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment that inflates initLayoutId(), then runs initView, initData and initClick in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int initLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initClick();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        return inflater.inflate(initLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run on each view creation, so they run again when a fragment's view is
        // rebuilt, for instance after coming back from the back stack.
        initView(view);
        initData();
        initClick();
    }
}
