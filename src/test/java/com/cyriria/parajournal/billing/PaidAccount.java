package com.cyriria.parajournal.billing;

/**
 * Test code only: gives the billing stand-in's store account the yearly subscription, or takes
 * everything away again.
 */
public final class PaidAccount {
    public static void grant() {
        IabHelper.ownedPurchases.addPurchase(new Purchase("parajournal.premiumsubscription.yearly"));
    }

    public static void reset() {
        IabHelper.ownedPurchases.clear();
    }
}
