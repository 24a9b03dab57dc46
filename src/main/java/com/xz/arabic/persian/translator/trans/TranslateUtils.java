/*
 * Translates text between two fixed languages whose codes come from string resources. A stored
 * preference chooses between an ML Kit translator on the device and an online path that posts JSON
 * to a remote translation endpoint. translateText picks the path and the direction. On the device
 * path, isNeedDownloadModel first reports whether both language models are present, and
 * translateWithDownload then downloads if needed, translates and closes the translator. Results
 * reach the caller through TranslateResponse, and translateText returns before any of them arrive.
 */
package com.xz.arabic.persian.translator.trans;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.bean.AliResponseBean;
import com.xz.arabic.persian.translator.bean.AliTransSourceBean;
import com.xz.arabic.persian.translator.utils.Sender;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.Iterator;
import java.util.Set;

import m.xz.universal.dialog.NetLoadingDialog;
import app.universal.prefs.SharePrefs;

public class TranslateUtils {

    /**
     * originLanText is compared with the from_lan_text resource: an exact match translates from
     * the from code to the to code, and any other value swaps them. A null value throws. The same
     * rule picks the offline codes on one path and the online codes on the other.
     */
    public void translateText(AppCompatActivity appCompatActivity, String originLanText, String content, TranslateResponse translateResponse) {
        //创建离线翻译
        if (SharePrefs.isOfflineTranslate(appCompatActivity)) {
            String from = "";
            String to = "";
            if (originLanText.equals(appCompatActivity.getString(R.string.from_lan_text))) {
                from = appCompatActivity.getString(R.string.trans_text_offline_from_lan_code);
                to = appCompatActivity.getString(R.string.trans_text_offine_to_lan_code);
            } else {
                from = appCompatActivity.getString(R.string.trans_text_offine_to_lan_code);
                to = appCompatActivity.getString(R.string.trans_text_offline_from_lan_code);
            }
            TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
            builder.setSourceLanguage(from);
            builder.setTargetLanguage(to);
            TranslatorOptions options = builder.build();
            // The translator is built before the model check and handed to translateWithDownload,
            // which closes it after reporting.
            Translator translator = Translation.getClient(options);

            // The model check answers asynchronously, so translation can only start inside this
            // callback.
            isNeedDownloadModel(appCompatActivity, new NeedDownloadListener() {
                @Override
                public void result(boolean isNeedDownload) {
                    translateWithDownload(appCompatActivity, translator, content, translateResponse, isNeedDownload);
                }
            });

        } else {
            //通过网络来获取翻译结果
            new Thread() {
                // The request runs on a new thread because Sender.sendPost returns its result
                // directly; results and errors from the request are posted back with
                // runOnUiThread.
                @Override
                public void run() {
                    super.run();
                    String from = "";
                    String to = "";
                    if (originLanText.equals(appCompatActivity.getString(R.string.from_lan_text))) {
                        from = appCompatActivity.getString(R.string.trans_text_online_from_lan_code);
                        to = appCompatActivity.getString(R.string.trans_text_online_to_lan_code);
                    } else {
                        from = appCompatActivity.getString(R.string.trans_text_online_to_lan_code);
                        to = appCompatActivity.getString(R.string.trans_text_online_from_lan_code);
                    }
                    try {
                        Gson gson = new Gson();
                        AliTransSourceBean sourceBean = new AliTransSourceBean(from, to, content);
                        String sourceJson = gson.toJson(sourceBean);


                        // Any exception from the post, from parsing or from reading the reply
                        // falls into the catch and reports onError with "error".
                        String result = Sender.sendPost("http://mt.cn-hangzhou.aliyuncs.com/api/translate/web/ecommerce", sourceJson,
                                "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
                        AliResponseBean bean = gson.fromJson(result, AliResponseBean.class);
                        String transResult = "";
                        // Success needs Code equal to the string "200" and a non-null Data;
                        // otherwise transResult stays empty. A null bean, as Gson gives for an
                        // empty reply, throws on reading Code and ends in the catch.
                        if ("200".equals(bean.Code) && bean.Data != null) {
                            transResult = bean.Data.Translated;
                        }
                        // Copied to an effectively final local so the lambda can capture it.
                        String finalTransResult = transResult;
                        appCompatActivity.runOnUiThread(() -> {
                            // A null or empty translation is reported as an error rather than
                            // passed on.
                            if (!TextUtils.isEmpty(finalTransResult)) {
                                translateResponse.onSuccess(finalTransResult);
                            } else {
                                translateResponse.onError("error");
                            }
                        });
                    } catch (Exception ex) {
                        appCompatActivity.runOnUiThread(() -> {
                            translateResponse.onError("error");
                        });
                    }
                }
            }.start();
        }
    }


    /**
     * Answers false only when the downloaded models include both the offline from code and the
     * offline to code, compared case-insensitively, whatever the translation direction. A null or
     * empty set, a missing code or a failed query all answer true, so any doubt leads to a
     * download attempt.
     */
    private void isNeedDownloadModel(Context context, NeedDownloadListener needDownloadListener) {
        RemoteModelManager remoteModelManager = RemoteModelManager.getInstance();
        remoteModelManager.getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(new OnSuccessListener<Set<TranslateRemoteModel>>() {
            @Override
            public void onSuccess(Set<TranslateRemoteModel> translateRemoteModels) {
                if (translateRemoteModels == null || translateRemoteModels.size() == 0) {
                    needDownloadListener.result(true);
                    return;
                }
                boolean findFrom = false;
                boolean findTo = false;
                Iterator<TranslateRemoteModel> iterator = translateRemoteModels.iterator();
                while (iterator.hasNext()) {
                    TranslateRemoteModel remoteModel = iterator.next();

                    if (context.getString(R.string.trans_text_offline_from_lan_code).equalsIgnoreCase(remoteModel.getLanguage())) {
                        findFrom = true;
                    }
                    if (context.getString(R.string.trans_text_offine_to_lan_code).equalsIgnoreCase(remoteModel.getLanguage())) {
                        findTo = true;
                    }
                }
                // Example: if only the from code's model is present, findFrom is true and findTo
                // false, so the answer is true.
                if (findFrom && findTo) {
                    needDownloadListener.result(false);
                } else {
                    needDownloadListener.result(true);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                needDownloadListener.result(true);
            }
        });
    }

    /**
     * With isNeedDownload true, a non-cancellable loading dialog covers an ML Kit download with
     * default conditions before translating; otherwise translation starts at once. Each outcome
     * reports first and then closes the translator, so it must not be reused afterwards. Errors
     * here carry an empty message, unlike the online "error".
     */
    private void translateWithDownload(@NonNull AppCompatActivity appCompatActivity, @NonNull Translator translator, String content, TranslateResponse transResult, boolean isNeedDownload) {
        if (isNeedDownload) {
            NetLoadingDialog downloadDialog = new NetLoadingDialog();
            downloadDialog.setCanCancel(false);
            downloadDialog.setMessage(appCompatActivity.getResources().getString(R.string.download_resource_hint));
            downloadDialog.show(appCompatActivity.getSupportFragmentManager());
            translator.downloadModelIfNeeded(new DownloadConditions.Builder().build()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void v) {
                    if (downloadDialog != null) {
                        // The dialog closes before translating, so it only covers the download.
                        downloadDialog.dismissAllowingStateLoss();
                    }
                    //开始翻译
                    translator.translate(content).addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String text) {
                            appCompatActivity.runOnUiThread(() -> {
                                transResult.onSuccess(text);
                                translator.close();
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            appCompatActivity.runOnUiThread(() -> {
                                transResult.onError("");
                                translator.close();
                            });
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed download dismisses the dialog and reports an error without trying
                    // to translate.
                    appCompatActivity.runOnUiThread(() -> {
                        if (downloadDialog != null) {
                            downloadDialog.dismissAllowingStateLoss();
                        }
                        transResult.onError("");
                        translator.close();
                    });

                }
            });
        } else {
            //开始翻译
            translator.translate(content).addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String text) {
                    // This success is delivered straight from the task listener, without the
                    // runOnUiThread used in the other branches.
                    transResult.onSuccess(text);
                    translator.close();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    appCompatActivity.runOnUiThread(() -> {
                        transResult.onError("");
                        translator.close();
                    });
                }
            });
        }
    }

    /**
     * true tells translateWithDownload to fetch the model before translating.
     */
    public interface NeedDownloadListener {
        void result(boolean isNeedDownload);
    }

    /**
     * onSuccess receives the translated text; onError receives a short message, not the cause.
     */
    public interface TranslateResponse {
        void onSuccess(String transResult);

        void onError(String transResult);
    }
}
