/*
 * Binds two rings into ToadyNewRingListAdapter inside a real RecyclerView, then checks the text of
 * a row and that the adapter has a load-more module. The anonymous subclass is the only place that
 * gives the adapter a row layout, so it supplies the view that callers of the adapter would.
 */
package com.lanrerix.ring.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanrerix.ring.R;
import com.lanrerix.ring.bombtable.RingList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * J15: the new-rings rows, through a caller's subclass that supplies the row view.
 */
@RunWith(RobolectricTestRunner.class)
public class ToadyNewRingListAdapterTest {

    @Test
    public void rowsShowTheRingNamesAndTheAdapterLoadsMore() {
        // The override inflates selectable_ring_item_layout without attaching it to the parent, as
        // a RecyclerView row must be. createBaseViewHolder then wraps the view for the adapter's
        // bind step, which fills text1 with the ring name.
        ToadyNewRingListAdapter adapter = new ToadyNewRingListAdapter() {
            @Override
            protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
                return createBaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.selectable_ring_item_layout, parent, false));
            }
        };
        RingList first = new RingList();
        first.setRingName("海浪");
        RingList second = new RingList();
        second.setRingName("鸟鸣");
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        adapter.setList(Arrays.asList(first, second));
        // A RecyclerView creates no child views until it is measured and laid out. Exact specs of
        // 1080 by 1920 leave room for both rows, so getChildAt(1) below is bound to the second
        // ring in the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals("鸟鸣", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
        assertNotNull(adapter.getLoadMoreModule());
    }
}
