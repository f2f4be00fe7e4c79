/*
 * Shows the user's type-1 rings from RingRepository in a list, plays a ring on tap, and lets a
 * long press enter a selection mode in which the chosen rings can be deleted. The rings field is
 * the shared list: refreshRings (run on resume and on a local "changeui" broadcast) and the delete
 * result both replace it, then applyDefaultRingtone and the adapter are updated from it. Slow work
 * runs on plain threads that report back through the handler, which closes the progress dialog and
 * updates the views on the main thread. The add button opens a bottom popup with two choices, and
 * each choice launches an add activity.
 */
package com.lanrerix.ring.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.activity.AddRingActivity;
import com.lanrerix.ring.activity.AddRingFromStorageActivity;
import com.lanrerix.ring.adapter.SelectableRingAdapter;
import com.lanrerix.ring.database.RingRepository;
import com.lanrerix.ring.model.RingItem;
import com.lanrerix.ring.util.MediaUtil;
import com.lanrerix.ring.util.ScreenUtil;

import java.util.ArrayList;

/**
 * The ring list fragment.
 */
public class RingListFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    // The activity, popup, background dialog.
    private Activity activity;
    /**
     * Rebuilt on every add-button click. The two popup buttons dismiss this latest instance before
     * launching their activity.
     */
    private PopupWindow addPopup;
    /**
     * Replaced by each add or delete action, so the handler dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog = null;
    // The dao
    private RingRepository ringDao;
    // The shared preferences
    private SharedPreferences prefs;
    // The array rings
    private ArrayList<RingItem> rings = new ArrayList<>();
    // The rings view
    private LinearLayout editBar;
    /**
     * Also serves as the anchor view when the add popup is shown.
     */
    private ListView listView;
    private TextView cancelEditButton;
    private TextView deleteButton;
    private ImageButton addButton;
    // The adapter
    private SelectableRingAdapter adapter;
    // If ignore the next click event
    private boolean ignoreNextClick = false;
    // The current ring id
    private int currentRingId = 0;
    //广播接收器
    private ChangeUiReceiver receiver;
    //过滤器
    private IntentFilter filter;
    // The handler.
    private Handler handler = new Handler() {
        // Runs on the main thread and applies results posted by worker threads. Every handled code
        // first closes the progress dialog if it is showing.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Reloads the list views the same way refreshRings does, after closing the dialog.
                case 321:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    applyDefaultRingtone();
                    adapter.setRings(rings);
                    adapter.notifyDataSetChanged();
                    showFirstTimeHint();
                    break;
                // This is sent by the delete thread with the reloaded list, so edit mode is left
                // with a fresh list.
                case 189:
                    // The selected rings have been deleted
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The old list object is emptied before rings points at the reloaded list from
                    // msg.obj, which the adapter then receives.
                    rings.clear();
                    rings = (ArrayList<RingItem>) msg.obj;
                    applyDefaultRingtone();
                    adapter.setRings(rings);
                    // Edit mode is left in both the fragment's bars and the adapter, and the
                    // selection is dropped, so no deleted item stays selected.
                    setEditMode(false);
                    adapter.clearSelection();
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    break;
                // Sent once an add activity has been started, or when deleting fails; it only
                // closes the dialog.
                case 65536:
                    // The add activity has been started, or deleting failed
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringlist, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the receiver stops calling
        // refreshRings once the fragment is destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //initialize the activity
        activity = getActivity();

        View mView = getView();
        addButton = mView.findViewById(R.id.fab_addButton);
        addButton.setOnClickListener(this);

        listView = mView.findViewById(R.id.listView);
        adapter = new SelectableRingAdapter(activity, this);
        listView.setAdapter(adapter);

        TextView emptyText = mView.findViewById(R.id.empty);
        // The empty text shows whenever the adapter has no rows.
        listView.setEmptyView(emptyText);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        editBar = mView.findViewById(R.id.editBar);
        cancelEditButton = mView
                .findViewById(R.id.cancel_button);
        deleteButton = mView.findViewById(R.id.delete_button);
        cancelEditButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        //创建广播接收器对象
        receiver = new ChangeUiReceiver();
        //创建IntentFilter对象
        filter = new IntentFilter();
        // Any local broadcast with the "changeui" action reloads the list through
        // ChangeUiReceiver.
        filter.addAction("changeui");
        //注册广播
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a focusable, screen-wide popup at the bottom of the list and dims the window
            // to half opacity; the dismiss listener restores full opacity. Both popup buttons
            // route back into this same onClick.
            case R.id.fab_addButton: {
                View popupBody = ((LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.popup_addbutton, null);
                addPopup = new PopupWindow(popupBody, ScreenUtil.getScreenWidth(activity),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A non-null background is what lets a PopupWindow close on outside touches on
                // older platform versions.
                addPopup.setBackgroundDrawable(new BitmapDrawable());
                addPopup.setAnimationStyle(R.style.popup_animation);
                addPopup.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
                setBackgroundAlpha(1);
                addPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setBackgroundAlpha(2);
                    }
                });
                TextView addRingButton = popupBody
                        .findViewById(R.id.button_add_ring);
                TextView localAddButton = popupBody
                        .findViewById(R.id.button_local_add);
                addRingButton.setOnClickListener(this);
                localAddButton.setOnClickListener(this);
                break;
            }
            case R.id.button_local_add:
                addPopup.dismiss();
                progressDialog = ProgressDialog.show(activity, "wait", "loading", true);
                progressDialog.show();
                // The add activity is started from a worker thread, which then posts 65536 so the
                // handler closes the dialog on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bundle bundle = new Bundle();
                            // Both add paths pass type_key 1 in the intent extras.
                            bundle.putInt("type_key", 1);
                            Intent intent = new Intent(activity, AddRingFromStorageActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            Message message = new Message();
                            message.what = 65536;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case R.id.button_add_ring:
                addPopup.dismiss();
                progressDialog = ProgressDialog.show(activity, "wait", "loading", true);
                // Unlike the delete dialog, this one can be closed by touching outside it.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type_key", 1);
                            Intent intent = new Intent(activity, AddRingActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            Message message = new Message();
                            message.what = 65536;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case R.id.cancel_button:
                // Leaves edit mode without deleting: the bars swap back, the selection is cleared
                // and the list redraws.
                setEditMode(false);
                adapter.clearSelection();
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete_button:
                progressDialog = ProgressDialog.show(activity, "wait", "deleting", true);
                // The delete dialog ignores outside touches, so it stays up until the handler
                // closes it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each selected ring is removed by id from the "ringlist" table; the
                            // list is then reloaded on this worker thread and handed to the 189
                            // handler, which replaces rings on the main thread.
                            ArrayList<RingItem> selected = adapter.getSelectedRings();
                            int size = selected.size();
                            for (int i = 0; i < size; i++) {
                                ringDao.deleteRing("ringlist", String.valueOf(selected.get(i).getId()));
                            }
                            Message message = new Message();
                            message.what = 189;
                            message.obj = ringDao.getRingsByType(1);
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure only the dialog closes; edit mode and the selection stay
                            // as they were, so the user can press delete again.
                            handler.sendEmptyMessage(65536);
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // onItemLongClick returns false, so a click is also delivered after a long press, and
        // ignoreNextClick stops that click from playing the ring. The position indexes rings,
        // which matches the adapter because every reload passes this same list to setRings.
        if (!this.ignoreNextClick) {
            MediaUtil.playRing(activity, rings.get(position).getUri(), MediaUtil.getStreamType());
        }
        this.ignoreNextClick = false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Enters edit mode with the pressed row as the first selection and shows the count on the
        // delete button.
        setEditMode(true);
        adapter.setEditMode(true);
        adapter.selectRing(position);
        adapter.notifyDataSetChanged();
        updateSelectedCount();
        this.ignoreNextClick = true;
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The repository is fetched on the first resume, before refreshRings or any delete thread
        // uses it.
        if (ringDao == null) {
            ringDao = MyApplication.getInstance().getDatabase();
        }
        refreshRings();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reloads the rings from the database and refreshes the list.
     */
    private void refreshRings() {
        // The previous list is emptied and then replaced by a fresh list of type-1 rings from the
        // repository.
        rings.clear();
        rings = ringDao.getRingsByType(1);
        applyDefaultRingtone();
        adapter.setRings(rings);
        adapter.notifyDataSetChanged();
        showFirstTimeHint();
    }

    /**
     * This method is used to show the auto start hint the first time rings exist.
     */
    private void showFirstTimeHint() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The hint shows at most once. The flag defaults to true and is cleared right after the
        // dialog is shown, and commit writes it synchronously. An empty list defers the hint to a
        // later reload.
        if (defaultPrefs.getBoolean("firstSetAccess", true) && rings.size() > 0) {
            new AutoStartDialogFragment().show(getActivity().getSupportFragmentManager(), "renwoling");
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putBoolean("firstSetAccess", false);
            editor.commit();
        }
    }

    /**
     * The method is used to apply the default ringtone when the current ring
     * is no longer in the list.
     */
    private void applyDefaultRingtone() {
        // On API 23 and above without the write-settings permission, the method returns early and
        // leaves the stored ring id untouched, even if that ring is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            getResources().getString(R.string.no_write_settings_permission);
            return;
        }
        if (prefs == null) {
            prefs = activity.getSharedPreferences("rwl_sp", Context.MODE_PRIVATE);
        }
        // The stored id defaults to 0 when nothing has been saved.
        currentRingId = prefs.getInt("current_ring_key", 0);
        int size = rings.size();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            if (currentRingId == rings.get(i).getId()) {
                found = true;
                break;
            }
        }
        // Example: a stored id of 7 with rings of ids 3 and 5 finds no match. Id 3 is then saved,
        // and ring 3's URI becomes both the default ringtone and the default for
        // MediaUtil.getRingtoneType(). An empty list changes nothing.
        if (!found && size > 0) {
            currentRingId = rings.get(0).getId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("current_ring_key", currentRingId);
            editor.commit();
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE,
                    Uri.parse(rings.get(0).getUri()));
            RingtoneManager.setActualDefaultRingtoneUri(activity, MediaUtil.getRingtoneType(),
                    Uri.parse(rings.get(0).getUri()));
        }
    }

    /**
     * Shows the number of selected rings on the delete button.
     */
    public void updateSelectedCount() {
        // The count is appended directly after the label string; with two rings selected, the
        // label is followed by "2".
        deleteButton.setText(activity.getResources().getString(R.string.delete_selected_count)
                + adapter.getSelectedRings().size());
    }

    /**
     * The method is to set the edit mode.
     *
     * @param editMode whether enter or quit the edit mode.
     */
    private void setEditMode(boolean editMode) {
        // Only swaps the edit bar and the add button. Callers set the adapter's own edit mode
        // separately.
        if (editMode) {
            editBar.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        } else {
            editBar.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dims the window while the popup is shown (1) and restores it (2).
     */
    private void setBackgroundAlpha(int state) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // State 1 halves the window opacity, and state 2 restores full opacity with no dimming.
        // Any other value writes the attributes back unchanged.
        if (state == 1) {
            attributes.alpha = 0.5F;
        } else if (state == 2) {
            attributes.alpha = 1.0F;
            attributes.dimAmount = 0.0F;
        }
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Reloads the rings when the UI should change.
     */
    class ChangeUiReceiver extends BroadcastReceiver {
        /**
         * Registered through LocalBroadcastManager, so it runs on the main thread and can refresh
         * the views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRings();
        }

    }
}
