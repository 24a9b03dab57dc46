/*
 * Lists saved translations, with each row showing its original and result text, and reports taps
 * and long presses to an optional listener. setDataList replaces all items and redraws every row.
 * The listener can be set or replaced at any time, and clicks made while it is null are ignored.
 */
package com.xz.arabic.persian.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xz.arabic.persian.translator.R;

import java.util.ArrayList;
import java.util.List;

import app.universal.db.TranslateBean;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Context context;
    /**
     * Holds its own list: setDataList copies the items in, so later changes to the caller's list
     * do not appear here.
     */
    private List<TranslateBean> historyList;
    private ItemClickListener itemClickListener;

    public HistoryAdapter(Context context) {
        this.context = context;
        historyList = new ArrayList<>();
    }

    /**
     * @param position 下标
     */
    private void dispatchItemClick(int position, View view) {
        // With no listener set, the tap is dropped; otherwise the bean at the position captured at
        // bind time is passed on.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(historyList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void setDataList(List<TranslateBean> list) {
        // Passing an empty list empties the view.
        historyList.clear();
        historyList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvOrigin.setText(historyList.get(position).getStrOrigin());
        holder.tvResult.setText(historyList.get(position).getStrResult());

        // position is captured at bind time and reused by both the tap and the long-press
        // handlers.
        holder.rlParent.setOnClickListener(v -> dispatchItemClick(position, v));
        holder.rlParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    // Ignores a position that no longer exists, e.g. a row bound at 4 while the
                    // list now holds 3 items; the press is still consumed.
                    if (position < historyList.size()) {
                        itemClickListener.onItemLongClick(historyList.get(position));
                    }
                }
                // Consumes the long click, so the normal click does not also run on release.
                return true;
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_trans_history, parent, false);
        MyViewHolder mvh = new MyViewHolder(view);
        return mvh;
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlParent;
        private TextView tvOrigin;
        private TextView tvResult;
        public MyViewHolder(View itemView) {
            super(itemView);
            rlParent = itemView.findViewById(R.id.rl_history_parent);
            tvOrigin = itemView.findViewById(R.id.tv_history_origin);
            tvResult = itemView.findViewById(R.id.tv_history_result);
        }
    }

    /**
     * Both callbacks must be implemented, even if only one is needed.
     */
    public interface ItemClickListener {
        void onItemClick(TranslateBean bean);
        void onItemLongClick(TranslateBean bean);
    }
}
