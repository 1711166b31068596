// Stand-in for the OPFIab billing service (org.onepf.opfiab, not served): no store is reachable here, so
// nothing is owned and every purchase fails with BILLING_UNAVAILABLE. Only a test's own call to setOwned
// marks an item as bought. Answers come later on the main thread, as a store's do.
package org.onepf.opfiab;

import android.os.Handler;
import android.os.Looper;

import org.onepf.opfiab.model.event.billing.PurchaseResponse;
import org.onepf.opfiab.model.event.billing.Status;

import java.util.HashSet;
import java.util.Set;

public final class BillingStandIn {
    private static final Set<String> owned = new HashSet<>();

    public interface PurchaseListener {
        void onSuccess();

        void onError(PurchaseResponse response);
    }

    /**
     * For tests only.
     */
    public static synchronized void setOwned(String sku, boolean isOwned) {
        if (isOwned) owned.add(sku);
        else owned.remove(sku);
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /**
     * An owned item answers success; anything else fails, as billing is unavailable.
     */
    public static void purchase(final String sku, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isOwned(sku)) listener.onSuccess();
                else listener.onError(new PurchaseResponse(Status.BILLING_UNAVAILABLE));
            }
        });
    }
}
