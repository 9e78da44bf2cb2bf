package com.draviza.sdk.common;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the account screens: shows the server's and the input checks' messages.
 */
public class BaseFragment extends Fragment {

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }
}
