/*
 * Closes the dialog after any click. Only yes acts first: it builds a store listing path from the
 * running package name and opens it in the store app, or on the web when no app handles the market
 * scheme.
 */
package com.dalnovel.colorfulpartyligths.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalnovel.colorfulpartyligths.MainActivity;
import com.dalnovel.policelights.R;

/** PlusDialog, where yes opens this app's listing: in the store app, or else on the web. */
public class RateDialog extends PlusDialog {
    public RateDialog(MainActivity activity) {
        super(activity);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            String listing = "details?id=" + activity.getPackageName();
            // The web address is reached only when this start throws ActivityNotFoundException.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + listing)));
            } catch (ActivityNotFoundException ex) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/" + listing)));
            }
        }
        dismiss();
    }
}
