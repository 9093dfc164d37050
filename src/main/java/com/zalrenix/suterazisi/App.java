/*
 * Counts app usage in a private "AppUsageScore" preferences store and asks the user whether they
 * like the app once the counter passes a threshold that grows after each reset. A yes in that
 * first dialog opens a second dialog asking for a rating. A yes in the rating dialog opens the
 * store listing. A no in either dialog resets the score and keeps prompting. Every reset raises
 * the multiplier and zeroes the counter. Opening the listing also stores askAgain as false, after
 * which increaseAppUsageScore does nothing. A separate exit dialog confirms before finishing the
 * calling activity.
 */
package com.zalrenix.suterazisi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

    public static final String TAG = "App";
    static App app;
    public static App mInstance;
    private SharedPreferences mPreference;
    private static SharedPreferences pref;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until the application object has been
        // created.
        mInstance = this;
        pref = getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE);
    }

    public static synchronized App getInstance() {
        return mInstance;
    }


    public SharedPreferences getPreferenceModel()
    {
        // Loads the "Secenekler" store on first call and caches it for this instance.
        if(mPreference == null)
        {
            mPreference = getSharedPreferences("Secenekler", MODE_PRIVATE);
        }

        return mPreference;
    }

    public static void increaseAppUsageScore(Context context,int amount) {

            SharedPreferences pref = context.getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;

            // Defaults to true, so a fresh install counts usage until the user follows the store
            // link.
            boolean askUser = pref.getBoolean("askAgain", true);

            if (askUser) {

                // Before any reset the default is 1, so the threshold is 20. The first reset
                // stores 1 + 1 = 2 (threshold 40), and the second stores 3 (threshold 60).
                int multipler = pref.getInt("multipler", 1);
                Log.d("kml", "multipler " + multipler);
                // Checked before this call's amount is added, so the stored value must already
                // exceed the threshold: with multipler 1, a stored 21 shows the dialog. The dialog
                // then shows again on each later call until a button resets the counter.
                if (pref.getInt("counter", 0) > 20 * multipler)
                {
                    Log.d("kml", "like");
                    showDoYouLikeAppDialog(context);
                }

                // The counter grows whether or not the dialog was shown, and commit writes it
                // synchronously.
                editor = pref.edit();
                int counter = pref.getInt("counter", 0);
                counter = counter + amount;
                Log.d("kml", " : " + counter);
                editor.putInt("counter", counter);

                editor.commit();
            }

    }


    public static void showDoYouLikeAppDialog(Context context) {
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);

        // set the custom dialog components - text and buttons
        TextView noButton = dialog.findViewById(R.id.noButton);

        TextView yesButton = dialog.findViewById(R.id.yesButton);
        TextView heading = dialog.findViewById(R.id.headingText);


        heading.setText(context.getResources().getString(R.string.did_you_like_app));


            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passing true keeps prompting on, now at the next higher threshold.
                    resetAppUsageScore(context, true);

                    dialog.dismiss();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is reset here; only the rating dialog's buttons reset the score.
                    showRateUsDialog(context);
                    dialog.dismiss();
                }
            });

            dialog.show();


    }


    public static void showRateUsDialog(Context context)
    {
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the first dialog's layout with new button labels and heading.
        dialog.setContentView(R.layout.dialog_rate);

        // set the custom dialog components - text and buttons
        TextView noButton = dialog.findViewById(R.id.noButton);

        TextView yesButton = dialog.findViewById(R.id.yesButton);
        noButton.setText(context.getString(R.string.maybe_later));
        yesButton.setText(context.getString(R.string.sure));
        TextView heading = dialog.findViewById(R.id.headingText);


        heading.setText(context.getResources().getString(R.string.rate_us));


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // "Maybe later" resets like a no, so the user is asked again at the next
                // threshold.
                resetAppUsageScore(context,true);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.goToAppPage(context);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void resetAppUsageScore(Context context,boolean askAgain)
    {
        int multipler = context.getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE).getInt("multipler", 1);
        multipler = multipler +1;


        // Both getSharedPreferences calls name the same store, and all three values go in one
        // commit.
        SharedPreferences.Editor  editor = context.getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE).edit();
        editor.putInt("multipler", multipler);
        editor.putBoolean("askAgain", askAgain);
        editor.putInt("counter",0);
        editor.commit();
    }


    public static void goToAppPage(Context context)
    {
        String packageName = context.getPackageName();
        try {
            // The market scheme is handled by an installed store app; when no activity accepts it,
            // the web listing is opened instead, and that second launch is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

        // Runs after either launch and stores askAgain as false, ending future prompts.
        resetAppUsageScore(context,false);


    }

    public static void showExit(Context context)
    {
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        // set the custom dialog components - text and buttons
        TextView noButton = dialog.findViewById(R.id.noButton);


        TextView yesButton = dialog.findViewById(R.id.yesButton);
        TextView heading = dialog.findViewById(R.id.headingText);


        heading.setText(context.getResources().getString(R.string.did_you_exit_app));


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        dialog.show();
    }




}
