/*
 * Records speech in one of two languages, adds each recognised sentence to a list and translates
 * it into the other language, for VIP users only. initView finds the views and wires the result
 * list, and initClick, which needs those views, makes each language label start recording after a
 * tap once microphone permission is granted. applyDisplayIndex starts the recognition client built
 * in initData, and its segment callback feeds transText. clickedFlag, fromLanCode and toLanCode
 * are shared state: -1 in clickedFlag means idle, and stopAudio, called from the indicators,
 * onPause and onHiddenChanged, returns to that state.
 */
package app.asr.ui

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.aai.AAIClient
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.xz.arabic.persian.translator.R
import com.xz.arabic.persian.translator.activity.LargeTransResultActivity
import com.xz.arabic.persian.translator.adapter.AsrAdapter
import com.xz.arabic.persian.translator.dialog.VipDialog
import com.xz.arabic.persian.translator.trans.TranslateUtils
import io.reactivex.rxjava3.functions.Consumer
import m.xz.universal.base.BaseFragment
import app.universal.prefs.SharePrefs
import m.xz.universal.prefs.ToastUtils
import m.xz.universal.xrecyclerview.progressindicator.AVLoadingIndicatorView

/**
 * 语音识别页（语音识别 → 翻译）
 */
class AsrFragment : BaseFragment() {

    interface Callback {}

    /**
     * These three values are passed to the AAIClient built in initData.
     */
    private val APP_ID = 0
    private val SECRET_KEY = "YOUR_SECRET_KEY"
    private val SECRET_ID = "YOUR_SECRET_ID"

    /**
     * Created in initView; the enlarge and re-translate callbacks read it, and the recognition and
     * translation callbacks add rows to it.
     */
    private lateinit var asrAdapter: AsrAdapter

    override fun initView(view: View) {
        rxPermissions = RxPermissions(requireActivity())
        recyclerView = view.findViewById(R.id.asr_recyclerview)
        asrAdapter = AsrAdapter(context, object : AsrAdapter.ItemClickListener {
            override fun clickEnlarge() {
                // Joins every row's translation with no separator, so the enlarged screen gets all
                // translations as one text under the extra key transText.
                val sb = StringBuilder()
                for (bean in asrAdapter.getResultList()) {
                    sb.append(bean.transText)
                }
                val intent = Intent(context, LargeTransResultActivity::class.java)
                intent.putExtra("transText", sb.toString())
                startActivity(intent)
            }

            override fun reTranslate(text: String?) {
                // A null or empty text is ignored, so the !! below cannot fail.
                if (!TextUtils.isEmpty(text)) {
                    transText(text!!)
                }
            }
        })
        recyclerView.setAdapter(asrAdapter)
        recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        ivStartCountry = view.findViewById(R.id.iv_start_country)
        ivEndCountry = view.findViewById(R.id.iv_end_country)
        val ivVoiceChange: ImageView = view.findViewById(R.id.iv_voice_lan_change)
        ivAudioStartLeft = view.findViewById(R.id.load_voice_start_left)
        ivAudioStartRight = view.findViewById(R.id.load_voice_start_right)
        tvAudioHint = view.findViewById(R.id.tv_audio_trans_hint)
        ivVoiceChange.setOnClickListener {
            // Swaps the direction of both buttons and their language labels.
            isAudioTransDirectionInverted = !isAudioTransDirectionInverted
            val startText = ivStartCountry.text
            ivStartCountry.text = ivEndCountry.text
            ivEndCountry.text = startText
        }
    }

    override fun initData() {
        // These defaults are what reTranslate uses before any recording has started, because each
        // start button overwrites both codes before recognition begins.
        toLanCode = requireContext().getString(R.string.trans_text_online_to_lan_code)
        fromLanCode = requireContext().getString(R.string.trans_text_online_from_lan_code)
        // 初始化语音识别客户端
        aaiClient = AAIClient(context, APP_ID, 0, SECRET_ID, LocalCredentialProvider(SECRET_KEY))
    }

