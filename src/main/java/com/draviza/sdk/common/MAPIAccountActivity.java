package com.draviza.sdk.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.draviza.sdk.R;

/**
 * Hosts the account screens. The Intent extra "fragment" names the screen (its CLASS_NAME); the
 * other extras, such as "action" and "validatedToken", become its arguments. The screen is put on
 * the back stack, and the activity finishes when the back stack is empty again.
 */
public class MAPIAccountActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbg_activity_account_layout);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            String name = args.getString("fragment");
            args.remove("fragment");
            Fragment fragment = Fragment.instantiate(this, name, args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bbg_fragment_account_frame, fragment)
                    .addToBackStack(null).commit();
        }
    }
}
