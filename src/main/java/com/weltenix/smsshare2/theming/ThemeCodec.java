/*
 * Converts Theme2 to and from JSON through a single lazily created Gson instance. encodeToStream
 * writes through a UTF-8 writer and flushes it. decodeFromStream reads UTF-8 and turns an empty
 * document into an IOException. Bitmap fields go through BitmapAdapter in both directions.
 */
package com.weltenix.smsshare2.theming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The .gtheme2 file: Theme2 as UTF-8 JSON, its fields under their own names. Bitmaps are Base64
 * strings of a PNG (images with alpha) or a JPEG; a missing image is null. The streams are not
 * closed.
 */
public class ThemeCodec {
    private static ThemeCodec instance;

    /**
     * Gson maps all other fields by reflection and skips the transient fileSize; only Bitmap needs
     * an adapter.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Bitmap.class, new BitmapAdapter())
            .create();

    public static synchronized ThemeCodec getInstance() {
        if (instance == null) instance = new ThemeCodec();
        return instance;
    }

    public void encodeToStream(OutputStream out, Theme2 theme) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        gson.toJson(theme, Theme2.class, writer);
        // OutputStreamWriter buffers, and since the stream is left open, without this flush the
        // JSON could stay in the writer.
        writer.flush();
    }

    public Theme2 decodeFromStream(InputStream in) throws IOException {
        Theme2 theme = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Theme2.class);
        // Gson returns null for an input with no JSON value, so an empty file is reported as an
        // error instead of a null theme.
        if (theme == null) throw new IOException("empty theme file");
        return theme;
    }

    private static class BitmapAdapter extends TypeAdapter<Bitmap> {
        @Override
        public void write(JsonWriter out, Bitmap bitmap) throws IOException {
            if (bitmap == null) {
                out.nullValue();
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (bitmap.hasAlpha()) {
                // PNG is lossless and keeps the alpha channel; the quality value has no effect for
                // PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            } else {
                // JPEG at quality 90 for opaque images, which are usually much smaller than PNG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            }
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            out.value(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        }

        @Override
        public Bitmap read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Bytes that are not a decodable image make decodeByteArray return null, so such a
            // field reads back as null.
            byte[] bytes = Base64.decode(in.nextString(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
