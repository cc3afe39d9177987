/*
 * Stand-in for the in-app billing service helper (Google Play billing is not available here).
 * It answers as a store account that owns nothing: setup succeeds, the inventory holds no
 * purchase, and every purchase attempt fails. Answers are posted to the main thread, as the
 * service's are.
 */
package com.cyriria.parajournal.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    /** What the store account owns; nothing in the program adds to it. */
    static final Inventory ownedPurchases = new Inventory();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    private void post(Runnable answer) {
        handler.post(() -> {
            if (!disposed) {
                answer.run();
            }
        });
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful.")));
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), ownedPurchases));
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener, String extraData) {
        post(() -> listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Purchase failed: billing is not available."), null));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(() -> listener.onConsumeFinished(purchase, new IabResult(IabResult.ERROR, "Consume failed: billing is not available.")));
    }

    /** No purchase flow ever opens a screen, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
