/*
 * Handles a read-status request for a channel and returns an h carrying true or false. b(j) is the
 * entry point and casts its argument before delegating to a(x). a(x) builds a
 * ConversationReadStatus from the request's channel, conversation and read-up-to values, passes it
 * to e.a, and then calls a_2.f and a_2.aJ. Any exception other than DeletedException makes b(x)
 * serialize the request and hand it to aa.c before the error is logged.
 */
package com.freshchat.consumer.sdk.service.c;

import android.content.Context;

import com.freshchat.consumer.sdk.b.a_2;
import com.freshchat.consumer.sdk.beans.ConversationReadStatus;
import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.c.g_2;
import com.freshchat.consumer.sdk.exception.DeletedException;
import com.freshchat.consumer.sdk.j.aa;
import com.freshchat.consumer.sdk.j.ab;
import com.freshchat.consumer.sdk.j.q;
import com.freshchat.consumer.sdk.service.e.h;
import com.freshchat.consumer.sdk.service.e.j;
import com.freshchat.consumer.sdk.service.e.k;
import com.freshchat.consumer.sdk.service.e.x;

import java.util.HashMap;
import java.util.Map;

public class u extends a {

    // Serializes the read status and hands it on as a type 7 request keyed by the channel
    private void b(x readRequest) {
        String conversationReadStatusJson = new ab().toJson(readRequest);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("fc_conv_read_status", conversationReadStatusJson);
        com.freshchat.consumer.sdk.service.a.a request =
                new com.freshchat.consumer.sdk.service.a.a(7, "7_" + readRequest.getChannelId())
                        .b(dataMap);
        aa.c(getContext(), request);
    }

    /**
     * A read-up-to of zero or less counts as unset and is replaced by the creation time of the
     * Message that g_2.l returns for the channel. For example, 0 with a message created at 1700
     * becomes 1700. If no message exists, it returns h(true) without calling e.a.
     */
    public k a(x readRequest) {
        Context context = getContext().getApplicationContext();
        try {
            ConversationReadStatus readAllStatus =
                    new ConversationReadStatus(readRequest.getChannelId(), readRequest.getConversationId(), readRequest.getReadUpto());
            if (readAllStatus.getReadUpto() <= 0) {
                Message lastMessage =
                        new g_2(context).l(readRequest.getChannelId());
                if (lastMessage != null) {
                    readAllStatus.setReadUpto(lastMessage.getCreatedMillis());
                }
                if (readAllStatus.getReadUpto() <= 0) {
                    return new h(true);
                }
            }
            new com.freshchat.consumer.sdk.e.a(context).a(readAllStatus);
        } catch (DeletedException exception) {
            q.a(exception);
            return new h(false);
        } catch (Exception exception) {
            b(readRequest);
            q.a(exception);
            return new h(false);
        }
        // Failures in these two follow-up calls are logged, and other than DeletedException they
        // also go through b(x), but they do not change the result, which stays h(true).
        try {
            a_2.f(context);
            a_2.aJ(context);
        } catch (DeletedException exception) {
            q.a(exception);
        } catch (Exception exception) {
            b(readRequest);
            q.a(exception);
        }
        return new h(true);
    }

    /**
     * Throws ClassCastException if the request is not an x.
     */
    @Override
    public k b(j request) {
        return a((x) request);
    }
}
