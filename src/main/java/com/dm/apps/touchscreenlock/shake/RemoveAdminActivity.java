/*
 * Shows a confirm screen for giving up this app's device admin rights. The cancel button just
 * closes it, and the remove button revokes the admin for MDeviceAdminReceiver before closing.
 */
package com.dm.apps.touchscreenlock.shake;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;

public class RemoveAdminActivity extends Activity {

    private ComponentName mDeviceAdmin;
    private Button btnRemoveCancel, btnRemoveOK;
    private DevicePolicyManager mDPM;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_admin);
        // Built before the listeners are attached, so a remove click always has the component to
        // revoke.
        mDeviceAdmin = new ComponentName(this, MDeviceAdminReceiver.class);
        btnRemoveCancel = findViewById(R.id.btnRemoveCancel);
        btnRemoveOK = findViewById(R.id.btnRemoveOK);
        btnRemoveCancel.setOnClickListener(new CancelClickListener());
        btnRemoveOK.setOnClickListener(new RemoveClickListener());
    }



    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes without touching the admin state.
            finish();
        }
    }

    class RemoveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Revokes admin rights for mDeviceAdmin, confirms with a toast, then closes.
            mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            mDPM.removeActiveAdmin(mDeviceAdmin);
            Toast.makeText(getApplicationContext(), getString(R.string.adminRegistrationRemoved), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
