/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): maps and
 * arrays for JavaScript, held as plain Java collections, and their trip to a Bundle and back. */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new PlainMap();
  }

  public static WritableArray createArray() {
    return new PlainArray();
  }

  public static Bundle toBundle(ReadableMap readableMap) {
    Bundle bundle = new Bundle();
    // Only this stub's PlainMap is accepted here, and any other ReadableMap fails the cast, while
    // React Native reads any map through its key iterator.
    for (Map.Entry<String, Object> entry : ((PlainMap) readableMap).entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value == null || value instanceof String) {
        bundle.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        // Integers stay ints here, while React Native's toBundle stores every number as a double.
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        bundle.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof PlainMap) {
        bundle.putBundle(key, toBundle((PlainMap) value));
      } else {
        throw new IllegalArgumentException("Could not convert " + value.getClass());
      }
    }
    return bundle;
  }

  @SuppressWarnings("deprecation")
  public static WritableMap fromBundle(Bundle bundle) {
    PlainMap map = new PlainMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      map.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : value);
    }
    return map;
  }

  public static class PlainMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public int getInt(String name) {
      return ((Number) get(name)).intValue();
    }

    @Override
    public void putString(String key, String value) {
      put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
      put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
      put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
      put(key, value);
    }
  }

  public static class PlainArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushMap(ReadableMap map) {
      add(map);
    }
  }
}
