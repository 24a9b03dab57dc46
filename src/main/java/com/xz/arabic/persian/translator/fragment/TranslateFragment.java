/*
 * Runs the main translation screen. Text arrives from the input activity, the clipboard, the
 * speech dialog, camera OCR or a tapped history row; it is shown in etInput and handed to
 * transText, which translates it from the language named in tvSpeechOrigLan. transText then saves
 * new pairs to the "translate" table and reloads the history list. Swapping languages flips
 * changeLan and runs two slide animations that rewrite the header labels halfway through. Only
 * when the animations end are the speech labels updated and the input retranslated, and the
 * translator, TTS, OCR and history all read those speech labels. Finished translations and
 * finished playback advance counters in SharePrefs that decide when ads load for non-VIP users.
 */
package com.xz.arabic.persian.translator.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.activity.InputActivity;
import com.xz.arabic.persian.translator.activity.LargeTransResultActivity;
import com.xz.arabic.persian.translator.activity.MainActivity;
import com.xz.arabic.persian.translator.activity.TakePhotoActivity;
import com.xz.arabic.persian.translator.adapter.HistoryAdapter;
import com.xz.arabic.persian.translator.dialog.RateDialog;
import com.xz.arabic.persian.translator.dialog.SpeechDialog;
import com.xz.arabic.persian.translator.dialog.VipDialog;
import com.xz.arabic.persian.translator.trans.TranslateUtils;
import com.xz.arabic.persian.translator.utils.AdUtils;

import speech.core.tts.LanguageListener;
import speech.core.tts.SpeechCallback;
import speech.core.tts.SpeechError;
import speech.core.tts.SpeechManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import m.xz.universal.base.BaseFragment;
import app.universal.db.DbTasks;
import app.universal.db.ListCallback;
import app.universal.db.ResultCallback;
import app.universal.db.TranslateBean;
import m.xz.universal.prefs.ClipboardUtils;
import m.xz.universal.prefs.DensityUtils;
import app.universal.prefs.SharePrefs;
import m.xz.universal.prefs.ShareUtils;
import m.xz.universal.prefs.ToastUtils;

//主页翻译fragment
public class TranslateFragment extends BaseFragment {

