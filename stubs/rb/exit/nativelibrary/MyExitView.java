package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the exit-screen library (not served by the registries reached here; its ad can't be
 * loaded here): a full-screen exit screen asking to confirm leaving. The ad flags and unit id are
 * taken but no ad is shown.
 */
public class MyExitView {

    private static Activity activity;

    public static void init(Activity exitActivity) {
        activity = exitActivity;
    }

    public static void OpenExitScreen(boolean removeAds, boolean eeaUser, boolean consentSet,
                                      boolean nonPersonalised, String adUnitId) {
        final Dialog exitScreen = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView question = new TextView(activity);
        question.setText("Do you want to exit?");
        layout.addView(question);
        Button yes = new Button(activity);
        yes.setText("Yes");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen.dismiss();
                activity.finish();
            }
        });
        layout.addView(yes);
        Button no = new Button(activity);
        no.setText("No");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen.dismiss();
            }
        });
        layout.addView(no);
        exitScreen.setContentView(layout);
        exitScreen.show();
    }
}
