// Stand-in for the app store's billing service (not rebuilt): it answers unpaid. Only a test's own
// call to setPaidForTest may say otherwise.
package com.oblarel.thailand.billing;

public class BillingStandIn {
    private static boolean paid;

    public static boolean hasPaidAccess() {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
