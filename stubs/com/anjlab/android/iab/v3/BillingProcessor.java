// Stand-in for the billing service (android-inapp-billing-v3), which can't be had here. It
// answers unpaid: nothing is owned, no price is listed and purchase() buys nothing. Only a test's
// own call (the *ForTest methods) may mark a product as owned or let a purchase go through.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    private static final Set<String> owned = new HashSet<>();
    private static boolean purchasesSucceed = false;

    private final IBillingHandler handler;
    private String pendingProductId;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Reports onBillingInitialized on the main thread, once the constructor has returned. */
    public BillingProcessor(Context context, String licenseKey, final IBillingHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    /** For tests only: what the store holds as bought by this user. */
    public static synchronized void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }

    /** For tests only: lets purchases go through, as a paid one would. */
    public static synchronized void setPurchasesSucceedForTest(boolean succeed) {
        purchasesSucceed = succeed;
    }

    /**
     * Always null here, so no price can be shown. The real one looks up the product's store
     * listing.
     */
    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    public boolean isOneTimePurchaseSupported() {
        return true;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public boolean isPurchased(String productId) {
        synchronized (BillingProcessor.class) {
            return owned.contains(productId);
        }
    }

    /**
     * Starts the store's purchase screen, whose result comes back through the activity's
     * onActivityResult to handleActivityResult. Unpaid, nothing is started.
     */
    public boolean purchase(Activity activity, String productId) {
        synchronized (BillingProcessor.class) {
            if (!purchasesSucceed) {
                return false;
            }
        }
        pendingProductId = productId;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("productId", productId), PURCHASE_FLOW_REQUEST_CODE);
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return false;
        }
        String productId = pendingProductId;
        pendingProductId = null;
        if (resultCode == Activity.RESULT_OK && productId != null) {
            setOwnedForTest(productId, true);
            handler.onProductPurchased(productId, new TransactionDetails(productId));
        }
        return true;
    }

    public void release() {
    }
}
