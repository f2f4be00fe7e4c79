/*
 * Lists rings in AddRingActivity, each with a title, an mm:ss duration and a checkbox. The
 * selection belongs to the activity. getView reads getSelectedRings to set each checkbox. A click
 * calls addRing or removeRing and then updateCount, so the activity can refresh its count.
 */
package com.lanrerix.ring.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrerix.ring.R;
import com.lanrerix.ring.activity.AddRingActivity;
import com.lanrerix.ring.model.RingItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AddRingAdapter extends BaseAdapter {
    private List<RingItem> rings;
    private AddRingActivity activity;
    private SimpleDateFormat timeFormat;

    public AddRingAdapter(AddRingActivity activity, List<RingItem> rings) {
        this.rings = rings;
        this.activity = activity;
        // Lengths are milliseconds shown as minutes and seconds, and UTC keeps the device offset
        // out of the result, so 125000 shows as 02:05.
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
        // A new row stores this holder as its tag, and a recycled row takes the holder from its
        // tag instead. The child views are looked up again on every bind in both cases.
        AddRingViewHolder viewHolder = new AddRingViewHolder();
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.selectable_ring_item_layout2, null);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AddRingViewHolder) view.getTag();
        }

        viewHolder.titleView = view.findViewById(R.id.text1_2);
        viewHolder.checkBox = view.findViewById(R.id.checkbox2);
        viewHolder.durationView = view.findViewById(R.id.text2_2);

        final RingItem ring = rings.get(i);
        viewHolder.titleView.setText(ring.getTitle());
        // The stored length goes through Long.valueOf before formatting, so the formatter gets a
        // millisecond count.
        viewHolder.durationView.setText(timeFormat.format(Long.valueOf(ring.getLength())));
        // The check state is taken from the activity on each bind, so a recycled row does not keep
        // the previous ring's check.
        viewHolder.checkBox.setChecked(activity.getSelectedRings().contains(ring));

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state the user chose.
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

    private class AddRingViewHolder {
        private TextView titleView;
        private TextView durationView;
        private CheckBox checkBox;
    }
}
