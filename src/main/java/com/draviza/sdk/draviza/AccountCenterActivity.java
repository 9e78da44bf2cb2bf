package com.draviza.sdk.draviza;

import com.draviza.sdk.common.MAPIAccountActivity;

/**
 * The host of the account center screens, which cast their activity to this class.
 */
public class AccountCenterActivity extends MAPIAccountActivity {
}
