// Stand-in for PurchaseResponse (org.onepf.opfiab.model.event.billing, OPFIab, not served): the store's
// answer to a purchase request, with its Status and a JSON form for logs.
package org.onepf.opfiab.model.event.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResponse {
    private final Status status;

    public PurchaseResponse(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
