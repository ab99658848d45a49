/* Stand-in for Kakao AdFit's CrashInfoStorage (not served): keeps a crash report in an XML properties file until
   it is sent. */
package com.kakao.adfit.common.crash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class CrashInfoStorage {
    private final Context context;

    public CrashInfoStorage(Context context) {
        this.context = context;
    }

    public CrashInfo load(String fileName) {
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName));
            try {
                properties.loadFromXML(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        CrashInfo info = new CrashInfo();
        for (CrashInfoKey key : CrashInfoKey.values()) {
            if (properties.getProperty(key.name()) != null) {
                info.put(key, properties.getProperty(key.name()));
            }
        }
        return info;
    }

    public void delete(String fileName) {
        new File(context.getFilesDir(), fileName).delete();
    }

    public void save(CrashInfo info, String fileName) {
        Properties properties = new Properties();
        for (Map.Entry<CrashInfoKey, String> entry : info.entrySet()) {
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey().name(), entry.getValue());
            }
        }
        try {
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
            try {
                properties.storeToXML(out, null);
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
        }
    }
}
