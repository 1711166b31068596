/*
 * Lets Gson write and read android.os.Bundle. create returns an adapter only for Bundle types. Its
 * write walks the keys and hands each value to Gson by runtime class. Its read rebuilds a Bundle
 * key by key: readValue turns each JSON token into a Java value, then read picks the matching put
 * method by that value's type. read and readValue call each other, so nested objects and arrays
 * are handled at any depth.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson support for Bundle: a Bundle is written as a JSON object of its keys. Read back, strings,
 * booleans and nested objects keep their type; whole numbers become int when they fit, else long;
 * other numbers double; arrays an ArrayList.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Any other type gets null, which tells Gson to ask its next factory; subclasses of Bundle
        // are accepted too.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // The cast holds because this point is only reached when T is Bundle or a subclass.
        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle bundle) throws IOException {
                if (bundle == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();
                for (String key : bundle.keySet()) {
                    out.name(key);
                    Object value = bundle.get(key);
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // gson is the instance that called create, so a nested Bundle is written
                        // through this same factory; the runtime class is used because the
                        // declared type is just Object.
                        gson.toJson(value, value.getClass(), out);
                    }
                }
                out.endObject();
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                Bundle bundle = new Bundle();
                in.beginObject();
                while (in.hasNext()) {
                    String key = in.nextName();
                    Object value = readValue(in);
                    if (value instanceof Bundle) {
                        bundle.putBundle(key, (Bundle) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else if (value instanceof String || value == null) {
                        bundle.putString(key, (String) value);
                    } else {
                        // Reached by arrays, which readValue returns as an ArrayList.
                        bundle.putSerializable(key, (Serializable) value);
                    }
                }
                in.endObject();
                return bundle;
            }

            private Object readValue(JsonReader in) throws IOException {
                switch (in.peek()) {
                    case BEGIN_OBJECT:
                        return read(in);
                    case BEGIN_ARRAY:
                        ArrayList<Object> list = new ArrayList<>();
                        in.beginArray();
                        while (in.hasNext()) {
                            list.add(readValue(in));
                        }
                        in.endArray();
                        return list;
                    case BOOLEAN:
                        return in.nextBoolean();
                    case NUMBER:
                        // The literal is read as text so its exact form decides the type: "42"
                        // gives Integer 42, "3000000000" overflows int and stays Long, and "1.5"
                        // or "1e3" fail Long.parseLong and become Double.
                        String number = in.nextString();
                        try {
                            long l = Long.parseLong(number);
                            return l == (int) l ? (Object) (int) l : (Object) l;
                        } catch (NumberFormatException e) {
                            return Double.parseDouble(number);
                        }
                    case NULL:
                        in.nextNull();
                        return null;
                    default:
                        // The only token left here is a STRING.
                        return in.nextString();
                }
            }
        };
    }
}
