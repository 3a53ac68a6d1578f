package com.dd.vactor.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.vactor.component.LoadingTipsFactory;

import java.util.List;

/**
 * Base of the app's list adapters. The list is shared with the caller, which changes it and then
 * notifies; a null item is the "load more" row at the end of the list and gets the loading tips
 * view instead of a row of the subclass.
 */
public abstract class AbstractListAdapter<T> extends RecyclerView.Adapter<AbstractListAdapter.ItemViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    protected Context context;
    protected List<T> list;

    private OnItemClickListener onItemClickListener;

    public AbstractListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract ItemViewHolder createCustomViewHolder(ViewGroup parent);

    public abstract void bindCustomViewHolder(ItemViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item marks the loading row.
        return list.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View loadingTips = LoadingTipsFactory.newInstance(LayoutInflater.from(parent.getContext()));
            loadingTips.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder(loadingTips);
        }
        return createCustomViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        if (list.get(position) == null) {
            // The loading row needs no binding and gets no click listener.
            return;
        }
        bindCustomViewHolder(holder, position);
        // The row root is what the listener gets, so callers can read the tag a subclass set on it.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound one goes stale after
                // inserts or removals. NO_POSITION means the row is being removed.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes the trailing null loading row when the caller has added one.
        return list.size();
    }

    /**
     * In a grid the loading row takes the whole width.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a layout manager set before the adapter is attached is seen here. This replaces any
        // SpanSizeLookup it already had.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, each item takes 1 column and the loading row takes
                    // all 3.
                    return getItemViewType(position) == TYPE_LOADING ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
