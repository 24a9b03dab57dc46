/*
 * Shows speech results as a list of original and translated pairs, followed by one extra toolbar
 * row. setListData either updates the translation of the entry whose original text matches, or
 * appends a new pair, and then redraws the whole list. onBindViewHolder picks each row's state
 * from its translation: empty or null means still loading, the literal string "null" means failed
 * with a tappable retry area, and anything else is shown as text. The toolbar's play, copy and
 * share buttons act on all translations joined in list order, while enlarge and retry go to the
 * ItemClickListener given at construction.
 */
package com.xz.arabic.persian.translator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.bean.AsrResultBean;

import java.util.ArrayList;
import java.util.Locale;

import m.xz.universal.prefs.ClipboardUtils;
import m.xz.universal.prefs.ShareUtils;
import m.xz.universal.prefs.ToastUtils;
import speech.core.tts.SpeechCallback;
import speech.core.tts.SpeechManager;

public class AsrAdapter extends RecyclerView.Adapter<AsrAdapter.MyViewHolder> {

    /**
     * enlargeResult and reTranslateItem call this without a null check, so the constructor must
     * receive a non-null listener.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void reTranslate(String strOrigin);

        void clickEnlarge();
    }

    private Context mContext;
    /**
     * Backing data in display order: positions 0 to size-1 map to entries directly, and position
     * size is the toolbar row.
     */
    private ArrayList<AsrResultBean> resultList = new ArrayList<>();
    /**
     * Used as a BCP 47 tag for Locale.forLanguageTag when speaking; it stays "zh" until setCurLan
     * changes it.
     */
    private String curLan = "zh";

    public AsrAdapter(Context context, ItemClickListener itemClickListener) {
        this.mContext = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Speaks every translation joined together, in the language of the translations.
     */
    private void playTranslation(View view) {
        // Translations are appended with no separator, e.g. "Hello" and "World" become
        // "HelloWorld"; copy and share build the same string.
        StringBuilder transContent = new StringBuilder();
        for (AsrResultBean ar : resultList) {
            transContent.append(ar.getTransText());
        }
        // If SpeechManager throws IllegalStateException, the catch only runs init and nothing is
        // spoken on that tap.
        try {
            // The locale is set before every speak call, so a language changed through setCurLan
            // applies from the next tap.
            SpeechManager.getInstance().setLocale(Locale.forLanguageTag(curLan));
            // The callbacks are empty, so no playing state is shown and speech errors are ignored
            // here.
            SpeechManager.getInstance().speak(transContent.toString(), new SpeechCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError() {

                }
            });
        } catch (IllegalStateException e) {
            // speech engine not ready yet, initialize it
            SpeechManager.init(mContext, mContext.getPackageName());
        }
    }

    private void copyTranslation(View view) {
        StringBuilder transContent = new StringBuilder();
        for (AsrResultBean ar : resultList) {
            transContent.append(ar.getTransText());
        }
        ClipboardUtils.copyText(mContext, transContent.toString());
        // The toast text comes from the tran_hint6 string resource.
        ToastUtils.showToast(mContext, mContext.getString(R.string.tran_hint6));
    }

    private void enlargeResult(View view) {
        itemClickListener.clickEnlarge();
    }

    private void shareTranslation(View view) {
        StringBuilder transContent = new StringBuilder();
        for (AsrResultBean ar : resultList) {
            transContent.append(ar.getTransText());
        }
        ShareUtils.shareText(mContext, transContent.toString());
    }

    /**
     * position is the value captured when the row was bound; the original text at that index is
     * handed back for a new translation.
     */
    private void reTranslateItem(int position, View view) {
        itemClickListener.reTranslate(resultList.get(position).getOrigText());
    }

    @Override
    public int getItemCount() {
        // One more than the data size, for the trailing toolbar row, so an empty list still shows
        // the toolbar on its own.
        return resultList.size() + 1;
    }

    /**
     * Returns the live list, not a copy; edits made through it show only after the adapter is
     * notified.
     */
    public ArrayList<AsrResultBean> getResultList() {
        return this.resultList;
    }

