// Stand-in for the IM kit's message list: a ListView that asks for more rows when scrolled to an end.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class AutoRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean hasMore = true;

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (listener == null || refreshing || !hasMore || total == 0 || visible == total) {
                    return;
                }
                if (first == 0) {
                    refreshing = true;
                    listener.onRefreshFromStart();
                } else if (first + visible >= total) {
                    refreshing = true;
                    listener.onRefreshFromEnd();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh that added count rows (step per page); no more asking once hasMore is false. */
    public void onRefreshComplete(int count, int step, boolean hasMore) {
        refreshing = false;
        this.hasMore = hasMore;
    }
}
