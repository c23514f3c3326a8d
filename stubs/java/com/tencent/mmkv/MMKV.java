// Replacement for Tencent MMKV (served, but its native library loads only on Android devices):
// the same key-value calls, kept in memory and written to files/mmkv/<id> under the app's files
// directory on each change (like MMKV, without a sync to disk per write), read back on open.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MMKV {
    private static String sRootDir;
    private static final Map<String, MMKV> sInstances = new HashMap<>();
    private final File file;
    private final HashMap<String, Object> values;

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> loaded = new HashMap<>();
        if (file.exists()) {
            // The file holds a serialized Java HashMap, which MMKV itself does not write, so
            // opening a file written by MMKV fails here with IllegalStateException.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                loaded = (HashMap<String, Object>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        values = loaded;
    }

    public static String initialize(Context context) {
        sRootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        return sRootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(sRootDir, mmapID);
        synchronized (sInstances) {
            MMKV kv = sInstances.get(file.getPath());
            if (kv == null) {
                kv = new MMKV(file);
                sInstances.put(file.getPath(), kv);
            }
            return kv;
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public boolean putInt(String key, int value) {
        return put(key, value);
    }

    public synchronized String getString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public boolean putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public synchronized void removeValuesForKeys(String[] arrKeys) {
        for (String key : arrKeys) {
            values.remove(key);
        }
        save();
    }

    private synchronized boolean put(String key, Object value) {
        values.put(key, value);
        return save();
    }

    /**
     * Each change rewrites the whole map with Java serialization, so a write costs time in
     * proportion to all stored values, whereas MMKV appends only the new entry to its
     * memory-mapped file.
     */
    private boolean save() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