    override fun initLayoutId(): Int = R.layout.fragment_second

    override fun initClick() {
        ivStartCountry.setOnClickListener { v ->
            if (SharePrefs.isVip(context)) {
                // Non-VIP users get the VIP dialog instead; VIP users are asked for RECORD_AUDIO,
                // and recording starts only when it is granted, otherwise a toast is shown.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean?> {
                    override fun accept(granted: Boolean?) {
                        if (granted!!) {
                            // Starts only when idle; a tap while either side records does not
                            // start a second recognition.
                            if (clickedFlag == -1) {
                                tvAudioHint.visibility = View.GONE
                                ivAudioStartLeft.visibility = View.VISIBLE
                                ivAudioStartLeft.show()
                                // Left button, not inverted: from is the from-code and to is the
                                // to-code, so the speaker uses the from-language; after the labels
                                // are swapped, the codes swap too.
                                if (isAudioTransDirectionInverted) {
                                    toLanCode = getString(R.string.trans_text_online_from_lan_code)
                                    fromLanCode = getString(R.string.trans_text_online_to_lan_code)
                                } else {
                                    toLanCode = getString(R.string.trans_text_online_to_lan_code)
                                    fromLanCode = getString(R.string.trans_text_online_from_lan_code)
                                }
                                applyDisplayIndex(1)
                            } else {
                                runCallback(object : Callback {})
                            }
                        } else {
                            ToastUtils.showToast(context, getString(R.string.second_hint2))
                        }
                    }
                })
            } else {
                val vipDialog = VipDialog()
                vipDialog.setVipValue(1, "audio", false)
                vipDialog.show(childFragmentManager)
            }
        }
        ivEndCountry.setOnClickListener { v ->
            if (SharePrefs.isVip(context)) {
                rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean?> {
                    override fun accept(granted: Boolean?) {
                        if (granted!!) {
                            if (clickedFlag == -1) {
                                tvAudioHint.visibility = View.GONE
                                ivAudioStartRight.visibility = View.VISIBLE
                                ivAudioStartRight.show()
                                // Mirror of the left button: not inverted, the right side speaks
                                // the to-language (from is the to-code, to is the from-code);
                                // inverted, it uses the default order.
                                if (isAudioTransDirectionInverted) {
                                    toLanCode = getString(R.string.trans_text_online_to_lan_code)
                                    fromLanCode = getString(R.string.trans_text_online_from_lan_code)
                                } else {
                                    toLanCode = getString(R.string.trans_text_online_from_lan_code)
                                    fromLanCode = getString(R.string.trans_text_online_to_lan_code)
                                }
                                applyDisplayIndex(2)
                            } else {
                                runCallback(object : Callback {})
                            }
                        } else {
                            ToastUtils.showToast(context, getString(R.string.second_hint2))
                        }
                    }
                })
            } else {
                val vipDialog = VipDialog()
                vipDialog.setVipValue(1, "audio", false)
                vipDialog.show(childFragmentManager)
            }
        }
        // Tapping either moving indicator stops the current recognition.
        ivAudioStartLeft.setOnClickListener { v -> stopAudio() }
        ivAudioStartRight.setOnClickListener { v -> stopAudio() }
    }

    /**
     * 翻译文本
     */
    private fun transText(text: String) {
        val translateUtils = TranslateUtils()
        // TranslateUtils takes the label of the spoken language and answers with the translation.
        val spokenLan = getString(if (fromLanCode == getString(R.string.trans_text_online_from_lan_code))
            R.string.from_lan_text else R.string.to_lan_text)
        // Example: the right button, not inverted, sets fromLanCode to the to-code, so the
        // comparison fails and to_lan_text is passed; the left button in the same state passes
        // from_lan_text.
        translateUtils.translateText(activity as AppCompatActivity, spokenLan, text, object : TranslateUtils.TranslateResponse {
            override fun onSuccess(s: String?) {
                // setListData returns the size of the list, so the list scrolls to the newest rows.
                recyclerView.scrollToPosition(asrAdapter.setListData(text, s))
            }

            override fun onError(s: String?) {
                // A failed translation shows "null", so the recognised text stays visible and can
                // be translated again.
                recyclerView.scrollToPosition(asrAdapter.setListData(text, "null"))
            }
        })
    }

    /**
     * Hiding the fragment stops recording; showing it again does not restart it, so the user must
     * tap a label again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // 离开页面时停止录音
        if (hidden) stopAudio()
        super.onHiddenChanged(hidden)
    }

    /**
     * Leaving the foreground always ends recognition, so the microphone is not held after a pause.
     */
    override fun onPause() {
        super.onPause()
        stopAudio()
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var ivStartCountry: TextView
    private lateinit var ivEndCountry: TextView
    private lateinit var ivAudioStartLeft: AVLoadingIndicatorView
    private lateinit var ivAudioStartRight: AVLoadingIndicatorView
    private lateinit var tvAudioHint: TextView
    private lateinit var rxPermissions: RxPermissions
    /**
     * Toggled by the swap button; decides which language codes each start button assigns.
     */
    private var isAudioTransDirectionInverted = false
    /**
     * -1 when idle, 1 while the left side records, 2 while the right side records; set in
     * applyDisplayIndex and reset in stopAudio.
     */
    private var clickedFlag = -1
    /**
     * Compared in transText against the from-code resource to choose the spoken-language label.
     */
    private var fromLanCode: String = ""
    /**
     * Handed to the adapter as its current language each time recording starts.
     */
    private var toLanCode: String = ""
    /**
     * Nullable, and every use goes through ?., so start and stop calls are skipped if initData has
     * not run.
     */
    private var aaiClient: AAIClient? = null
    /**
     * Holds the running request so that stopAudio can stop it by requestId; null when nothing
     * records.
     */
    private var audioRequest: AudioRecognizeRequest? = null

    private fun runCallback(callback: Callback?) {}

    /**
     * Marks which side records (1 left, 2 right) and starts recognition. Each recognised sentence
     * becomes a pending row and is translated.
     */
    private fun applyDisplayIndex(index: Int) {
        clickedFlag = index
        // The toolbar's Play button speaks the translations in the language they are written in.
        asrAdapter.setCurLan(toLanCode)
        val request = AudioRecognizeRequest.Builder().build()
        audioRequest = request
        aaiClient?.startAudioRecognize(request, object : AudioRecognizeResultListener {
            // Each non-empty segment first appears as a row with an empty translation; transText
            // then calls setListData again with the same text once the translation answers.
            override fun onSegmentSuccess(request: AudioRecognizeRequest, result: AudioRecognizeResult, seq: Int) {
                val text = result.text
                if (!TextUtils.isEmpty(text)) {
                    recyclerView.scrollToPosition(asrAdapter.setListData(text, ""))
                    transText(text)
                }
            }
        })
    }

    /**
     * Stops recognition and hides both moving indicators; nothing records afterwards.
     */
    private fun stopAudio() {
        // Stops by the requestId of the kept request, then clears it and resets clickedFlag to -1
        // so the next start tap is accepted; while idle, the client is not called.
        audioRequest?.let { aaiClient?.stopAudioRecognize(it.requestId) }
        audioRequest = null
        clickedFlag = -1
        // Guards the case where stopAudio runs before initView has set the indicators, since
        // reading an uninitialised lateinit throws; both are assigned together in initView, so
        // checking the left one covers both.
        if (this::ivAudioStartLeft.isInitialized) {
            ivAudioStartLeft.visibility = View.GONE
            ivAudioStartRight.visibility = View.GONE
        }
    }
}
