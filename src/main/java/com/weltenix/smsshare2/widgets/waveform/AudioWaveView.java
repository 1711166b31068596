/*
 * Draws an audio file's amplitude as a row of vertical bars over a thin baseline strip. Loading
 * decodes the file's single track with MediaExtractor and MediaCodec, takes a few 16-bit values
 * from each decoded buffer and seeks between input chunks so that about `resolution` values cover
 * the whole duration. loadWaveformAsync decodes on AsyncTask's thread pool and shows the growing
 * array as partial progress, while loadWaveform decodes on the calling thread. Both read and fill
 * a static cache shared by every view, and the optional FileStatLoadListener hears start and
 * failure through a Handler when one could be created.
 */
package com.weltenix.smsshare2.widgets.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;

import app.resources.Styleable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

public class AudioWaveView extends View {
    /**
     * Held by setData and by the drawing pass so that an array and its peak are read together.
     */
    private final Object lock = new Object();

    /**
     * Holds at most 20 entries. Keys are the uri path joined with the resolution, so "/a.m4a" at
     * 100 gives "/a.m4a100".
     */
    private static final LruCache<String, CacheEntry> waveformCache = new LruCache<>(20);

    private Paint linePaint;
    /**
     * Boxed so that a slot not yet decoded can stay null: setData skips it and draw treats it as
     * zero.
     */
    private Short[] samples;
    /**
     * Largest absolute value in samples, used to scale the bars once loading is complete.
     */
    private short maxAmplitude;
    private AsyncTask<Void, Short, Exception> loadTask;
    private long duration;
    /**
     * True while progress arrays are shown: bars are then scaled against Short.MAX_VALUE, so a
     * bar's height does not change as later, louder values arrive.
     */
    private boolean partial;
    private FileStatLoadListener statListener;

    /**
     * Bound to the constructing thread; stays null if that failed, and then listeners are called
     * on whatever thread reports the event.
     */
    private Handler handler;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    /**
     * Values out of range are clamped and the rest are rounded, so 40000f gives 32767 and -1.4f
     * gives -1.
     */
    public static Short clampToShort(float f) {
        if (f < Short.MIN_VALUE) {
            f = Short.MIN_VALUE;
            return (short)f;
        } else if (f > Short.MAX_VALUE) {
            f = Short.MAX_VALUE;
            return (short)f;
        }
        return (short)Math.round(f);
    }

