/*
 * Lets the user pick one of three ring-change modes with three radio buttons, and stores the
 * choice through RingRepository. onActivityCreated reads the stored style, checks the matching
 * button and routes all three buttons to onClick. onClick unchecks the other two buttons itself
 * and writes the new style code, so one button stays checked after each click. The stored code is
 * the only state shared with the rest of the app.
 */
package com.lanrerix.ring.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.database.RingRepository;

/**
 * The ring mode chooser.
 */
public class RingModeFragment extends Fragment implements View.OnClickListener {

    // The dao
    private RingRepository ringDao;
    // The ring modes
    private RadioButton keepRadio;
    private RadioButton inOrderRadio;
    private RadioButton randomRadio;
    // The default mode
    private int mode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringlistemode, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The repository must be fetched before its stored style can be read.
        if (ringDao == null) {
            ringDao = MyApplication.getInstance().getDatabase();
        }
        // A stored value other than 0, 1 or 3 leaves every button unchecked.
        mode = ringDao.getRingStyle();

        View mView = getView();
        // The ids named ring_mode, vibrate_mode and silent_mode hold the keep, in-order and random
        // buttons respectively.
        keepRadio = mView.findViewById(R.id.ring_mode);
        inOrderRadio = mView.findViewById(R.id.vibrate_mode);
        randomRadio = mView.findViewById(R.id.silent_mode);

        // Stored modes, as RingChangeService reads them: 1 keeps the ring, 3 changes it in order,
        // 0 at random
        keepRadio.setChecked(mode == 1);
        inOrderRadio.setChecked(mode == 3);
        randomRadio.setChecked(mode == 0);

        keepRadio.setOnClickListener(this);
        inOrderRadio.setOnClickListener(this);
        randomRadio.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case writes only if the clicked button is checked after the click, and then clears
        // the other two. For example, tapping the in-order button stores 3 and unchecks keep and
        // random.
        switch (view.getId()) {
            case R.id.ring_mode:
                if (keepRadio.isChecked()) {
                    inOrderRadio.setChecked(false);
                    randomRadio.setChecked(false);
                    ringDao.updateRingStyle(1);
                }
                break;
            case R.id.silent_mode:
                if (randomRadio.isChecked()) {
                    inOrderRadio.setChecked(false);
                    keepRadio.setChecked(false);
                    ringDao.updateRingStyle(0);
                }
                break;
            case R.id.vibrate_mode:
                if (inOrderRadio.isChecked()) {
                    keepRadio.setChecked(false);
                    randomRadio.setChecked(false);
                    ringDao.updateRingStyle(3);
                }
                break;
            default:
                break;
        }
    }

}
