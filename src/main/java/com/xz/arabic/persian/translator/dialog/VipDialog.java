/*
 * Offers a subscription purchase in a DialogFragment whose plan is picked by vipType: 0 maps to
 * the monthly product id and any other value to the quarterly one. Callers set vipType, the show
 * type and checkbox visibility through setVipValue before calling show(FragmentManager). Building
 * the view sets a fixed price text and wires the buttons. It then starts an asynchronous billing
 * query that overwrites that text with the store's formatted price when a result arrives. Confirm
 * hands the product id and show type to BillingUtils and closes the dialog in its success
 * callback, and the never-show checkbox writes its state straight to shared prefs.
 */
package com.xz.arabic.persian.translator.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.utils.BillingUtils;

import java.util.ArrayList;
import java.util.List;

import app.universal.prefs.SharePrefs;

public class VipDialog extends DialogFragment
{
    private Button   btnConfirm;
    private TextView tvPriceDesc;
    private ImageView ivClose;
    private CheckBox cbxNever;

    /**
     * 0 selects the monthly plan and any other value the quarterly one, both in startPurchase and
     * in queryVipPrice.
     */
    private int    vipType = 0;
    /**
     * Passed unchanged to BillingUtils.billing; it stays empty unless setVipValue sets it.
     */
    private String mShowType = "";
    /**
     * Decides only whether the never-show checkbox is visible.
     */
    private boolean showCbx=false;

    private void startPurchase(View view)
    {
        // The same id mapping appears in queryVipPrice, and the two must stay in step so the price
        // shown matches the product bought.
        String TempId = "";
        if (vipType == 0)
        {// 月会员
            TempId = "vip_month";
        }
        else
        {
            TempId = "vip_quarterly";
        }

        String finalTempId = TempId;
        BillingUtils utils = new BillingUtils();
        utils.billing(getActivity(), finalTempId, mShowType, new BillingUtils.BillingListener() {
            @Override
            public void success()
            {
                // Goes through dismissSafely, which logs and swallows any exception that dismiss
                // throws when the purchase result arrives.
                dismissSafely();
            }
        });
    }

    private void onCloseClick(View view)
    {
        dismiss();
    }

    private void onNeverShowChanged(CompoundButton compoundButton, boolean isCheck)
    {
        // Writes on every toggle, so unchecking after checking stores false again.
        SharePrefs.setNeverShowDialog(getContext(), isCheck);
    }

    private void dismissSafely()
    {
        try
        {
            dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initDialog(View view)
    {
        btnConfirm = view.findViewById(R.id.btn_vip_confirm);
        tvPriceDesc = view.findViewById(R.id.tv_price_desc);
        ivClose = view.findViewById(R.id.iv_vip_close);
        cbxNever = view.findViewById(R.id.cbx_never_show);

        if(showCbx)
        {
            cbxNever.setVisibility(View.VISIBLE);
        }
        else
        {
            cbxNever.setVisibility(View.GONE);
        }

        if (vipType == 0)
        {
            // This is fallback text shown until the billing query returns, and it stays if the
            // query never delivers a price.
            String itemprice = String.format(getString(R.string.vip_dialog_content_4), "US$5.9");
            tvPriceDesc.setText(itemprice);
        }
        else
        {
            String itemprice = String.format(getString(R.string.vip_dialog_content_5), "US$12");
            tvPriceDesc.setText(itemprice);
        }

        btnConfirm.setOnClickListener(v -> {
            startPurchase(v);
        });

        ivClose.setOnClickListener(v -> {
            onCloseClick(v);
        });

        cbxNever.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onNeverShowChanged(compoundButton, isChecked);
        });

        // The query is asynchronous, so the fallback price set above may be visible before the
        // store price replaces it.
        queryVipPrice();
    }

    private void queryVipPrice()
    {
        // Without a context no billing client can be built, so the fallback price stays.
        if (getContext() == null)
        {
            return;
        }

        String TempId = "";
        if (vipType == 0)
        {// 月会员
            TempId = "vip_month";
        }
        else
        {
            TempId = "vip_quarterly";
        }

        String finalTempId = TempId;

        BillingClient.Builder builder = BillingClient.newBuilder(getContext());
        // The purchases listener does nothing: this client only reads prices, and buying goes
        // through BillingUtils.
        builder.setListener((billingResult, list) -> {
        });
        // The billing client builder requires enablePendingPurchases before build(), and building
        // without it throws.
        builder.enablePendingPurchases();

        BillingClient billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // Only an OK result goes on to the price query. Any other result, or a
                // disconnect, keeps the fixed price.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    List<String> tempIds = new ArrayList<>();
                    tempIds.add(finalTempId);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(tempIds);
                    // SUBS asks for subscription products, not one-time items.
                    params.setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list)
                        {
                            // A null or empty list, as after an unknown id or a failed query,
                            // leaves the current text. Only the first entry is read, because the
                            // request named one id.
                            if (list != null && list.size() > 0)
                            {
                                String itemprice = "";
                                if (vipType == 0)
                                {
                                    // getPrice gives the store's formatted price with its
                                    // currency, which takes the place of the fixed amount in the
                                    // same format string.
                                    itemprice = String.format(getString(R.string.vip_dialog_content_4), list.get(0).getPrice());
                                }
                                else
                                {
                                    itemprice = String.format(getString(R.string.vip_dialog_content_5), list.get(0).getPrice());
                                }

                                tvPriceDesc.setText(itemprice);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A transparent window background leaves only the layout's own background drawn.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_vip, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog are ignored, so it closes through the close icon, a
        // successful purchase or the back key.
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

    /**
     * Must be called before show: initDialog reads all three values when the view is created, so
     * later calls do not change a dialog that is already open.
     */
    public void setVipValue(int vipType, String showType,boolean showCbx)
    {
        this.vipType = vipType;
        this.mShowType = showType;
        this.showCbx=showCbx;
    }
}
