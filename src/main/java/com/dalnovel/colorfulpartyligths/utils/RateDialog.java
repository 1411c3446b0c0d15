package com.dalnovel.colorfulpartyligths.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalnovel.colorfulpartyligths.MainActivity;
import com.dalnovel.policelights.R;

public class RateDialog extends Dialog implements android.view.View.OnClickListener {

    public MainActivity activity;
    public Button yesButton, noButton;

    /**
     * Opens this app's listing in the store app, and the web listing when no store app takes it.
     */
    public static void openAppListing(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    public RateDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every button, yes or no, ends by dismissing the dialog.
            case R.id.btn_yes :
                openAppListing(activity);
            default :
                break;
        }
        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }
}
