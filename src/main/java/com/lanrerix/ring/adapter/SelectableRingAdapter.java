/*
 * Shows the saved rings with a title and a duration. In normal mode each row has a radio button
 * that marks the current ring; in edit mode it has a checkbox for multi-selection instead. Each
 * bind checks that the ring's uri can still be opened. If it cannot, the row shows a not-playable
 * label, and tapping it opens a dialog. A radio click stores the ring id in shared preferences,
 * sets the uri as the system ringtone and redraws. A checkbox click toggles the ring in
 * selectedRings and then asks RingListFragment to update its count.
 */
package com.lanrerix.ring.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrerix.ring.R;
import com.lanrerix.ring.fragment.RingListFragment;
import com.lanrerix.ring.model.RingItem;
import com.lanrerix.ring.util.MediaUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SelectableRingAdapter extends BaseAdapter {
    /**
     * Starts empty so the list can be counted before setRings is called. setRings may later set it
     * to null, which getCount treats as zero rows.
     */
    private List<RingItem> rings = new ArrayList<>();
    private boolean editMode;
    private Context context;
    private SimpleDateFormat timeFormat;
    private SharedPreferences preferences;
    /**
     * Owned by this adapter and handed out live by getSelectedRings. Membership is tested with
     * contains and remove, so it depends on RingItem.equals.
     */
    private ArrayList<RingItem> selectedRings;
    private RingListFragment listener;

    public SelectableRingAdapter(Context context, RingListFragment listener) {
        this.context = context;
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // current_ring_key holds the getId() value of the current ring; getView reads it and
        // the radio click writes it.
        preferences = context.getSharedPreferences("rwl_sp", Context.MODE_PRIVATE);
        if (selectedRings == null) {
            selectedRings = new ArrayList<>();
        }
        this.listener = listener;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row keeps this holder in its tag, and a recycled row reuses the one in its tag.
        // All four views are looked up again on every bind.
        RingViewHolder viewHolder = new RingViewHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.selectable_ring_item_layout, null);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RingViewHolder) view.getTag();
        }

        viewHolder.titleView = view.findViewById(R.id.text1);
        viewHolder.checkBox = view.findViewById(R.id.checkbox);
        viewHolder.durationView = view.findViewById(R.id.text2);
        viewHolder.radioButton = view.findViewById(R.id.radiobutton);

        final RingItem ring = rings.get(position);
        viewHolder.titleView.setText(ring.getTitle());

        // a ring whose uri can no longer be opened is shown as not playable
        boolean isPlayable = true;
        // Only FileNotFoundException marks the ring as not playable. Any other IOException, such
        // as one from close, leaves it playable.
        try {
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.parse(ring.getUri()), "r");
            if (fd != null) {
                fd.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isPlayable = false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (isPlayable) {
            viewHolder.durationView.setText(timeFormat.format(Long.valueOf(ring.getLength())));
            viewHolder.durationView.setTextColor(context.getResources().getColor(R.color.textPrimary));
            // Clears the dialog listener that a recycled not-playable row may still carry.
            viewHolder.durationView.setOnClickListener(null);
        } else {
            viewHolder.durationView.setText(context.getResources().getString(R.string.ring_not_plyable));
            viewHolder.durationView.setTextColor(context.getResources().getColor(R.color.reject_icon_normal));
            viewHolder.durationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.ring_not_plyable_message));
                    // The confirm button has an empty handler, so pressing it only dismisses the
                    // dialog.
                    builder.setPositiveButton(context.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                }
            });
        }

        // This matches the row id against the stored key, which defaults to 0.
        viewHolder.radioButton.setChecked(ring.getId() == preferences.getInt("current_ring_key", 0));
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                // The id is read through position instead of the captured ring. Both refer to the
                // same item as long as the list is not replaced before the click.
                editor.putInt("current_ring_key", rings.get(position).getId());
                // commit writes synchronously, so the new id is stored before notifyDataSetChanged
                // rebinds the rows and compares ids again.
                editor.commit();
                // The same uri is set as the default for TYPE_RINGTONE and for whatever type
                // MediaUtil.getRingtoneType returns.
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                        Uri.parse(ring.getUri()));
                RingtoneManager.setActualDefaultRingtoneUri(context, MediaUtil.getRingtoneType(),
                        Uri.parse(ring.getUri()));
                // Rebinding moves the radio check from the old current ring to this one on every
                // visible row.
                notifyDataSetChanged();
            }
        });

        viewHolder.checkBox.setChecked(selectedRings.contains(ring));
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by list membership, not by the checkbox state, and the redraw that
                // follows sets the check from the list.
                if (!selectedRings.contains(ring)) {
                    selectedRings.add(ring);
                } else {
                    selectedRings.remove(ring);
                }
                notifyDataSetChanged();
                // The fragment is told only after the selection has changed, so it reads the
                // updated list.
                listener.updateSelectedCount();
            }
        });

        // Edit mode shows only the checkbox and normal mode only the radio button. Call
        // notifyDataSetChanged after setEditMode to see the switch.
        if (editMode) {
            viewHolder.radioButton.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.radioButton.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The list is replaced whenever another list object is given. Nothing is redrawn here.
     */
    public void setRings(ArrayList<RingItem> rings) {
        if (rings != this.rings) {
            this.rings = rings;
        }
    }

    /**
     * Does not redraw, so rows keep their checks until notifyDataSetChanged is called.
     */
    public void clearSelection() {
        selectedRings.clear();
    }

    /**
     * This is the adapter's own list, so any change a caller makes also changes what the rows
     * show.
     */
    public ArrayList<RingItem> getSelectedRings() {
        return selectedRings;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Adds without a duplicate check and without a redraw, so calling it twice for one index
     * stores the ring twice.
     */
    public void selectRing(int index) {
        selectedRings.add(rings.get(index));
    }

    private class RingViewHolder {
        private TextView titleView;
        private TextView durationView;
        private CheckBox checkBox;
        private RadioButton radioButton;
    }
}
