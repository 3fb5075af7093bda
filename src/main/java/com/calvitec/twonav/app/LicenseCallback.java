/*
 * Receives the three license check outcomes. When copy protection is still pending and the
 * activity reports a full package, it posts an outcome code to the engine as one or two randomized
 * messages. Each message's parameters add up to fixed totals chosen by package name. Every outcome
 * clears copyProtectionEnabled afterwards, so only the first callback to arrive posts anything.
 * Whether posting failed ends up in checkEnabled.
 */
package com.calvitec.twonav.app;

import android.util.Log;

import java.util.GregorianCalendar;
import java.util.Random;

class LicenseCallback implements b.c.a.c.a.f {

    /**
     * activity2 posts the messages and supplies the package name, while activity holds the flags
     * read and written here; both come from the constructor and may be the same object.
     */
    final TwoNavActivity activity2;
    TwoNavActivity activity;

    public LicenseCallback(TwoNavActivity activity, TwoNavActivity parentActivity) {
        super();
        this.activity2 = activity;
        this.activity = parentActivity;
    }

    /**
     * Check if the messages can be send
     */
    private boolean canSendMessages() {

        // The result is true only when isFullPackage returns true.
        boolean result = false;

        if (activity.isFullPackage())
            result = true;

        return result;
    }

    /**
     * Posts a message whose two parameters add up to param1, split by an offset
     * drawn from a random generator seeded with the current time.
     *
     * @param pdauiCode the message code
     * @param param1    sum of both parameters
     * @return true if the message was successfully posted
     */
    private boolean postRandomizedMessage(int pdauiCode, int param1) {
        // Seeding with the current time means two calls in the same millisecond draw the same
        // offset.
        Random r = new Random(GregorianCalendar.getInstance().getTimeInMillis());
        int offset = r.nextInt(2000);
        int param2 = offset;
        // Example: with offset 500 and param1 975 the parameters are 475 and 500, which add up to
        // 975; offset lies in 0..1999, so the first parameter can be negative.
        return activity2.PDAUIEnginePostMessage(pdauiCode, param1 - offset, param2);
    }


    /**
     * Picks the totals by comparing the package name with fixed strings; an unmatched name posts
     * nothing and sets checkEnabled to true.
     */
    private void sendMessages(int key) {
        if (activity2.getApplicationContext().getPackageName().equals("com.calvitec.twonavfull")
                || activity2.getApplicationContext().getPackageName().equals("com.calvitec.twonav.app")) {
            if (TwoNavActivity.appConfig.debug) {
                Log.v("twonav", "SendMessages TNF" + key);
            }
            // checkEnabled ends true exactly when the post fails.
            activity.checkEnabled = !postRandomizedMessage(key, 975);
        } else if (activity2.getApplicationContext().getPackageName().equals("com.mapnav.full.centroametica")) {
            if (TwoNavActivity.appConfig.debug) {
                Log.v("twonav", "SendMessages MEF" + key);
            }
            // The && short-circuits, so if the first post fails the second is never tried, and
            // checkEnabled becomes true.
            activity.checkEnabled = !(postRandomizedMessage(key, 996) && postRandomizedMessage(key, 1557));
        } else
            if (activity2.getApplicationContext().getPackageName().equals("com.calvitec.twonavtourism.MenorcaCamiCavalls.full")) {
                if (TwoNavActivity.appConfig.debug) {
                    Log.v("twonav", "SendMessages MEF" + key);
                }
                // Same pattern as above with a different pair of totals.
                activity.checkEnabled = !(postRandomizedMessage(key, 971) && postRandomizedMessage(key, 1721));
            } else
                activity.checkEnabled = !true;
    }

    /**
     * Allowed outcome: posts code 602 under the pending and full-package conditions; the key
     * argument is not used.
     */
    @Override
    public void a(int key) {
        if (TwoNavActivity.appConfig.debug) {
            Log.v("twonav", "MyLicenseCheckerCallback Allow");
        }
        if (activity.copyProtectionEnabled) {

            if (canSendMessages()) {
                if (TwoNavActivity.appConfig.debug)
                    Log.v("twonav", "MyLicenseCheckerCallback SendMessages");
                sendMessages(602);
            }
        }
        activity.copyProtectionEnabled = false;
    }

    /**
     * Error outcome: handled like a denial, posting code 604; the key argument appears only in the
     * debug log.
     */
    @Override
    public void b(int key) {
        if (TwoNavActivity.appConfig.debug) {
            Log.v("twonav", "MyLicenseCheckerCallback Error " + key);
        }
        if (TwoNavActivity.appConfig.debug) {
            Log.v("twonav", "MyLicenseCheckerCallback don't know if Allow");
        }
        if (activity.copyProtectionEnabled) {
            if (canSendMessages()) {
                if (TwoNavActivity.appConfig.debug)
                    Log.v("twonav", "MyLicenseCheckerCallback SendMessages");
                sendMessages(604);
            }
        }
        activity.copyProtectionEnabled = false;
        activity.copyProtectionEnabled = false;
    }

    /**
     * Denied outcome: posts code 604 under the same conditions; the key argument is not used.
     */
    @Override
    public void c(int key) {
        if (TwoNavActivity.appConfig.debug) {
            Log.v("twonav", "MyLicenseCheckerCallback don't Allow");
        }
        if (activity.copyProtectionEnabled) {
            if (canSendMessages()) {
                if (TwoNavActivity.appConfig.debug) {
                    Log.v("twonav", "MyLicenseCheckerCallback SendMessages");
                }
                sendMessages(604);
            }
        }
        activity.copyProtectionEnabled = false;
    }
}
