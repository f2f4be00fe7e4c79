/*
 * Shows a dialog asking the user to let the app start automatically, with one button that opens a
 * device-specific auto-start settings screen and one that dismisses the dialog. onCreateView
 * builds the view and routes both buttons to onClick, and it hides the settings button unless
 * MediaUtil.isSpecialBrand() returns true. onStart then sizes the window to 85% of the screen.
 * openAutoStartSettings picks a system-manager activity by Build.BRAND and falls back to this
 * app's details page for brands it does not recognise.
 */
package com.lanrerix.ring.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanrerix.ring.R;
import com.lanrerix.ring.util.LogUtil;
import com.lanrerix.ring.util.MediaUtil;

/**
 * Dialog asking the user to allow the app to start automatically.
 */

public class AutoStartDialogFragment extends DialogFragment implements View.OnClickListener{


    private TextView settingsButton;

    private TextView cancelButton;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own size parameters are not applied;
        // the window size is set later in onStart.
        View view=inflater.inflate(R.layout.dialog_set_auto_start,null);
        settingsButton=view.findViewById(R.id.btnOpenSettings);
        cancelButton=view.findViewById(R.id.btnIgnore);
        cancelButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        // When isSpecialBrand() is false, only the ignore button remains.
        if(!MediaUtil.isSpecialBrand()){
            settingsButton.setVisibility(View.GONE);
        }

        // A transparent window background lets the layout's own drawable show without the default
        // dialog frame.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置点击无处收起
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do nothing, so the ignore button or the back key is needed to
        // close it.
        this.getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog=this.getDialog();
        if(dialog!=null){
            DisplayMetrics dm=new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // onStart runs once the dialog window exists, so this layout overrides the inflated
            // size. For example, a 1080x2340 screen gives a 918x1989 window.
            dialog.getWindow().setLayout((int)(dm.widthPixels*0.85),(int) (dm.heightPixels*0.85));
        }

    }



    private void openAutoStartSettings(Context context) {
        String brand = Build.BRAND;
        LogUtil.debug("手机型号是"+brand);
        Intent intent = new Intent();
        ComponentName componentName = null;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The brand is compared in lower case. Honor uses startsWith, so any brand string
        // beginning with "honor" also matches.
        if (brand.toLowerCase().equals("redmi") || brand.toLowerCase().equals("mi") || brand.toLowerCase().equals("xiaomi")) {
            // 小米
            componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (brand.toLowerCase().equals("huawei") || brand.toLowerCase().startsWith("honor")) {
            //华为 荣耀
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (brand.toLowerCase().equals("vivo")) {
            //vivo
            componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        } else if (brand.toLowerCase().equals("zte")) {
            // 中兴
            componentName = new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager");
        } else if (brand.toLowerCase().equals("oppo")) {
            // oppo
            componentName = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
        } else if ("samsung".equals(brand.toLowerCase())) {
            //三星
            componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
        } else {
            // Brands not listed above open the system app-details page for this package and return
            // before the component launch below.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
            return;
        }

        intent.setComponent(componentName);
        // The named component may not exist on a given device, so the launch is wrapped and a
        // failure leaves the dialog open.
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Ignore cancels the dialog. The settings button opens settings but leaves the dialog
        // showing.
        switch (v.getId()){
            case R.id.btnIgnore:
                this.getDialog().cancel();
                break;
            case R.id.btnOpenSettings:
                openAutoStartSettings(getActivity());
                break;
                default:
                    break;
        }

    }
}
