/*
 * Forwards the intent that launched this activity to the TV or phone main activity on every
 * resume, and clears the normal-start flag when a view intent arrives.
 */
package com.torteria.tvbox;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;

public class StartupActivity extends AppCompatActivity {

    @Override
    public final void onNewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            CoreApplication.instance.normalStart = false;
        }
        super.onNewIntent(intent);
        // Storing the new intent makes the next onResume forward it instead of the earlier one.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Copying the intent keeps the added flag and target class off this activity's own intent.
        Intent intent = new Intent(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(CoreApplication.instance.appContext,
                CoreUtils.isTvDevice() ? MainActivityTv.class : MainActivity.class);
        startActivity(intent);
    }
}
