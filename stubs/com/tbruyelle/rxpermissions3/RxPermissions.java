// Replacement for RxPermissions (com.github.tbruyelle:rxpermissions), which no registry here serves.
// request() emits true when all the permissions are granted. The missing ones are asked of the
// system through a headless fragment, and the system's answer is emitted.
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final Fragment fragment;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Unlike the library, whose Observable asks only when subscribed, this one asks the system at
     * once. A PublishSubject carries the answer, so a subscriber added after the reply misses it.
     * Another request before the reply replaces the pending subject, and that subject then never
     * emits.
     */
    public Observable<Boolean> request(String... permissions) {
        Context context = activity != null ? activity : fragment.requireContext();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        FragmentManager manager = activity != null
                ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RequestFragment request = (RequestFragment) manager.findFragmentByTag(TAG);
        if (request == null) {
            request = new RequestFragment();
            manager.beginTransaction().add(request, TAG).commitNow();
        }
        PublishSubject<Boolean> answer = PublishSubject.create();
        request.answer = answer;
        request.requestPermissions(missing.toArray(new String[0]), 42);
        return answer;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> answer;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (answer != null) {
                answer.onNext(granted);
                answer.onComplete();
            }
        }
    }
}
