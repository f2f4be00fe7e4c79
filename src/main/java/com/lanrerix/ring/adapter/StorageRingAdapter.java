/*
 * Lists rings in AddRingFromStorageActivity, each with a title, an mm:ss duration and a checkbox.
 * The activity owns the selection. Each bind reads getSelectedRings to set the checkbox. Each
 * click calls addRing or removeRing and then updateCount so the activity can refresh its count.
 */
package com.lanrerix.ring.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrerix.ring.R;
import com.lanrerix.ring.activity.AddRingFromStorageActivity;
import com.lanrerix.ring.model.RingItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class StorageRingAdapter extends BaseAdapter {
    private List<RingItem> rings;
    private AddRingFromStorageActivity activity;
    private SimpleDateFormat timeFormat;

    public StorageRingAdapter(AddRingFromStorageActivity activity, List<RingItem> rings) {
        this.rings = rings;
        this.activity = activity;
        // Millisecond lengths are formatted as minutes and seconds. UTC keeps the local offset
        // out, so 90000 shows as 01:30.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getCount() {
        if (rings == null) {
            return 0;
        }
        return rings.size();
    }

    @Override
    public Object getItem(int i) {
        if (rings == null) {
            return null;
        }
        return rings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row reuses the holder kept in its tag, and a new row stores this one. Views
        // are looked up again on every call.
        StorageViewHolder viewHolder = new StorageViewHolder();
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.selectable_ring_item_layout2, null);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StorageViewHolder) view.getTag();
        }

        viewHolder.titleView = view.findViewById(R.id.text1_2);
        viewHolder.checkBox = view.findViewById(R.id.checkbox2);
        viewHolder.durationView = view.findViewById(R.id.text2_2);

        final RingItem ring = rings.get(i);
        viewHolder.titleView.setText(ring.getTitle());
        viewHolder.durationView.setText(timeFormat.format(Long.valueOf(ring.getLength())));
        // The check state is set from the activity's list on every bind, so recycled rows show the
        // right state for their new ring.
        viewHolder.checkBox.setChecked(activity.getSelectedRings().contains(ring));

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // onClick runs after the toggle, so isChecked already gives the user's new choice.
                if (checkBox.isChecked()) {
                    activity.addRing(ring);
                } else {
                    activity.removeRing(ring);
                }
                activity.updateCount();
            }
        });

        return view;
    }

    private class StorageViewHolder {
        private TextView titleView;
        private TextView durationView;
        private CheckBox checkBox;
    }
}
