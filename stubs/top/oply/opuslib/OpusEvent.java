// Stand-in for OpusEvent (top.oply.opuslib, not served): receives player events; subclasses override sendEvent.
package top.oply.opuslib;

import android.content.Context;

public class OpusEvent {
    public static final int PLAYING_FAILED = 1003;

    public OpusEvent(Context context) {
    }

    public void sendEvent(int eventType) {
    }

    public void sendEvent(int eventType, String msg) {
    }
}
