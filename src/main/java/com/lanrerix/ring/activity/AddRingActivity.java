/*
 * Lists the device's built-in ringtones or notification sounds that are not yet saved for the
 * chosen ring type, lets the user preview and select them, and stores the selection in the
 * repository. onCreate reads the type, wires the views, creates the shared list and its adapter,
 * then fills that list through loadRings. The selection lives in selectedRings, which the public
 * addRing and removeRing change and the select-all toggle replaces wholesale. Confirm saves on a
 * worker thread and hands back to the main-thread handler, which closes the dialog and finishes
 * the screen.
 */
package com.lanrerix.ring.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.model.RingItem;
import com.lanrerix.ring.adapter.AddRingAdapter;
import com.lanrerix.ring.database.RingRepository;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddRingActivity extends Activity implements View.OnClickListener {

    /**
     * Created only when confirm is pressed with a non-empty selection, which is also the only path
     * that sends the handler its message.
     */
    private ProgressDialog progressDialog = null;

    private RingtoneManager ringtoneManager;

    /**
     * allRings is the very list handed to the adapter, so it is filled in place and followed by
     * notifyDataSetChanged. selectedRings holds the picks that confirm writes.
     */
    private ArrayList<RingItem> selectedRings, allRings;

    private TextView titleView;

    private TextView toggleAllView;

    private TextView cancelView;

    private TextView confirmView;

    private ListView listView;

    /**
     * Holds at most one preview player; playPreview replaces it and onPause releases it.
     */
    private MediaPlayer mediaPlayer;

    private AnimationSet animationSet;

    private AddRingAdapter ringAdapter;

    private RingRepository database;

    /**
     * A value of 1 makes loadRings query ringtones and sets the local-ringtone title; any other
     * value queries notification sounds. Every saved row is tagged with it.
     */
    private int ringType = 0;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs there and may dismiss the dialog and call finish.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // selected rings have been saved
            if (msg.what == 0x10000) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_ring_layout);
        Bundle bundle = getIntent().getExtras();
        // With no extras the screen defaults to ringtones; with extras but no "type_key", getInt
        // yields 0.
        if (bundle == null){
            ringType = 1;
        }else {
            ringType = bundle.getInt("type_key");
        }
        if (selectedRings == null) {
            selectedRings = new ArrayList<RingItem>();
        }
        // The repository must be in place before loadRings, which reads the saved rings from it.
        database = MyApplication.getInstance().getDatabase();
        initViews();
        if (ringtoneManager == null) {
            ringtoneManager = new RingtoneManager(this);
        }
        allRings = new ArrayList<RingItem>();
        // The adapter and the activity share this one list instance, so filling allRings in
        // loadRings is what makes rows appear.
        ringAdapter = new AddRingAdapter(this, allRings);
        listView.setAdapter(ringAdapter);
        loadRings();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes allRings directly, which lines up with the rows because the
                // adapter was given the same list.
                Uri playUri = Uri.parse(allRings.get(position).getUri());
                playPreview(playUri);
            }
        });
        ImmersionBar.with(this).statusBarColor(R.color.color_2990FF).fitsSystemWindows(true).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        allRings.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here keeps a preview from playing on after the screen loses focus, and the
        // null reset lets the next playPreview start from a clean state.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        toggleAllView = findViewById(R.id.tv_select_all_rings);
        cancelView = findViewById(R.id.tv_cancel_add);
        confirmView = findViewById(R.id.tv_confirm_add);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        toggleAllView.setOnClickListener(this);
        // Only type 1 changes the title; other types keep the layout's own text.
        if (ringType == 1){
            titleView.setText(getResources().getString(R.string.local_ring_tone));
        }
        listView = findViewById(R.id.listview);
        // Runs before any ring is loaded or picked, so the confirm button starts in its zero-count
        // state.
        updateCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_add:
                finish();
                break;
            case R.id.tv_confirm_add:
                if (selectedRings.size() == 0) {
                    Toast.makeText(this, R.string.not_select_ring, Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = ProgressDialog.show(this, "loading", "loading", true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // Saving runs off the main thread and only the handler message comes back. If
                    // saveSelectedRings throws, the trace is printed and no message is sent, so
                    // the dialog stays up and the screen stays open.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveSelectedRings();
                                Message message = new Message();
                                message.what = 0x10000;
                                handler.sendMessage(message);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
            case R.id.tv_select_all_rings:
                // The label itself records the toggle state: while it reads select_all_ring, a tap
                // copies every listed ring into the selection and flips the label; otherwise the
                // selection is emptied and the label flips back.
                if (toggleAllView.getText().equals(getResources().getString(R.string.select_all_ring))) {
                    toggleAllView.setText(getResources().getString(R.string.deselect_all_ring));
                    selectedRings.clear();
                    for (int i = 0; i < allRings.size(); i++) {
                        selectedRings.add(allRings.get(i));
                    }
                } else {
                    toggleAllView.setText(getResources().getString(R.string.select_all_ring));
                    selectedRings.clear();
                }
                // Redraws the rows and the count so both reflect the replaced selection.
                ringAdapter.notifyDataSetChanged();
                updateCount();
                break;
            default:
                break;
        }
    }

    private void loadRings() {
        // Collects the URIs already saved for this type so those sounds can be left out of the
        // list.
        List<RingItem> rings = database.getRingsByType(ringType);
        List<String> allUris = new ArrayList<>();
        int length = rings.size();
        for (int i = 0; i < length; i++) {
            RingItem ring = rings.get(i);
            allUris.add(ring.getUri());
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = this.getContentResolver();
            // Each branch reads only _ID from internal-storage audio, filtered on the IS_RINGTONE
            // or IS_NOTIFICATION flag being "1".
            if (ringType == 1) {
                cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_RINGTONE + " = ?", new String[]{"1"}, null);
            } else {
                cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_NOTIFICATION + " = ?", new String[]{"1"}, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Uri musicUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getInt(0));
                    // skip rings that are already in the list
                    if (allUris.contains(musicUri.toString())){
                        continue;
                    }
                    // The repository builds the RingItem for this URI and type; its fields come
                    // from there, not from this cursor, which holds only _ID.
                    RingItem item = database.findRingByUri(musicUri, ringType);
                    allRings.add(item);
                }
                // Reached only when the query returned a cursor; with a null cursor the list stays
                // empty and the select-all control is not made visible.
                ringAdapter.notifyDataSetChanged();
                toggleAllView.setVisibility(View.VISIBLE);
                startListAnimation(listView);
            }
        }catch (Exception e){
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Writes one "ringlist" row per selected ring, copying filepath, length, uri and title from
     * the item and tagging it with this screen's ringType. Runs on the worker thread started by
     * confirm.
     */
    private void saveSelectedRings() {
        for (int i = 0; i < selectedRings.size(); i++) {
            RingItem item = selectedRings.get(i);
            ContentValues values = new ContentValues();
            values.put("filepath", item.getFilepath());
            values.put("length", item.getLength());
            values.put("uri", item.getUri());
            values.put("title", item.getTitle());
            values.put("ring_type", ringType);
            database.insertRow(values, "ringlist");
        }
    }

    /**
     * RingItem does not override equals, so only the same object instance is found and removed; a
     * ring not in the selection is left alone.
     */
    public void removeRing(RingItem ring) {
        if (selectedRings.contains(ring)) {
            selectedRings.remove(ring);
        }
    }

    private void playPreview(Uri uri) {
        // Stops a playing preview before starting another, so two previews never overlap. A
        // preview that has ended or failed is released too.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // A fresh player for each preview; prepare() loads the source synchronously on the calling
        // thread, here the main thread. On any caught error the trace is printed and the player
        // stays in the field until the next preview or onPause releases it.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the confirm label followed by the count: three picks give the confirm_add text plus
     * "3" in the highlight color, none gives the text plus "0" in c5.
     */
    public void updateCount() {
        if (selectedRings.size() > 0) {
            confirmView.setText(getResources().getString(R.string.confirm_add) + selectedRings.size());
            confirmView.setTextColor(getResources().getColor(R.color.color_2990FF));
        } else {
            confirmView.setText(getResources().getString(R.string.confirm_add) + "0");
            confirmView.setTextColor(getResources().getColor(R.color.c5));
        }
    }

    /**
     * Sets a layout animation that takes effect when the list next lays out its rows: each row
     * fades from 0 to full alpha while sliding down from one row height above, over 100 ms. The
     * 0.5 delay is a fraction of that duration, so rows start 50 ms apart: row 0 at 0 ms, row 1 at
     * 50 ms, row 2 at 100 ms.
     */
    private void startListAnimation(ListView mListView) {
        animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(100);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(100);
        animationSet.addAnimation(translateAnimation);

        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.5f);
        mListView.setLayoutAnimation(layoutAnimationController);
    }

    /**
     * Adds without checking for duplicates, so a ring added twice is inserted twice on confirm.
     */
    public void addRing(RingItem ring) {
        selectedRings.add(ring);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter what confirm saves.
     */
    public ArrayList<RingItem> getSelectedRings() {
        return selectedRings;
    }
}