    private ImageView ivChangeLan, ivClipInput, ivClearContent, ivAudioInput, ivCameraInput,
            ivPlayAudioState, ivShareResult, ivCopyResult, ivLargeResult, ivResultPlayState, ivFailedRefresh;
    /**
     * Declared as a TextView, so nothing is typed here; a tap opens InputActivity, and the text is
     * set only by the input paths in this class.
     */
    private TextView etInput;
    /**
     * tvOrigLan and tvTransdLan are the header labels that swap during the animation.
     * tvSpeechOrigLan and tvSpeechResultLan copy them only when the animation ends, and those
     * copies are what translation, speech and OCR read.
     */
    private TextView tvOrigLan, tvTransdLan, tvSpeechOrigLan, tvSpeechResultLan, tvTransResult;
    /**
     * llTransFailed is shown when a translation fails; tapping it retries with the current input.
     */
    private LinearLayout llInput, llPlayAudio, llResultSpeech,llTransFailed;
    private LinearLayout llTransResultParent;
    private RelativeLayout rlInputContainer;
    private RelativeLayout rlContentTool;
    private ProgressBar progressBarPlay, pbBarPlayResult;
    private RxPermissions rxPermissions;
    /**
     * false means the headers read from_lan_text → to_lan_text; true means they are swapped. Each
     * swap toggles it before the animations read it.
     */
    private boolean changeLan = false;
    /**
     * Sent with the InputActivity launch; onActivityResult accepts a reply only if it pairs this
     * with INPUT_RESULT_CODE and carries a "trans_content" extra.
     */
    private static int INPUT_REQUEST_CODE = 1001;
    public static int INPUT_RESULT_CODE = 1002;
    /**
     * Sent with the TakePhotoActivity launch; the reply must pair it with CAMERA_RESULT_CODE and
     * carry a "camera_content" extra.
     */
    private static int CAMERA_REQUEST_CODE = 2001;
    public static int CAMERA_RESULT_CODE = 2002;
    /**
     * Set in onAttach; the ad methods use it only as a null check before touching preferences.
     */
    private MainActivity parentActivity;
    private HistoryAdapter historyAdapter;
    private RecyclerView recyclerViewHistory;
    /**
     * Mirror of the last history query, newest first. insertResult scans it for duplicates, so it
     * must be filled before any translation result arrives.
     */
    private List<TranslateBean> translateHistoryList;
    /**
     * Infinite spin for the retry icon; it is built in initView, and the translation callbacks
     * cancel it on success or failure.
     */
    private RotateAnimation refreshAnim;
    /**
     * Last text set from the input activity, camera, clipboard or a history tap.
     */
    private String inputResult;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_translate;
    }

    /**
     * Builds the history list first, because the callback in queryHistory writes into
     * historyAdapter. The retry animation must exist before initClick wires the retry tap.
     */
    @Override
    protected void initView(View parent) {
        rlInputContainer = parent.findViewById(R.id.rl_layout_container);
        tvOrigLan = parent.findViewById(R.id.tv_title_sel_origin_lan);
        tvTransdLan = parent.findViewById(R.id.tv_title_sel_result_lan);
        ivChangeLan = parent.findViewById(R.id.iv_main_trans_change);
        etInput = parent.findViewById(R.id.et_trans_input);
        llInput = parent.findViewById(R.id.ll_content_input);
        ivClipInput = parent.findViewById(R.id.iv_clip_input);
        ivAudioInput = parent.findViewById(R.id.iv_audio_input);
        ivCameraInput = parent.findViewById(R.id.iv_camera_input);
        rlContentTool = parent.findViewById(R.id.rl_content_tool);
        ivClearContent = parent.findViewById(R.id.iv_clear_content);
        progressBarPlay = parent.findViewById(R.id.progressbar_play_audio);
        pbBarPlayResult = parent.findViewById(R.id.progressbar_play_result_audio);
        ivPlayAudioState = parent.findViewById(R.id.iv_play_audio_state);
        llPlayAudio = parent.findViewById(R.id.ll_play_audio);
        tvSpeechOrigLan = parent.findViewById(R.id.tv_speech_orig_lan);
        llResultSpeech = parent.findViewById(R.id.ll_play_audio_result_parent);
        ivResultPlayState = parent.findViewById(R.id.iv_play_audio_result_state);
        tvSpeechResultLan = parent.findViewById(R.id.tv_speech_result_lan);
        tvTransResult = parent.findViewById(R.id.tv_trans_result);
        llTransResultParent = parent.findViewById(R.id.ll_result_parent);
        ivCopyResult = parent.findViewById(R.id.iv_copy_result_content);
        ivLargeResult = parent.findViewById(R.id.iv_fill_result_content);
        ivShareResult = parent.findViewById(R.id.iv_share_result_content);
        llTransFailed = parent.findViewById(R.id.ll_trans_failed);
        ivFailedRefresh = parent.findViewById(R.id.iv_failed_refresh);
        recyclerViewHistory = parent.findViewById(R.id.recyclerview_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewHistory.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(getContext());
        recyclerViewHistory.setAdapter(historyAdapter);

        // RxPermissions is bound to this fragment; each request(...) below emits a single Boolean
        // to its subscriber.
        rxPermissions = new RxPermissions(this);
        // Loads history when the view is created, so that insertResult can spot duplicates on the
        // first translation.
        queryHistory();
        initTryAgainAnim();
    }

    @Override
    protected void initData() {
        // Starts the speech labels in sync with the header labels. From here on they change only
        // at the end of a swap animation.
        tvSpeechOrigLan.setText(tvOrigLan.getText().toString());
        tvSpeechResultLan.setText(tvTransdLan.getText().toString());

        // A tap restores a stored pair into the input and result views. A long press deletes that
        // row.
        historyAdapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TranslateBean bean) {
                inputResult = bean.getStrOrigin();
                etInput.setText(inputResult);
                rlContentTool.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);

                llTransResultParent.setVisibility(View.VISIBLE);
                tvTransResult.setText(bean.getStrResult());

                // Rows saved without a source language only show their stored text; no swap is
                // attempted.
                if (TextUtils.isEmpty(bean.getOriginLan())) {
                    return;
                }

                // If the row was saved in the other direction, a swap runs as if the swap icon had
                // been pressed. The swap ends by retranslating etInput, which now holds the row's
                // original text, so the result view is refreshed in the row's direction. Example:
                // the row's language is to_lan_text and the label reads from_lan_text, so
                // changeLan flips and both headers exchange text.
                if (!tvSpeechOrigLan.getText().toString().equals(bean.getOriginLan())){
                    if (changeLan) {
                        changeLan = false;
                    } else {
                        changeLan = true;
                    }

                    rotateAnim();
                    leftViewToRightAnim();
                    rightViewToLeftAnim();
                }
            }

            @Override
            public void onItemLongClick(TranslateBean translateBean) {
                // Removes the row whose "id" column equals the bean id, then reloads the list so
                // the adapter and translateHistoryList drop it together.
                DbTasks.deleteRows(getContext(), "translate", "id", new String[]{String.valueOf(translateBean.getId())},
                        new ResultCallback() {
                            @Override
                            public void onSuccess(String s) {
                                queryHistory();
                            }

                            @Override
                            public void onMessage(String msg) {

                            }
                        });

            }
        });
    }

    private void initTryAgainAnim() {
        // One full turn about the icon centre; it repeats until a translation callback cancels it.
        refreshAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);
        refreshAnim.setDuration(1000);//设置动画持续周期
        refreshAnim.setRepeatCount(Animation.INFINITE);//设置重复次数
        refreshAnim.setFillAfter(true);//动画执行完后是否停留在执行完的状态
    }


    @Override
    protected void initClick() {
        ivChangeLan.setOnClickListener(v -> {
            swapLanguages(v);
        });

        ivClipInput.setOnClickListener(v -> {
            pasteFromClipboard(v);
        });

        ivAudioInput.setOnClickListener(v -> {
            onAudioInputClick(v);
        });

        ivCameraInput.setOnClickListener(v -> {
            onCameraInputClick(v);
        });

        // Passes the current trimmed text to the editor and uses etInput as a shared element named
        // "input_content". The edited text comes back through onActivityResult.
        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InputActivity.class);
                intent.putExtra("input_content", etInput.getText().toString().trim());
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), etInput, "input_content");
                startActivityForResult(intent, INPUT_REQUEST_CODE,
                        activityOptions.toBundle());
            }
        });

        ivClearContent.setOnClickListener(v -> {
            clearInput(v);
        });

        llPlayAudio.setOnClickListener(v -> {
            requestPlayInputPermission(v);
        });

        llResultSpeech.setOnClickListener(v -> {
            requestPlayResultPermission(v);
        });

        ivCopyResult.setOnClickListener(v -> {
            copyResult(v);
        });

        ivLargeResult.setOnClickListener(v -> {
            openLargeResult(v);
        });

        ivShareResult.setOnClickListener(v -> {
            shareResult(v);
        });

        // Spins the retry icon and translates the current input again; onError or onSuccess in
        // transText stops the spin.
        llTransFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshAnim != null){
                    ivFailedRefresh.startAnimation(refreshAnim);

                    String strInput = etInput.getText().toString().trim();
                    transText(strInput);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes this fragment is hosted only by MainActivity; any other host fails this cast.
        parentActivity = (MainActivity) context;
    }

    /**
     * Flips the direction flag first, because the animation listeners read changeLan to choose
     * which label text to show.
     */
    private void swapLanguages(View view) {
        if (changeLan) {
            changeLan = false;
        } else {
            changeLan = true;
        }

        rotateAnim();
        leftViewToRightAnim();
        rightViewToLeftAnim();
    }

    /**
     * Slides the source label toward the target side and back. The label text is swapped at the
     * far point, and the input is retranslated at the end. Both null checks matter because the
     * listener may fire after the view or context is gone.
     */
    private void leftViewToRightAnim() {
        if(tvOrigLan == null){
            return;
        }

        Context context = getContext();
        if (context == null){
            return;
        }

        // Offset is 200 px plus DensityUtils.toPx(context, 20) on the x axis; the y offset stays
        // zero.
        TranslateAnimation translate = new TranslateAnimation(0,
                200 + DensityUtils.toPx(context, 20), 0, 0);
        translate.setDuration(300);
        // One reversed repeat gives 300 ms out and 300 ms back, 600 ms in all. onAnimationRepeat
        // fires once, at the far point, where the text change is least visible.
        translate.setRepeatCount(1);
        translate.setFillAfter(true);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Commits the new source language only now, so translation, TTS and OCR keep the old
            // language until the label is back in place. Retranslating here, rather than in
            // rightViewToLeftAnim, runs the translation once per swap.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (tvSpeechOrigLan == null || tvOrigLan == null){
                    return;
                }
                tvSpeechOrigLan.setText(tvOrigLan.getText().toString());

                if (etInput != null) {
                    String trim = etInput.getText().toString().trim();
                    transText(trim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (tvOrigLan == null){
                    return;
                }
                // The source label shows to_lan_text when swapped and from_lan_text otherwise; the
                // right-hand label sets the opposite.
                if (changeLan) {
                    tvOrigLan.setText(getString(R.string.to_lan_text));
                } else {
                    tvOrigLan.setText(getString(R.string.from_lan_text));
                }

            }
        });
        if (tvOrigLan != null) {
            tvOrigLan.startAnimation(translate);
        }
    }

    /**
     * Mirror of leftViewToRightAnim for the target label, moving by the negative of the same
     * offset. It only commits the label and does not translate.
     */
    private void rightViewToLeftAnim() {
        if (tvTransdLan == null){
            return;
        }

        Context context = getContext();
        if (context == null){
            return;
        }

        TranslateAnimation translate = new TranslateAnimation(0,
                -(200 + DensityUtils.toPx(context, 20)), 0, 0);

        translate.setDuration(300);
        translate.setRepeatCount(1);
        translate.setFillAfter(true);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The etInput check is not needed to update the label, but it keeps the two end
                // handlers consistent about when they act.
                if (tvSpeechResultLan == null || tvTransdLan == null || etInput == null){
                    return;
                }

                tvSpeechResultLan.setText(tvTransdLan.getText().toString());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (tvTransdLan == null){
                    return;
                }
                if (changeLan) {
                    tvTransdLan.setText(getString(R.string.from_lan_text));
                } else {
                    tvTransdLan.setText(getString(R.string.to_lan_text));
                }
            }
        });
        if (tvTransdLan != null) {
            tvTransdLan.startAnimation(translate);
        }
    }

    /**
     * Accepts only the two request/result pairs that carry non-empty text. Cancelled or empty
     * replies leave the screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null){
            return;
        }

        // The views can be null if this result arrives before the view exists again.
        if (etInput == null || rlContentTool == null || llInput == null){
            return;
        }

        // An accepted reply shows the tool row in place of the input prompt, then translates the
        // text.
        if (requestCode == INPUT_REQUEST_CODE && resultCode == INPUT_RESULT_CODE) {
            String transContent = data.getStringExtra("trans_content");
            if(TextUtils.isEmpty(transContent)){
                return;
            }

            inputResult = transContent;
            etInput.setText(inputResult);

            if (!TextUtils.isEmpty(inputResult)) {
                rlContentTool.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
            } else {
                llTransResultParent.setVisibility(View.GONE);

                rlContentTool.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
            }

            transText(inputResult);
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == CAMERA_RESULT_CODE) {
            // OCR text from TakePhotoActivity takes the same path as edited text.
            String cameraContent = data.getStringExtra("camera_content");
            if(TextUtils.isEmpty(cameraContent)){
                return;
            }
            inputResult = cameraContent;
            etInput.setText(inputResult);

            rlContentTool.setVisibility(View.VISIBLE);
            llInput.setVisibility(View.GONE);

            transText(inputResult);
        }
    }

    private void logSupportedLanguages() {
        // Asks the speech engine for its languages and logs them as JSON.
        SpeechManager.getInstance().getSupportedLanguages(new LanguageListener() {
            @Override
            public void onSupportedLanguages(List<String> languages) {
                Log.e("aaaa", new Gson().toJson(languages));
            }

            @Override
            public void onNotSupported(SpeechError error) {

            }
        });
    }

    /**
     * An empty clipboard is ignored. Otherwise the clipboard text becomes the input and is
     * translated at once.
     */
    private void pasteFromClipboard(View view) {
        String s = ClipboardUtils.getClipText(getContext());
        if(TextUtils.isEmpty(s)){
            return;
        }

        etInput.setText(s);
        inputResult = s;
        rlContentTool.setVisibility(View.VISIBLE);
        llInput.setVisibility(View.GONE);

        transText(s);
    }

    private void onAudioInputClick(View view) {
        // Voice input is limited to VIP users; everyone else gets the VIP dialog instead of a
        // permission prompt.
        if (SharePrefs.isVip(getContext())){
            rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> handleRecordPermission(granted));
        }else {
            VipDialog vipDialog = new VipDialog();
            vipDialog.setVipValue(1,"audio",false);
            vipDialog.show(getChildFragmentManager());
        }
    }

    /**
     * Opens the speech dialog titled with the committed source language. Recognized text comes
     * back through setInputFromSpeech.
     */
    private void handleRecordPermission(Boolean granted) {
        if (granted) {
            SpeechDialog speechDialog = new SpeechDialog();
            speechDialog.setTitleLan(tvSpeechOrigLan.getText().toString());
            speechDialog.show(getChildFragmentManager(), "speech");
            speechDialog.setOnAsrListener(asrText -> setInputFromSpeech(asrText));
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.second_hint2));
        }
    }

    private void onCameraInputClick(View view) {
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    handleCameraPermission(granted);
                });
    }

    /**
     * OCR runs in the committed source language, sent as the "ocr_lan" extra; the text comes back
     * with CAMERA_REQUEST_CODE.
     */
    private void handleCameraPermission(Boolean granted) {
        if (granted) {
            Intent intent = new Intent(getContext(), TakePhotoActivity.class);
            intent.putExtra("ocr_lan", tvSpeechOrigLan.getText().toString());
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.second_hint2));
        }
    }

    /**
     * Empty recognition results are dropped. Unlike the other input paths, this one does not
     * update inputResult.
     */
    private void setInputFromSpeech(String s) {
        if(TextUtils.isEmpty(s)){
            return;
        }

        etInput.setText(s);
        rlContentTool.setVisibility(View.VISIBLE);
        llInput.setVisibility(View.GONE);

        transText(s);
    }

    /**
     * Returns the screen to its empty state: the input prompt is visible and the tool row and
     * result panel are hidden.
     */
    private void clearInput(View view) {
        etInput.setText("");
        tvTransResult.setText("");
        rlContentTool.setVisibility(View.GONE);
        llInput.setVisibility(View.VISIBLE);

        llTransResultParent.setVisibility(View.GONE);
    }

    private void requestPlayInputPermission(View view) {
        // RxPermissions emits true only when every listed permission is granted. One denial sends
        // the toast path.
        rxPermissions.request(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe(granted -> {
                    handlePlayInputPermission(granted);
                });
    }

    private void handlePlayInputPermission(Boolean granted) {
        if (granted) {
            playTextToSpeech(0);
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.first1_hint1));
        }
    }

    /**
     * flag 0 speaks the input text in the source language. Any other value speaks the result text
     * in the target language.
     */
    private void playTextToSpeech(int flag) {
        try {
            if (flag == 0) {
                progressBarPlay.setVisibility(View.VISIBLE);
                // The locale is chosen by comparing the committed label with to_lan_text; any
                // other label text falls back to speech_from_lan_code.
                if (getString(R.string.to_lan_text).equals(tvSpeechOrigLan.getText().toString())) {
                    SpeechManager.getInstance().setLocale(Locale.forLanguageTag(getString(R.string.speech_to_lan_code)));
                } else {
                    SpeechManager.getInstance().setLocale(Locale.forLanguageTag(getString(R.string.speech_from_lan_code)));
                }

                // The spinner stays up until onStart swaps in the playing icon. onError leaves
                // both unchanged.
                SpeechManager.getInstance().speak(etInput.getText().toString().trim(), new SpeechCallback() {
                    @Override
                    public void onStart() {
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.iv_collect_playing));
                        progressBarPlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        // Counting happens only on completed playback, so interrupted or failed
                        // speech never advances the speech ad counter.
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.voice_play));

                        loadSpeechAd();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                pbBarPlayResult.setVisibility(View.VISIBLE);
                // Reads tvSpeechResultLan, so the locale follows the committed target language
                // after a swap.
                if (getString(R.string.to_lan_text).equals(tvSpeechResultLan.getText().toString())) {
                    SpeechManager.getInstance().setLocale(Locale.forLanguageTag(getString(R.string.speech_to_lan_code)));
                } else {
                    SpeechManager.getInstance().setLocale(Locale.forLanguageTag(getString(R.string.speech_from_lan_code)));
                }

                SpeechManager.getInstance().speak(tvTransResult.getText().toString(), new SpeechCallback() {
                    @Override
                    public void onStart() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.tran_esult_playing));
                        pbBarPlayResult.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.trans_result_voice));

                        loadSpeechAd();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }catch (IllegalStateException e){
            // speech engine not ready yet, initialize it; nothing is spoken, so no spinner stays
            progressBarPlay.setVisibility(View.GONE);
            pbBarPlayResult.setVisibility(View.GONE);
            // Playback is not retried here; a later tap calls speak again after this init.
            SpeechManager.init(getContext(), getContext().getPackageName());
        }
    }

    private void requestPlayResultPermission(View view) {
        rxPermissions.request(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe(granted -> {
                    handlePlayResultPermission(granted);
                });
    }

    /**
     * Uses the same permission set as input playback and asks for the translated text instead.
     */
    private void handlePlayResultPermission(Boolean granted) {
        if (granted) {
            playTextToSpeech(1);
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.first1_hint1));
        }
    }

    private void copyResult(View view) {
        // The trimmed result is copied even when empty; the toast shows either way.
        ClipboardUtils.copyText(getContext(), tvTransResult.getText().toString().trim());
        ToastUtils.showToast(getContext(), getString(R.string.tran_hint6));
    }

    private void openLargeResult(View view) {
        Intent intent = new Intent(getContext(), LargeTransResultActivity.class);
        intent.putExtra("transText", tvTransResult.getText().toString().trim());
        startActivity(intent);
    }

    private void shareResult(View view) {
        ShareUtils.shareText(getContext(), tvTransResult.getText().toString().trim());
    }

    /**
     * Empty input is ignored. The result panel is shown before the request, so it stays visible on
     * success and on failure.
     */
    private void transText(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        llTransResultParent.setVisibility(View.VISIBLE);

        TranslateUtils translateUtils = new TranslateUtils();
        // Only the committed source label is sent; the target side is whatever TranslateUtils
        // pairs with that language.
        translateUtils.translateText((AppCompatActivity) getActivity(), tvSpeechOrigLan.getText().toString(),
                content, new TranslateUtils.TranslateResponse() {
                    // A failure clears any old result and shows the retry row, so a stale
                    // translation never stays under new input.
                    @Override
                    public void onError(String exception) {
                        if (llTransFailed != null && tvTransResult != null){
                            llTransFailed.setVisibility(View.VISIBLE);
                            tvTransResult.setText("");
                        }
                        if (refreshAnim != null){
                            refreshAnim.cancel();
                        }
                    }

                    @Override
                    public void onSuccess(String translatedText) {
                        // Any exception in this block is printed and swallowed, so a failure in
                        // saving history, showing the rate dialog or loading an ad does not escape
                        // the callback.
                        try {
                            llTransFailed.setVisibility(View.GONE);
                            if (refreshAnim != null){
                                refreshAnim.cancel();
                            }

                            tvTransResult.setText(translatedText);
                            // content is the text that was sent, not the current etInput, so
                            // history stores the exact pair that was translated.
                            insertResult(content, translatedText);

                            // The rate dialog is shown after each successful translation until
                            // SharePrefs reports that it has been shown.
                            if (!SharePrefs.isShowRate(getContext())){
                                RateDialog rateDialog = new RateDialog();
                                rateDialog.show(getChildFragmentManager());
                            }

                            loadTransAd();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Skipped for VIP users and when the fragment is not attached; skipped calls do not advance
     * the counter.
     */
    private void loadTransAd() {
        if (parentActivity == null){
            return;
        }

        if (SharePrefs.isVip(getContext())){
            return;
        }

        // The stored count is read before the increment, so ads load on every second translation.
        // A stored 0 loads nothing and saves 1; a stored 1 loads an ad and saves 2.
        int transCount = SharePrefs.getTranslateCount(getContext());
        SharePrefs.setTranslateCount(getContext(), transCount + 1);

        if (transCount % 2 != 0) {
            AdUtils.getInstance().loadAd(getContext());
        }
    }

    /**
     * Uses the same every-second-time rule as loadTransAd, with its own speech counter, so
     * translations and playback do not share a count.
     */
    private void loadSpeechAd() {
        if (parentActivity == null){
            return;
        }

        if (SharePrefs.isVip(getContext())){
            return;
        }

        int speechCount = SharePrefs.getSpeechCount(getContext());
        SharePrefs.setSpeechCount(getContext(), speechCount + 1);

        if (speechCount % 2 != 0) {
            AdUtils.getInstance().loadAd(getContext());
        }
    }

    /**
     * Saves a pair only if its original text is not already in the loaded history. The row is
     * written with the source language committed at save time.
     */
    private void insertResult(String strOrigin, String strResult) {
        boolean exist = false;
        // Duplicates are matched on original text alone. The same text translated in the other
        // direction is therefore not saved again, and its stored row keeps its first language.
        for (TranslateBean bean : translateHistoryList) {
            if (strOrigin.equals(bean.getStrOrigin())) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            TranslateBean translateBean = new TranslateBean();
            translateBean.setStrOrigin(strOrigin);
            translateBean.setStrResult(strResult);
            translateBean.setOriginLan(tvSpeechOrigLan.getText().toString());

            DbTasks.insertBean(getContext(), translateBean, new ResultCallback() {
                @Override
                public void onSuccess(String s) {
                    // Reloads after the write, so the new row appears first and joins the list
                    // used by the next duplicate check.
                    queryHistory();
                }

                @Override
                public void onMessage(String msg) {

                }
            });
        }
    }

    /**
     * Creates the list lazily and then loads every row, newest first.
     */
    private void queryHistory() {
        if (translateHistoryList == null) {
            translateHistoryList = new ArrayList<>();
        }

        String sql = "select *from translate order by id desc";

        DbTasks.queryRows(getContext(), sql, null, TranslateBean.class,
                new ListCallback() {
                    @Override
                    public void onSuccess(List list) {
                        // A null list leaves the current history unchanged. An empty one clears
                        // both the mirror list and the adapter.
                        if (list != null) {
                            if (list.size() > 0) {
                                translateHistoryList.clear();
                                translateHistoryList.addAll(list);
                                // The adapter gets the query result while the field holds a copy,
                                // so later edits to one do not reach the other.
                                historyAdapter.setDataList(list);
                            } else {
                                translateHistoryList.clear();
                                historyAdapter.setDataList(translateHistoryList);
                            }
                        }
                    }

                    @Override
                    public void onMessage(String msg) {

                    }
                });
    }


    /**
     * Turns the swap icon half a turn in 300 ms and keeps it there. Each call starts again from
     * 0°, so every tap shows the same 0→180° turn.
     */
    private void rotateAnim () {
        RotateAnimation rotateAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        rotateAnim.setDuration(300);//设置动画持续周期
        rotateAnim.setRepeatCount(0);//设置重复次数
        rotateAnim.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        ivChangeLan.startAnimation(rotateAnim);
    }
}
