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

/**
 * Screen offering to keep or revoke this app's device admin registration.
 */
public class RemoveAdminActivity extends Activity {

    private ComponentName mTenThanhPhan;
    private Button btnRemoveCancel, btnRemoveOK;
    private DevicePolicyManager mChinhSachThietBi;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_admin);
        mTenThanhPhan = new ComponentName(this, MDeviceAdminReceiver.class);
        btnRemoveCancel = findViewById(R.id.btnRemoveCancel);
        btnRemoveOK = findViewById(R.id.btnRemoveOK);
        btnRemoveCancel.setOnClickListener(new Clicklistener());
        btnRemoveOK.setOnClickListener(new Clicklistener1());
    }



    /**
     * Cancel: closes without changing admin state.
     */
    class Clicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class Clicklistener1 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Revokes admin rights for mTenThanhPhan, confirms with a toast, then closes.
            mChinhSachThietBi = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            mChinhSachThietBi.removeActiveAdmin(mTenThanhPhan);
            Toast.makeText(getApplicationContext(), getString(R.string.adminRegistrationRemoved), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
