/*
 * Shows a star-rating prompt as a DialogFragment sized to 80% of screen width. When its view is
 * created it records in shared prefs that the prompt has been shown, then wires two buttons.
 * Cancel only closes the dialog. Confirm sends a rating of 4 or more to the store page for this
 * package, shows a feedback toast for a lower rating, and closes the dialog either way. Callers
 * display it through show(FragmentManager), which returns at once for an instance that is already
 * added.
 */
package com.xz.arabic.persian.translator.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xz.arabic.persian.translator.R;

import app.universal.prefs.SharePrefs;
import m.xz.universal.prefs.ToastUtils;

public class RateDialog extends DialogFragment
{
    private AppCompatRatingBar ratingBar;
    private TextView           tvNo;
    private TextView           tvYes;

    private void initDialog(View view)
    {
        // The flag is set as soon as the view is built, so it is true even when the user cancels
        // without rating.
        SharePrefs.setShowRate(getContext(), true);
        ratingBar = view.findViewById(R.id.rate_star);
        tvNo = view.findViewById(R.id.tv_rate_cancel);
        tvYes = view.findViewById(R.id.tv_rate_confirm);

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The threshold is inclusive: a rating of 4.0 or 5.0 opens the store, while 3.5
                // falls through to the feedback toast.
                if (ratingBar.getRating() >= 4)
                {// 发送5星好评
                    try
                    {
                        Uri uri = Uri.parse("market://details?id=com.xz.arabic.persian.translator");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Pinning the intent to one package means the market URI opens only in
                        // that store app; if the app is absent, startActivity throws, the catch
                        // below logs it, and the dialog still closes.
                        intent.setPackage("com.android.vending");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);

                        startActivity(intent);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {// 反馈

                    ToastUtils.showToast(getContext(), getString(R.string.rate_feedback));
                }

                // This runs after either branch and after a caught exception, so every confirm tap
                // closes the dialog. dismissAllowingStateLoss also works after the host has saved
                // its state, where plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A transparent window background leaves only the layout's own background drawn.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog are ignored, so it closes through its buttons or the back
        // key.
        getDialog().setCanceledOnTouchOutside(false);

        initDialog(view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Example: on a display 1080 pixels wide the dialog is (int)(1080 * 0.8) = 864 pixels
        // wide, and its height follows the content.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT); // 根据需要调整宽度和高度
    }

    public void show(FragmentManager fragmentManager)
    {
        // 避免重复添加Fragmen
        if (this.isAdded())
        {
            return;
        }
        try
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.add(this, "ExchangeIntegralDialog");
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state, and an exception from the transaction is only logged.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
