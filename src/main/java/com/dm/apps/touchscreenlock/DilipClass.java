/*
 * Static helpers that keep no state of their own; each call takes the Context or Activity it
 * needs. The consent dialog writes two FastSave flags, so FastSave must be initialised first,
 * which AppClass does at start. ExitDialog finishes only the Activity passed to it.
 */
package com.dm.apps.touchscreenlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Helpers shared by the screens: toasts, the network check, the ad consent question and the exit
 * dialog.
 */
@SuppressWarnings("deprecation")
public class DilipClass {

    public static void ShowInfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives false when there is no active network, and true only when that network is connected,
     * so a network that is still connecting counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks whether ads may be personalised. Either answer sets ADS_CONSENT_SET; a refusal also sets
     * SHOW_NON_PERSONALIZE_ADS, which makes the screens request non-personalised ads.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // Not cancelable, so back or an outside tap cannot close it; the only way out is a button,
        // and each one records an answer.
        new AlertDialog.Builder(activity)
                .setTitle("Personalised Ads")
                .setMessage("May " + context.getString(R.string.app_name) + " show you ads chosen from your interests? You can also see ads that are not personalised.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes allows personalised ads, so the non-personalised flag is stored as
                        // false.
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No stores the non-personalised flag as true.
                        SaveConsent(true);
                    }
                })
                .show();
    }

    /**
     * Two separate saves: the consent-set flag is written first, then the choice.
     */
    private static void SaveConsent(boolean non_personalized) {
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalized);
    }

    /**
     * Asks to confirm leaving: Yes finishes the activity, No keeps it.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        // The dialog is built on context but finishes activity; No has a null listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes only this activity; others in the back stack stay.
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
