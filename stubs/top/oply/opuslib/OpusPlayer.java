// Stand-in for OpusPlayer (top.oply.opuslib, not served): the library's native opus decoder is not
// available, so play() plays nothing and reports PLAYING_FAILED to the event sender, posted to the main
// thread after the call returns, as the library reports from its player thread.
package top.oply.opuslib;

import android.os.Handler;
import android.os.Looper;

public class OpusPlayer {
    private static final OpusPlayer instance = new OpusPlayer();
    private OpusEvent eventSender;

    public static OpusPlayer getInstance() {
        return instance;
    }

    public void setEventSender(OpusEvent eventSender) {
        this.eventSender = eventSender;
    }

    public void play(final String path) {
        final OpusEvent sender = eventSender;
        if (sender == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sender.sendEvent(OpusEvent.PLAYING_FAILED, path);
            }
        });
    }

    public void stop() {
    }
}