    public void setCurLan(String lan) {
        this.curLan = lan;
    }

    /**
     * Matches on exact original text and updates only the first match, so repeats never add a
     * second row: ("hi", "") then ("hi", "salam") leaves one entry with translation "salam".
     * Returns the entry count, which excludes the toolbar row.
     */
    public int setListData(String origText, String transText) {
        boolean done = false;
        for (AsrResultBean arb : resultList) {
            if (arb.getOrigText().equals(origText)) {
                arb.setTransText(transText);
                done = true;
                break;
            }
        }
        if (!done) {
            resultList.add(new AsrResultBean(origText, transText));
        }
        // Refreshes the whole list, since either an existing row changed or a new one shifted the
        // toolbar position.
        notifyDataSetChanged();
        return resultList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A position equal to the data size is the toolbar row, so its text, progress and error
        // views are hidden.
        if (position == resultList.size()) {
            holder.llTool.setVisibility(View.VISIBLE);
            holder.tvTransTxt.setVisibility(View.GONE);
            holder.tvOrigTxt.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.rlTransError.setVisibility(View.GONE);
            // These listeners read resultList when tapped, so they use the data current at the
            // tap, not at bind time.
            holder.ivPlayTrans.setOnClickListener(v -> playTranslation(v));
            holder.ivCopyTrans.setOnClickListener(v -> copyTranslation(v));
            holder.ivFillTrans.setOnClickListener(v -> enlargeResult(v));
            holder.ivShareTrans.setOnClickListener(v -> shareTranslation(v));
        } else {
            holder.llTool.setVisibility(View.GONE);
            holder.tvOrigTxt.setVisibility(View.VISIBLE);
            holder.tvOrigTxt.setText(resultList.get(position).getOrigText());
            // TextUtils.isEmpty is true for both null and "", which means a pending request. The
            // text is cleared so a recycled view shows no earlier row's translation.
            if (TextUtils.isEmpty(resultList.get(position).getTransText())) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.tvTransTxt.setVisibility(View.VISIBLE);
                holder.rlTransError.setVisibility(View.GONE);
                holder.tvTransTxt.setText("");
            } else if ("null".equals(resultList.get(position).getTransText())) {
                holder.progressBar.setVisibility(View.GONE);
                holder.tvTransTxt.setVisibility(View.GONE);
                holder.rlTransError.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.tvTransTxt.setVisibility(View.VISIBLE);
                holder.rlTransError.setVisibility(View.GONE);
                holder.tvTransTxt.setText(resultList.get(position).getTransText());
            }
            // The listener is set in all three states, but the error area is visible only in the
            // failed state, so only that state can trigger a retry.
            holder.rlTransError.setOnClickListener(v -> reTranslateItem(position, v));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, the toolbar included, uses item_asr; viewType is ignored, and binding toggles
        // which parts are visible.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_asr, parent, false);
        MyViewHolder mvh = new MyViewHolder(view);
        return mvh;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOrigTxt;
        private TextView tvTransTxt;
        private LinearLayout llTool;
        private ImageView ivPlayTrans;
        private ImageView ivCopyTrans;
        private ImageView ivFillTrans;
        private ImageView ivShareTrans;
        private ProgressBar progressBar;
        private RelativeLayout rlTransError;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvOrigTxt = itemView.findViewById(R.id.tv_asr_orig_txt);
            tvTransTxt = itemView.findViewById(R.id.tv_asr_trans_txt);
            llTool = itemView.findViewById(R.id.ll_asr_tool);
            ivPlayTrans = itemView.findViewById(R.id.iv_play_trans_content);
            ivCopyTrans = itemView.findViewById(R.id.iv_copy_trans_content);
            ivFillTrans = itemView.findViewById(R.id.iv_fill_trans_content);
            ivShareTrans = itemView.findViewById(R.id.iv_share_trans_content);
            progressBar = itemView.findViewById(R.id.pb_trans_progress);
            rlTransError = itemView.findViewById(R.id.rl_asr_trans_error);
        }
    }
}