    /**
     * The extractor is released on every path, including exceptions and the early null return when
     * the listener stops decoding.
     */
    private Short[] extractSamples(final Context context, Uri uri, int resolution, SamplesListener samplesListener) throws IOException {
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            return decodeSamples(extractor, getStreamLength(context, uri), resolution, samplesListener);
        } finally {
            extractor.release();
        }
    }

    /**
     * Returns at most `resolution` values, or null when the listener asks to stop. Throws unless
     * there is exactly one track and the format has both a sample rate and a duration.
     */
    private Short[] decodeSamples(MediaExtractor extractor, long streamSize, int resolution, SamplesListener samplesListener) throws IOException {
        Short[] resultSamples = new Short[resolution];

        if (extractor.getTrackCount() != 1)
            throw new IllegalArgumentException("File must have only one track");

        MediaFormat format = extractor.getTrackFormat(0);
        String mime = format.getString(MediaFormat.KEY_MIME);

        if (!format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
            throw new IOException("MediaFormat has no sample rate parameter");
        format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        if (format.containsKey(MediaFormat.KEY_DURATION))
            this.duration = format.getLong(MediaFormat.KEY_DURATION);
        else
            throw new IOException("MediaFormat has no duration parameter");

        // Sent only after the format checks pass, so a file rejected above never reports a start.
        notifyLoadStarted();

        boolean decodeEnd = false;
        boolean inputDone = false;

        final MediaCodec codec = MediaCodec.createDecoderByType(mime);
        codec.configure(format, null, null, 0);
        codec.start();

        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        extractor.selectTrack(0);

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // -1 means the sampling plan is not set yet, 0 means chunks are read in order, and a
        // positive value is the time distance between seeks.
        long seekStep = -1;
        // Counts queued input chunks, the end-of-stream one included; chunk k is sought at
        // seekStep * k.
        int sampleIndex = 0;
        // Next free slot in resultSamples, which is also the number filled.
        int n = 0;
        // Each pass waits up to 5 ms for input and 5 ms for output, so 50 passes without output
        // data end the loop after roughly half a second.
        int idlePasses = 0;
        // Number of values taken from the start of each output buffer.
        int step = 1;
        while (!decodeEnd && idlePasses < 50) {
            idlePasses++;
            if (!inputDone) {
                int bufferIndex = codec.dequeueInputBuffer(5000);
                if (bufferIndex >= 0) {
                    int chunkSize = extractor.readSampleData(inputBuffers[bufferIndex], 0);
                    long sampleTime = 0;
                    // No more samples: an empty buffer carrying the end-of-stream flag is queued
                    // instead.
                    if (chunkSize < 0) {
                        chunkSize = 0;
                        inputDone = true;
                    } else {
                        sampleTime = extractor.getSampleTime();
                        // The first chunk's size sets the sampling plan. With a 1,000,000 byte
                        // stream, 1000 byte chunks and resolution 100: minimumRequiredLength is
                        // 900, stride is 9, and seekStep is duration/100. With only 40 chunks,
                        // stride is 0, so seekStep is 0 and step is ceil(100/40) = 3 values per
                        // output buffer. A stream that reports no length counts as one chunk.
                        if (seekStep == -1) {
                            // Estimate the number of chunks from the stream size and derive the seek step
                            int minimumRequiredLength = (int) (streamSize * 0.9f / chunkSize);
                            int stride = (int)((float)minimumRequiredLength / resolution);
                            seekStep = (long)(duration * ((float)stride / minimumRequiredLength));
                            if (stride == 0)
                                step = (int) Math.ceil((double)resolution / Math.max(1, minimumRequiredLength));
                        } else if (seekStep > 0) {
                            // The seek comes after this chunk has been read, so after advance()
                            // below the next chunk read follows the sync sample nearest seekStep *
                            // sampleIndex. With a 60,000,000 µs duration and seekStep 600,000,
                            // chunk 5 seeks to 3,000,000.
                            extractor.seekTo(seekStep * sampleIndex, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                    }
                    codec.queueInputBuffer(bufferIndex, 0, chunkSize, sampleTime, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    sampleIndex++;
                    // Nothing is left to advance to once the end of the stream has been queued.
                    if (!inputDone)
                        extractor.advance();
                }
            }

            int outputBufIndex = codec.dequeueOutputBuffer(info, 5000);

            if (outputBufIndex >= 0) {
                // Only buffers with data reset the idle counter; an empty end-of-stream buffer
                // does not.
                if (info.size > 0) {
                    idlePasses = 0;
                }

                ByteBuffer buf = outputBuffers[outputBufIndex];

                // Reads 16-bit values from byte offset 0. With step 3 and a 4096-byte buffer, i
                // runs 0, 2, 4 and fills three slots, while a 2-byte buffer yields one.
                for (int i = 0; i < Math.min(info.size, step * 2) && n < resolution; i += 2, n++) {
                    resultSamples[n] = buf.getShort(i);
                }
                // The listener gets the same array after every output buffer, trailing null slots
                // included; returning true stops and releases the codec.
                if (samplesListener != null && samplesListener.onSamplesDecoded(resultSamples)) {
                    codec.stop();
                    codec.release();
                    return null;
                }
                codec.releaseOutputBuffer(outputBufIndex, false);
                // The loop ends after this buffer has been released back to the codec.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decodeEnd = true;
                }
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                codec.getOutputFormat();
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Later output indexes refer to the new array.
                outputBuffers = codec.getOutputBuffers();
            }
        }

        codec.stop();
        codec.release();

        // Trims unfilled slots when the loop ended early or the stream gave fewer values, so the
        // result has no trailing nulls.
        if (n < resolution)
            return Arrays.copyOf(resultSamples, n);
        return resultSamples;
    }

    /**
     * Estimates the byte length with available() on a freshly opened stream; the stream is closed
     * on both paths and any failure is rethrown.
     */
    private static int getStreamLength(final Context context, Uri uri) throws IOException {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            int fileLength = is != null ? is.available() : -1;
            is.close();
            return fileLength;
        } catch (Exception e) {
            if (is != null)
                try {
                    is.close();
                } catch (Exception e2) {}
            throw e;
        }
    }

    /**
     * The paint defaults to blue with a 4 px stroke, and a line_color attribute overrides the
     * colour. The TypedArray is recycled even if reading it fails.
     */
    private void initPaint(AttributeSet attrs) {
        try {
            handler = new Handler();
        } catch (Exception e) {}

        linePaint = new Paint();

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(4);
        linePaint.setAntiAlias(true);

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    Styleable.AudioWaveView,
                    0, 0);

            try {
                linePaint.setColor(a.getColor(Styleable.AudioWaveView_line_color, Color.BLUE));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Called from the worker thread in loadWaveformAsync, so it posts to the handler's thread when
     * there is one; the listener field is read when the runnable runs.
     */
    private void notifyLoadFailed() {
        if (statListener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statListener.onLoadFailed();
                    }
                });
            } else {
                statListener.onLoadFailed();
            }
        }
    }

    /**
     * Reached from decodeSamples on the loading thread and from cache hits on the caller's thread.
     */
    private void notifyLoadStarted() {
        if (statListener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statListener.onLoadStarted();
                    }
                });
            } else {
                statListener.onLoadStarted();
            }
        }
    }

    /**
     * A null array clears the waveform and keeps the old peak, which draw never reads while
     * samples is null.
     */
    private void setData(Short[] samples) {
        synchronized (lock) {
            this.samples = samples;
            if (samples == null)
                return;
            maxAmplitude = 0;
            for (int i = 0; i < samples.length; i++) {
                if (samples[i] == null)
                    continue;
                short a = (short)Math.abs(samples[i]);
                maxAmplitude = maxAmplitude > a ? maxAmplitude : a;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // In the layout editor a random preview is drawn; its 20 values differ from most widths,
        // so it is regenerated on each draw.
        if (isInEditMode() && (samples == null || samples.length != getWidth()))
            showPreview();
        synchronized (lock) {
            if (samples != null && maxAmplitude > 0) {
                float w = getWidth();
                float h = getHeight();

                // The baseline strip is half the stroke width tall, 2 px with the default stroke.
                float y0 = h - (linePaint.getStrokeWidth() / 2);
                canvas.drawRect(0, h, w, y0, linePaint);

                // Draws at most one bar per pixel. Width 300 with 100 values gives 100 bars,
                // stride 1 and bar width 3; with 1000 values it gives 300 bars, stride 3 and bar
                // width 1.
                int numSamples = (int) Math.min(w, samples.length);
                int sampleStride = (int) (samples.length / (float) numSamples);
                int barWidth = (int) (w / numSamples);
                // Integer division, so there is no margin until bars reach 10 px; a 25 px bar gets
                // 2.
                int barMargin = (int) Math.floor(barWidth / 10);

                float x0 = 0;
                for (int i = 0; i < numSamples; i++) {
                    Short sample = samples[i * sampleStride];
                    if (sample == null)
                        sample = 0;
                    // y1 is the bar's top. With h 100, sample -16000 and peak 32000, y1 is 50.
                    float y1 = h - Math.abs(sample / (partial ? (float) Short.MAX_VALUE : (float) maxAmplitude)) * h;
                    float x1 = x0 + barWidth;

                    if (x0 != -1) {
                        // Every bar after the first starts 2 * barMargin past the previous right
                        // edge; with width 20 and margin 2, the first bar spans 0–18 and the
                        // second 24–38.
                        if (x0 != 0)
                            x0 += barMargin * 2;
                        canvas.drawRect(x0, h, x1 - barMargin, y1, linePaint);
                    }
                    x0 = x1;
                }
            }
        }
        super.draw(canvas);
    }

    /**
     * Microseconds, from the last decode or cache hit; 0 before any load.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Cancels any running task first. A cache hit is applied at once and reports a start;
     * otherwise a new task decodes on the thread pool, with -1 leaving the thread priority
     * unchanged.
     */
    public synchronized void loadWaveformAsync(final Context context, final Uri uri, final int resolution, final int threadPriority) {
        if (loadTask != null)
            loadTask.cancel(true);

        CacheEntry cachedSamples = waveformCache.get(uri.getPath() + resolution);
        if (cachedSamples != null) {
            partial = false;
            setData(cachedSamples.samples);
            duration = cachedSamples.duration;
            notifyLoadStarted();
            invalidate();
            return;
        }

        loadTask = new AsyncTask<Void, Short, Exception>() {
            public Short[] loadedSamples;
            // Set in onPreExecute, which runs before doInBackground; while it is null, the
            // callbacks treat the task as stopped.
            public AsyncTask<Void, Short, Exception> selfTask;

            @Override
            protected Exception doInBackground(Void... voids) {
                if (threadPriority != -1)
                    android.os.Process.setThreadPriority(threadPriority);
                try {
                    Short[] result = extractSamples(context, uri, resolution, new SamplesListener() {
                        @Override
                        public boolean onSamplesDecoded(Short[] samples) {
                            // Returning true makes decodeSamples stop the codec and return null.
                            if (selfTask == null || selfTask.isCancelled())
                                return true;
                            // The array is passed as the varargs array itself, so each progress
                            // update shows the same array as it fills.
                            publishProgress(samples);
                            return false;
                        }
                    });
                    if (selfTask != null && !selfTask.isCancelled())
                        loadedSamples = result;
                    return null;
                } catch (Exception e) {
                    notifyLoadFailed();
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e != null || loadedSamples == null || loadedSamples.length <= 0) {
                    // A thrown error was already reported from doInBackground.
                    if (e == null)
                        notifyLoadFailed();
                    return;
                }
                // AsyncTask calls onCancelled rather than this for cancelled tasks, so this check
                // is a second guard.
                if (selfTask == null || selfTask.isCancelled())
                    return;
                partial = false;
                setData(loadedSamples);
                invalidate();
                // duration was set during decoding, so the entry pairs this array with its track's
                // duration.
                waveformCache.put(uri.getPath() + resolution, new CacheEntry(samples, duration));
            }

            @Override
            protected void onProgressUpdate(Short... values) {
                if (selfTask != null && !selfTask.isCancelled()) {
                    partial = true;
                    setData(values);
                    invalidate();
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                selfTask = this;
                super.onPreExecute();
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes on the calling thread after cancelling and clearing any async task. The listener
     * sees the filling array and can stop decoding by returning true.
     */
    public synchronized void loadWaveform(Context context, Uri uri, int resolution, final SamplesListener samplesListener) throws IOException {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        CacheEntry cachedSamples = waveformCache.get(uri.getPath() + resolution);
        if (cachedSamples != null) {
            partial = false;
            setData(cachedSamples.samples);
            duration = cachedSamples.duration;
            notifyLoadStarted();
            invalidate();
            return;
        }

        Short[] samples = extractSamples(context, uri, resolution, samplesListener);

        partial = false;
        setData(samples);
        invalidate();
        // Stores the array just set by setData together with the decoded duration.
        waveformCache.put(uri.getPath() + resolution, new CacheEntry(this.samples, duration));
    }

    public void showPreview() {
        int sampleCount = 20;

        Short[] preview = new Short[sampleCount];

        Random random = new Random();
        for (int i = 0; i < sampleCount; i++) {
            // nextFloat() is in [0, 1), so values fall in [-32767, 32767).
            preview[i] = clampToShort(random.nextFloat() * 65534 - 32767);
        }

        partial = false;
        maxAmplitude = Short.MAX_VALUE;
        setData(preview);
    }

    /**
     * Posted runnables read this field when they run, so events already queued go to the listener
     * set by then.
     */
    public void setOnFileStatLoadListener(FileStatLoadListener listener) {
        statListener = listener;
    }

    /**
     * Keeps the array and its duration together, so a cache hit restores both.
     */
    private static class CacheEntry {
        public final Short[] samples;
        public final long duration;

        private CacheEntry(Short[] samples, long duration) {
            this.samples = samples;
            this.duration = duration;
        }
    }
}
