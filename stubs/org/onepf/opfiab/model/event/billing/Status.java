// Stand-in for Status (org.onepf.opfiab.model.event.billing, OPFIab, not served): billing result codes.
package org.onepf.opfiab.model.event.billing;

public enum Status {
    BILLING_UNAVAILABLE,
    USER_CANCELED,
}
