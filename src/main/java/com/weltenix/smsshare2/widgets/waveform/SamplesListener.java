/*
 * Gets the partly filled array after each decoded buffer; true stops decoding.
 */
package com.weltenix.smsshare2.widgets.waveform;

public interface SamplesListener {
    boolean onSamplesDecoded(Short[] samples);
}
