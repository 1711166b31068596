// Stand-in for PurchaseEvent (com.crashlytics.android.answers, not served): values are not kept.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent {
    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }

    public PurchaseEvent putItemPrice(BigDecimal price) {
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return this;
    }
}
