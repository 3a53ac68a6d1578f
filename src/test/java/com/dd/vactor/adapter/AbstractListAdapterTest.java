package com.dd.vactor.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.vactor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A list with a trailing null, as the paging screens build it: the null is the loading row, the
 * other rows are the subclass's and report clicks with their row view and position.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractListAdapterTest {

    static class TextAdapter extends AbstractListAdapter<String> {
        final List<Integer> bound = new ArrayList<>();

        TextAdapter(Activity context, List<String> list) {
            super(context, list);
        }

        @Override
        public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
            return new ItemViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void bindCustomViewHolder(ItemViewHolder holder, int position) {
            bound.add(position);
            ((TextView) holder.rootView).setText(list.get(position));
            holder.rootView.setTag(list.get(position));
        }
    }

    private RecyclerView show(Activity activity, RecyclerView.LayoutManager layoutManager, TextAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        layout(recyclerView);
        return recyclerView;
    }

    private void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    @Test
    public void theNullItemIsTheLoadingRowAndRowsReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> data = new ArrayList<>(Arrays.asList("a", "b", null));
        TextAdapter adapter = new TextAdapter(activity, data);
        final List<Object> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                clicks.add(v.getTag());
                clicks.add(position);
            }
        });
        RecyclerView recyclerView = show(activity, new LinearLayoutManager(activity), adapter);

        assertEquals(3, adapter.getItemCount());
        assertEquals(Arrays.asList(0, 1), adapter.bound);
        View loading = recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertNotNull(loading.findViewById(R.id.loading_gif));
        loading.performClick();
        assertEquals(0, clicks.size());

        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.<Object>asList("b", 1), clicks);

        // the next page replaces the loading row, as the screens do it
        data.remove(2);
        adapter.notifyItemRemoved(2);
        data.add("c");
        adapter.notifyItemInserted(2);
        layout(recyclerView);
        assertEquals("c", ((TextView) recyclerView.findViewHolderForAdapterPosition(2).itemView).getText().toString());
    }

    @Test
    public void inAGridTheLoadingRowTakesTheWholeWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        show(activity, grid, new TextAdapter(activity, new ArrayList<>(Arrays.asList("a", "b", "c", null))));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(3));
    }
}
