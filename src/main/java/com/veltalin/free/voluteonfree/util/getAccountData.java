package com.veltalin.free.voluteonfree.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The e-mail of the device's Google account, or "" when there is none or GET_ACCOUNTS is not granted
 * (then the permission is requested).
 */
public class getAccountData {

    public String getEmailAddress(Activity activity) {
        // Reset first, so every early path returns an empty string rather than null.
        String email = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
        // Without GET_ACCOUNTS the permission is requested with code 1 and the method returns ""
        // immediately; the lookup is not repeated here.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
        } else {
            Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
            // If several Google accounts match the email pattern, the last one wins.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    email = account.name;
                }
            }
        }
        return email;
    }
}
