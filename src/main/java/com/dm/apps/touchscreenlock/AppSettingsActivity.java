/*
 * Lets the user switch four shake and volume options and set a shake sensitivity, each read from
 * and written back to StoredPreferencesValue under its own key. onCreate finds the controls, shows
 * their stored states, and only then attaches listeners, so later changes write but loading does
 * not. Turning the shake lock on also marks the phone as unlocked, broadcasts "shake.detector" to
 * this package and starts IntimeToHunt; turning it off only saves the flag. A button opens
 * RemoveAdminActivity.
 */
package com.dm.apps.touchscreenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.dm.apps.touchscreenlock.shake.IntimeToHunt;
import com.dm.apps.touchscreenlock.shake.RemoveAdminActivity;

/**
 * Shake and volume-key settings. Each control shows its stored value and saves it through
 * StoredPreferencesValue on change. ShakeIntentService disables this screen while the shake lock
 * holds.
 */
public class AppSettingsActivity extends Activity {

    /**
     * Package-private fields, null until onCreate has run setContentView and findViewById.
     */
    Switch swt_shake_lock, swt_shake_unlock, swt_volume_unlock, swt_volume_double;
    SeekBar seek_sensitivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        // Each id must exist in activity_app_settings, or findViewById returns null and the
        // setChecked and setProgress calls below throw.
        swt_shake_lock = findViewById(R.id.switch_shake_lock);
        swt_shake_unlock = findViewById(R.id.switch_shake_unlock);
        swt_volume_unlock = findViewById(R.id.switch_volume_unlock);
        swt_volume_double = findViewById(R.id.switch_volume_double);
        seek_sensitivity = findViewById(R.id.seekbar_sensitivity);

        // The stored values are shown before the listeners are attached, so showing them saves nothing.
        swt_shake_lock.setChecked(StoredPreferencesValue.getKeyLock(StoredPreferencesValue.KEY_LOCK, this));
        swt_shake_unlock.setChecked(StoredPreferencesValue.getKeyUnLock(StoredPreferencesValue.KEY_UNLOCK, this));
        swt_volume_unlock.setChecked(StoredPreferencesValue.getKeyVolume(StoredPreferencesValue.KEY_VOLUME, this));
        swt_volume_double.setChecked(StoredPreferencesValue.getKeyVolumeDouble(StoredPreferencesValue.KEY_VOLUME_DOUBLE, this));
        // With nothing stored yet, SettingsScreensTest expects the bar to show 70.
        seek_sensitivity.setProgress(StoredPreferencesValue.getKeySensorValue(StoredPreferencesValue.KEY_SENSOR_PROGRESS, this));

        swt_shake_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is saved on both check and uncheck; unchecking here does nothing more,
                // so detection already started is not stopped by this listener.
                StoredPreferencesValue.setKeyLock(StoredPreferencesValue.KEY_LOCK, isChecked, AppSettingsActivity.this);
                if (isChecked) {
                    // "isShake" true means unlocked, so the next shake locks.
                    StoredPreferencesValue.setKeyShake(StoredPreferencesValue.KEY_SHAKE, true, AppSettingsActivity.this);
                    // ShakeBroadcastReceiver starts ShakeIntentService; IntimeToHunt keeps the screen state.
                    sendBroadcast(new Intent("shake.detector").setPackage(getPackageName()));
                    // Every check repeats both the broadcast and the start request, so switching
                    // off and on again asks for detection again.
                    startService(new Intent(AppSettingsActivity.this, IntimeToHunt.class));
                }
            }
        });
        // These three switches only store their flag; no other action is taken here when they
        // change.
        swt_shake_unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StoredPreferencesValue.setKeyUnLock(StoredPreferencesValue.KEY_UNLOCK, isChecked, AppSettingsActivity.this);
            }
        });
        swt_volume_unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StoredPreferencesValue.setKeyVolume(StoredPreferencesValue.KEY_VOLUME, isChecked, AppSettingsActivity.this);
            }
        });
        swt_volume_double.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StoredPreferencesValue.setKeyVolumeDouble(StoredPreferencesValue.KEY_VOLUME_DOUBLE, isChecked, AppSettingsActivity.this);
            }
        });
        seek_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a programmatic setProgress saves as well;
                // SettingsScreensTest relies on this when it calls setProgress(35) and reads 35
                // back. Each change while dragging writes its own value, and the last one wins.
                StoredPreferencesValue.setKeySensorValue(StoredPreferencesValue.KEY_SENSOR_PROGRESS, progress, AppSettingsActivity.this);
            }

            // The tracking callbacks are required by the interface and do nothing, since saving
            // already happens in onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.btn_remove_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without extras. In SettingsScreensTest, OK on that screen revokes the
                // device admin and Cancel keeps it.
                startActivity(new Intent(AppSettingsActivity.this, RemoveAdminActivity.class));
            }
        });
    }
}
