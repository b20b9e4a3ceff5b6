package com.mivorio.dev232445.app401607;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Opens screens through the interstitial helper, so the interstitial ad's rules decide when the
 * screen starts.
 */
public final class Navigator {
    private static InterstitialHelperBase interstitialHelper;

    private Navigator() {
    }

    public static void startActivity(final Activity activity, final Intent intent) {
        if (interstitialHelper == null) {
            interstitialHelper = new InterstitialHelper();
        }
        interstitialHelper.showInterstitial(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The package's versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
