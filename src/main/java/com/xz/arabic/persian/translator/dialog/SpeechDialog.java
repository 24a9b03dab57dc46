/*
 * Push-to-talk speech input dialog built on BaseDialog. initView creates the sentence recognizer
 * and routes its callback to onRecognized, and setListener attaches the touch handler to the
 * record area. Pressing the area starts the wave animation and recording, and releasing it stops
 * both. The recognizer's JSON reply is parsed, the sentence is handed to the AsrResultListener,
 * and the dialog closes. Callers supply the language label through setTitleLan and the listener
 * through setOnAsrListener.
 */
package com.xz.arabic.persian.translator.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.bean.OneSpeedResultBean;
import com.xz.arabic.persian.translator.extend.MyQCloudOneSentenceRecognizer;

import jaygoo.widget.wlv.WaveLineView;

import m.xz.universal.prefs.ScreenUtils;
import m.xz.universal.base.BaseDialog;

public class SpeechDialog extends BaseDialog
{
    private static final String      secretId         = "YOUR_SECRET_ID";
    private static final String      secretKey        = "YOUR_SECRET_KEY";
    private static final String      appid            = "YOUR_APP_ID";

    private WaveLineView             waveLineView;
    private TextView                 tvTitle;
    private RelativeLayout           rlStartSpeed;
    private String                   lanType;

    private MyQCloudOneSentenceRecognizer  recognizer;

    private AsrResultListener        asrResultListener;

    /**
     * Returns true for every event, so the layout takes the whole gesture and keeps receiving the
     * ACTION_UP that stops recording.
     */
    private boolean onRecordTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            waveLineView.startAnim();

            tvTitle.setText(String.format(getString(R.string.speechdialog_text1), lanType));

            if (recognizer != null)
            {
                try
                {
                    // Parameters are set again on every press, before recording starts, and the
                    // model string passed here does not depend on lanType.
                    recognizer.setDefaultParams(0, 0, 0, 1, "16k_en");
                    recognizer.recognizeWithRecorder();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            waveLineView.stopAnim();

            tvTitle.setText(String.format(getString(R.string.speechdialog_text2), lanType));

            if (recognizer != null)
            {
                recognizer.stopRecognizeWithRecorder();
            }
        }

        return true;
    }

    @Override
    protected void initData()
    {
        // With no language set, the title keeps the text from the layout.
        if (TextUtils.isEmpty(lanType))
        {
            return;
        }

        tvTitle.setText(String.format(getString(R.string.speechdialog_text2), lanType));
    }

    @Override
    protected void initView(View view)
    {
        waveLineView = view.findViewById(R.id.waveLineView);
        tvTitle = view.findViewById(R.id.tv_speech_dialog_title);
        rlStartSpeed = view.findViewById(R.id.rl_start_speed);

        recognizer = new MyQCloudOneSentenceRecognizer(mActivity, appid, secretId, secretKey);
        // Only the result string is passed on. A null or unparsable result makes onRecognized skip
        // the listener and just close the dialog.
        recognizer.setCallback((qCloudRecognizer, result, exception) -> onRecognized(result));
    }

    /**
     * Hands the recognised sentence (Response.Result of the service's JSON) to the listener and
     * closes the dialog.
     */
    private void onRecognized(String result)
    {
        try
        {
            OneSpeedResultBean bean = new Gson().fromJson(result, OneSpeedResultBean.class);
            if (asrResultListener != null && bean != null && bean.getResponse() != null)
            {
                asrResultListener.result(bean.getResponse().getResult());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Dismissal runs even when parsing fails or no listener is set, so each recognition result
        // ends the dialog.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The wave view and the recognizer are both torn down here, after the base class has run
        // its own onDestroy.
        waveLineView.release();

        if (recognizer != null)
        {
            recognizer.unBindAudioAudioService();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stopping the animation on pause keeps it from running while the dialog is hidden.
        // onResume does not restart it; only the next press does.
        waveLineView.stopAnim();
        waveLineView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        waveLineView.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // mWindow and mActivity come from BaseDialog, and when either is null the window keeps its
        // default gravity, animation and size.
        if (mWindow != null && mActivity != null)
        {
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setWindowAnimations(R.style.BottomAnimation);
            mWindow.setBackgroundDrawable(mActivity.getDrawable(R.color.transparent));
            // Both dimensions are taken from screen width: on a screen 1080 pixels wide the window
            // is (int)(1080 * 0.85) = 918 by (int)(1080 * 0.6) = 648 pixels.
            mWindow.setLayout((int) (ScreenUtils.getScreenWidth(mActivity) * 0.85), (int) (ScreenUtils.getScreenWidth(mActivity) * 0.6)); // 根据需要调整宽度和高度
        }
    }

    @Override
    protected void setListener()
    {
        rlStartSpeed.setOnTouchListener((view, motionEvent) -> onRecordTouch(view, motionEvent));
    }

    @Override
    protected int setLayoutId()
    {
        return R.layout.dialog_speech;
    }

    public void setOnAsrListener(AsrResultListener asrResultListener)
    {
        this.asrResultListener = asrResultListener;
    }

    public void setTitleLan(String lanType)
    {
        this.lanType = lanType;
    }

    public interface AsrResultListener
    {
        void result(String result);
    }
}
