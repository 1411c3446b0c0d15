/*
 * Title-less yes/no dialog: either button closes it, and yes first opens the publisher's listing
 * in the store. openStoreListing targets the store app directly when that app is among the
 * handlers of the market search intent, and otherwise opens the same listing as a web page.
 */
package com.dalnovel.colorfulpartyligths.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalnovel.colorfulpartyligths.MainActivity;
import com.dalnovel.policelights.R;

public class PlusDialog extends Dialog implements android.view.View.OnClickListener {

    public MainActivity activity;
    public Button yesButton, noButton;

    /**
     * Static, so it works without the dialog; if no app can handle the web fallback, startActivity
     * throws.
     */
    public static void openStoreListing(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:\"+Sample+Studio"));
        PackageManager pm = context.getPackageManager();
        java.util.List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        boolean navigated = false;
        for (ResolveInfo info : resolveInfos) {
            // Only the store app's own handler is chosen, so other apps registered for market
            // links are skipped.
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                // NEW_TASK is needed because the context may not be an activity; setFlags replaces
                // any earlier flags, and CLEAR_TOP is then added on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                );
                intent.setComponent(name);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                navigated = true;
                // The first matching handler wins.
                break;
            }
        }

        //Fall back to Play Store
        if (!navigated) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
            context.startActivity(intent);
        }
    }
    public PlusDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes :
                openStoreListing(activity);
            // Both buttons, and any other id, end with the dismiss() below.
            default :
                break;
        }
        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_plus);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }
}
