/*
 * Connects to Google Play Billing to check and buy subscriptions, keeping the VIP flag in
 * SharePrefs in step with what the store reports. querySub connects and asks for the SKUs
 * vip_month and vip_quarterly. If any detail comes back, it reads current subscriptions,
 * acknowledges new ones and sets VIP true or false. billing connects, looks up one SKU and
 * launches the purchase flow, whose listener acknowledges new purchases and then calls the
 * BillingListener. Both methods build a new client into the shared billingClient field, which the
 * acknowledgement code reads when it runs.
 */
package com.xz.arabic.persian.translator.utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.app.MyApp;

import java.util.ArrayList;
import java.util.List;

import app.universal.prefs.SharePrefs;
import m.xz.universal.prefs.ToastUtils;

public class BillingUtils {

    /**
     * Called after a new purchase is acknowledged or the store answers ITEM_ALREADY_OWNED during
     * billing.
     */
    public interface BillingListener {
        void success();
    }

    /**
     * Replaced at the start of every querySub or billing call; callbacks read the field later, so
     * they act on whichever client was built last.
     */
    private BillingClient billingClient;

    /**
     * Refreshes the stored VIP flag from the user's current subscriptions without starting a
     * purchase. If setup fails, the SKU query returns nothing, or the service disconnects, the
     * flag keeps its stored value.
     */
    public void querySub(Activity activity) {
        //用于在购买流程中收到通知
        //在该方法中应该更新用户界面，基于收到的购买结果，
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            // Purchases completed on this client arrive here. An acknowledgement only logs and
            // does not set VIP, ITEM_ALREADY_OWNED sets VIP true, and a cancel or any other code
            // changes nothing.
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                //收到的购买更新、
                //检查购买的商品 （包括购买是否异步 ）
                //响应购买过程中可能发生的任何错误
                /**
                 * BillingResponseCode.OK 已购买成功
                 * BillingResponseCode.USERCANCELED 取消
                 */

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A null or empty list on OK leaves nothing to acknowledge.
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            // Grant entitlement to the user.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Only PURCHASED items that are not yet acknowledged are
                                // acknowledged by their token; pending ones are skipped.
                                if (!purchase.isAcknowledged()) {
                                    // Acknowledge purchase and grant the user entitlement.
                                    AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                                    ackBuilder.setPurchaseToken(purchase.getPurchaseToken());
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = ackBuilder.build();
                                    // The guard only skips the acknowledgement when no client has
                                    // been built.
                                    if (billingClient != null) {
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            // Only logs; the result code is not checked.
                                            @Override
                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                                //处理确认结果
                                                Log.e("aaaaa", "订阅确认完成");

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //当前用户已经是会员
                    SharePrefs.setVip(MyApp.getContext(), true);
                }
            }
        };
        // The purchase listener is attached through the builder, and the billing library requires
        // enablePendingPurchases before build.
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchasesUpdatedListener);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // The connection completes asynchronously; every query runs in onBillingSetupFinished and
        // only for an OK response.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    // Details for these two SKUs are requested as subscriptions, and current
                    // purchases are read only if at least one detail comes back.
                    skuList.add("vip_month");
                    skuList.add("vip_quarterly");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        //查询当前的订阅记录
                                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                                (result, purchases) -> {
                                                    // sub turns true at the first auto-renewing
                                                    // purchase, so VIP is set true at most once in the
                                                    // loop and set false after it only when none was
                                                    // found.
                                                    boolean sub = false;
                                                    //遍历订阅列表
                                                    // Process the result.
                                                    if (purchases != null && purchases.size() > 0) {
                                                        for (Purchase purchase : purchases) {
                                                            // Grant entitlement to the user.
                                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                                // This acknowledgement sets VIP true in its callback
                                                                // whatever its result code, and does not change sub.
                                                                if (!purchase.isAcknowledged()) {
                                                                    // Acknowledge purchase and grant the user entitlement.
                                                                    AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                                                                    ackBuilder.setPurchaseToken(purchase.getPurchaseToken());
                                                                    AcknowledgePurchaseParams acknowledgePurchaseParams = ackBuilder.build();
                                                                    if (billingClient != null) {
                                                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                                            @Override
                                                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                                                                //处理确认结果
                                                                                SharePrefs.setVip(MyApp.getContext(), true);
                                                                            }
                                                                        });
                                                                    }
                                                                }

                                                            }
                                                            // Auto-renewal is checked for every purchase,
                                                            // whatever its state or acknowledgement.
                                                            if (purchase.isAutoRenewing() && !sub) {
                                                                //当前用户订阅有效
                                                                sub = true;
                                                                SharePrefs.setVip(MyApp.getContext(), true);
                                                            }
                                                        }
                                                    }
                                                    // Example: a single PURCHASED, unacknowledged
                                                    // purchase that is not auto-renewing leaves sub
                                                    // false. VIP is set false here at once and then true
                                                    // when the acknowledgement answers. A null or empty
                                                    // list also sets VIP false.
                                                    if (!sub) {
                                                        //当前用户的订阅无效或者取消了
                                                        SharePrefs.setVip(MyApp.getContext(), false);
                                                    }
                                                });
                                    }
                                }
                            }
                    );
                } else {
                    // Any setup code other than OK is only logged.
                    Log.e("aaaaaa000", "google play 服务连接异常");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; no reconnect is attempted and no query runs.
                Log.e("aaaaaa000", "google play 服务连接失败");
            }
        });
    }

    /**
     * Starts a subscription purchase for skuId on a new client. After the connection is set up, it
     * fetches the SKU details and launches the billing flow for the first detail returned. The
     * result arrives later in the purchase listener, not in this call. Success is reported through
     * myBillingListener, which may be null.
     */
    public void billing(Activity activity, String skuId, String from, BillingListener myBillingListener) {
        //用于在购买流程中收到通知
        //在该方法中应该更新用户界面，基于收到的购买结果，
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            // Unlike querySub's listener, this one stores VIP and calls success when an
            // acknowledgement answers, whatever its result code. An OK result whose purchases are
            // all already acknowledged or still pending calls neither.
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                //收到的购买更新、
                //检查购买的商品 （包括购买是否异步 ）
                //响应购买过程中可能发生的任何错误
                /**
                 * BillingResponseCode.OK 已购买成功
                 * BillingResponseCode.USERCANCELED 取消
                 */

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A null list on OK does nothing; an empty list just skips the loop.
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            // Grant entitlement to the user.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    // Acknowledge purchase and grant the user entitlement.
                                    AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                                    ackBuilder.setPurchaseToken(purchase.getPurchaseToken());
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = ackBuilder.build();
                                    if (billingClient != null) {
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                                //处理确认结果
                                                SharePrefs.setVip(MyApp.getContext(), true);
                                                if (myBillingListener != null) {
                                                    myBillingListener.success();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancelled flow is only logged; the caller is not told.
                    Log.e("aaaaa000", "订阅取消");
                    // Handle an error caused by a user cancelling the purchase flow.
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //当前用户已经是会员
                    Log.e("aaaaa000", "已是会员");
                    // An owned subscription counts as success at once, without any
                    // acknowledgement.
                    SharePrefs.setVip(MyApp.getContext(), true);
                    if (myBillingListener != null) {
                        myBillingListener.success();
                    }
                }
            }
        };
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchasesUpdatedListener);
        builder.enablePendingPurchases();
        // Overwrites the client from any earlier call; the acknowledgement above uses this field.
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    // Only the requested SKU is queried, as a subscription.
                    skuList.add(skuId);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        // The flow launches only when details come back; an empty
                                        // list, for example for an unknown skuId, ends the
                                        // purchase silently.
                                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                        // retrieve a value for "skuDetails" by calling querySkuDetailsAsync()
                                        builder.setSkuDetails(skuDetailsList.get(0));
                                        BillingFlowParams flowParams = builder.build();
                                        // An OK code here only means the purchase screen was
                                        // shown; the outcome is delivered to the purchase
                                        // listener.
                                        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
                                        int code = responseCode.getResponseCode();
                                        if (code == BillingClient.BillingResponseCode.OK) {
                                            Log.e("aaaaa", "google展示");
                                        }
                                    }
                                }
                            }
                    );
                } else {
                    // A setup failure shows the sub_reqeust_error toast through runOnUiThread, and
                    // no purchase starts.
                    activity.runOnUiThread(() -> {
                        ToastUtils.showToast(MyApp.getContext(), activity.getResources()
                                .getString(R.string.sub_reqeust_error));
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection shows the same toast; no reconnect is attempted.
                activity.runOnUiThread(() -> {
                    ToastUtils.showToast(MyApp.getContext(), activity.getResources().getString(R.string.sub_reqeust_error));
                });
            }
        });
    }
}
