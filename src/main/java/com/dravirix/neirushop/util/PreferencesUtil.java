package com.dravirix.neirushop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.dravirix.neirushop.NeiruApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static helpers over SharedPreferences. Every file is opened with MODE_PRIVATE. With a null
 * context, writes are silently dropped and reads return the default value.
 */
public class PreferencesUtil {

    /**
     * 保存int配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param value 值。
     */
    public static void saveInt(Context context, String prefsName,
                               String key, int value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            // commit() writes to disk synchronously and blocks the calling thread. Its boolean
            // result is ignored, so a failed write goes unnoticed.
            prefs.edit().putInt(key, value).commit();
        }
    }

    /**
     * 获取int配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @return 配置项中int类型数据。
     */
    public static int getInt(Context context, String prefsName, String key) {
        // A default of -1 makes a missing key look the same as a stored -1. Use the four-argument
        // overload when -1 is a valid value.
        return getInt(context, prefsName, key, -1);
    }

    /**
     * 获取int配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中int类型数据。
     */
    public static int getInt(Context context, String prefsName, String key,
                             int defaultValue) {
        int value = defaultValue;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            // SharedPreferences throws ClassCastException if the key was stored with a different
            // type. Keep each key's type consistent across the save and get methods.
            value = prefs.getInt(key, defaultValue);
        }
        return value;
    }

    /**
     * 保存float配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param value 值。
     */
    public static void saveFloat(Context context, String prefsName,
                                 String key, float value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            prefs.edit().putFloat(key, value).commit();
        }
    }

    /**
     * 获取float配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @return 配置项中float类型数据。
     */
    public static float getFloat(Context context, String prefsName, String key) {
        // A default of -1f makes a missing key look the same as a stored -1f.
        return getFloat(context, prefsName, key, -1f);
    }

    /**
     * 获取float配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中float类型数据。
     */
    public static float getFloat(Context context, String prefsName, String key,
                                 float defaultValue) {
        float value = defaultValue;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            value = prefs.getFloat(key, defaultValue);
        }
        return value;
    }

    /**
     * 保存long配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param value 值。
     */
    public static void saveLong(Context context, String prefsName,
                                String key, long value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            prefs.edit().putLong(key, value).commit();
        }
    }

    /**
     * 获取long配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @return 配置项中long类型数据。
     */
    public static long getLong(Context context, String prefsName, String key) {
        // A default of -1L makes a missing key look the same as a stored -1L.
        return getLong(context, prefsName, key, -1L);
    }

    /**
     * 获取long配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中long类型数据。
     */
    public static long getLong(Context context, String prefsName, String key,
                               long defaultValue) {
        long value = defaultValue;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            value = prefs.getLong(key, defaultValue);
        }
        return value;
    }

    /**
     * 保存String配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param value 值。
     */
    public static void saveString(Context context, String prefsName,
                                  String key, String value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            // Passing a null value to putString removes the key, so a later get returns the
            // default.
            prefs.edit().putString(key, value).commit();
        }
    }

    /**
     * 获取String配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @return 配置项中String类型数据。
     */
    public static String getString(Context context, String prefsName,
                                   String key) {
        // Returns null when the key is absent.
        return getString(context, prefsName, key, null);
    }

    /**
     * 获取String配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中String类型数据。
     */
    public static String getString(Context context, String prefsName,
                                   String key, String defaultValue) {
        String value = defaultValue;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            value = prefs.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * 保存boolean配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param value 值。
     */
    public static void saveBoolean(Context context, String prefsName,
                                   String key, boolean value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * 获取boolean配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @return 配置项中boolean类型数据。
     */
    public static boolean getBoolean(Context context, String prefsName,
                                     String key) {
        // Returns false when the key is absent, which looks the same as a stored false.
        return getBoolean(context, prefsName, key, false);
    }

    /**
     * 获取boolean配置项
     *
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中boolean类型数据。
     */
    public static boolean getBoolean(Context context, String prefsName,
                                     String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            value = prefs.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * 保存Object对象配置项
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     * @param value 值。
     */
    public static void saveObject(Context context, String prefsName, String key, @NonNull Object value) {

        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 创建对象输出流，并封装字节流
        ObjectOutputStream oos = null;

        // The value and everything it references must be Serializable. Otherwise writeObject
        // throws an IOException, which is only printed: nothing is saved and any earlier value
        // under the key stays.
        try {
            oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(value);
            // ObjectOutputStream buffers internally, so it must be flushed before
            // baos.toByteArray(). Otherwise the bytes may be incomplete.
            oos.flush();
            // 将字节流编码成base64的字符串
            String objectBase64 = Base64.encodeToString(baos.toByteArray(),
                    Base64.NO_WRAP);
            // The object is stored as a Base64 string under the same key as a plain string.
            // getString on this key returns the encoded text, and a saveString to it overwrites
            // the object.
            saveString(context, prefsName, key, objectBase64);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读出Object对象配置项
     * @param context 上下文。
     * @param prefsName 配置文件名称。
     * @param key 键。
     */
    public static Object getObject(Context context, String prefsName, String key) {
        // Returns null when the key is absent or empty, and also when decoding or deserializing
        // fails, so callers cannot tell failure from absence. Reading needs the stored class to
        // still be present and compatible with the serialized form.
        String objectBase64 = getString(context, prefsName, key);
        Object object = null;
        // Decoding uses the same NO_WRAP flag as saveObject.
        if(!TextUtils.isEmpty(objectBase64)){
            ByteArrayInputStream bais = null;
            ObjectInputStream is = null;
            try {
                // 读取字节
                byte[] bytes = Base64.decode(objectBase64, Base64.NO_WRAP);
                // 封装到字节流
                bais = new ByteArrayInputStream(bytes);
                // 再次封装
                is = new ObjectInputStream(bais);
                // 读取对象
                object = is.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return object;
    }

    /**
     * 保存int配置项
     *
     * @param key 键。
     * @param value 值。
     */
    public static void saveInt(String key, int value) {
        // All overloads without a context go through the application context and the single
        // "setting" file. They share keys with the context overloads whenever those are called
        // with "setting".
        saveInt(NeiruApplication.getContext(), "setting", key,
                value);
    }

    /**
     * 获取int配置项
     *
     * @param key 键。
     * @return 配置项中int类型数据。
     */
    public static int getInt(String key) {
        // Falls back to -1 when the key is absent.
        return getInt(NeiruApplication.getContext(), "setting", key);
    }

    /**
     * 获取int配置项
     *
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中int类型数据。
     */
    public static int getInt(String key, int defaultValue) {
        return getInt(NeiruApplication.getContext(), "setting", key,
                defaultValue);
    }

    /**
     * 保存float配置项
     *
     * @param key 键。
     * @param value 值。
     */
    public static void saveFloat(String key, float value) {
        saveFloat(NeiruApplication.getContext(), "setting", key, value);
    }

    /**
     * 获取float配置项
     *
     * @param key 键。
     * @return 配置项中float类型数据。
     */
    public static float getFloat(String key) {
        // Falls back to -1f when the key is absent.
        return getFloat(NeiruApplication.getContext(), "setting", key);
    }

    /**
     * 获取float配置项
     *
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中float类型数据。
     */
    public static float getFloat(String key, float defaultValue) {
        return getFloat(NeiruApplication.getContext(), "setting", key,
                defaultValue);
    }

    /**
     * 保存long配置项
     *
     * @param key 键。
     * @param value 值。
     */
    public static void saveLong(String key, long value) {
        saveLong(NeiruApplication.getContext(), "setting", key, value);
    }

    /**
     * 获取long配置项
     *
     * @param key 键。
     * @return 配置项中long类型数据。
     */
    public static long getLong(String key) {
        // Falls back to -1L when the key is absent.
        return getLong(NeiruApplication.getContext(), "setting", key);
    }

    /**
     * 获取long配置项
     *
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中long类型数据。
     */
    public static long getLong(String key, long defaultValue) {
        return getLong(NeiruApplication.getContext(), "setting", key,
                defaultValue);
    }

    /**
     * 保存String配置项
     *
     * @param key 键。
     * @param value 值。
     */
    public static void saveString(String key, String value) {
        saveString(NeiruApplication.getContext(), "setting", key, value);
    }

    /**
     * 获取String配置项
     *
     * @param key 键。
     * @return 配置项中String类型数据。
     */
    public static String getString(String key) {
        // Falls back to null when the key is absent.
        return getString(NeiruApplication.getContext(), "setting", key, null);
    }

    /**
     * 获取String配置项
     *
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中String类型数据。
     */
    public static String getString(String key, String defaultValue) {
        return getString(NeiruApplication.getContext(), "setting", key, defaultValue);
    }

    /**
     * 保存boolean配置项
     *
     * @param key 键。
     * @param value 值。
     */
    public static void saveBoolean(String key, boolean value) {
        saveBoolean(NeiruApplication.getContext(), "setting",
                key, value);
    }

    /**
     * 获取boolean配置项
     *
     * @param key 键。
     * @return 配置项中boolean类型数据。
     */
    public static boolean getBoolean(String key) {
        // Falls back to false when the key is absent.
        return getBoolean(NeiruApplication.getContext(), "setting",
                key);
    }

    /**
     * 获取boolean配置项
     *
     * @param key 键。
     * @param defaultValue 默认值。
     * @return 配置项中boolean类型数据。
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(NeiruApplication.getContext(), "setting",
                key, defaultValue);
    }

    /**
     * 保存Object对象配置项
     * @param key 键。
     * @param value 值。
     */
    public static void saveObject(String key, @NonNull Object value) {

        saveObject(NeiruApplication.getContext(), "setting", key, value);
    }

    /**
     * 读出Object对象配置项
     * @param key 键。
     */
    public static Object getObject(String key) {
        // Returns null on absence or on any decode failure, as in the context overload.
        return getObject(NeiruApplication.getContext(), "setting", key);
    }

    /*
     * Overloads on the same "setting" file through the given context; a missing
     * string reads as "".
     */
    public static String getStringValues(Context context, String key) {
        return getString(context, "setting", key, "");
    }

    public static int getIntValues(Context context, String key) {
        return getInt(context, "setting", key, 0);
    }

    public static boolean getBooleanValues(Context context, String key) {
        return getBoolean(context, "setting", key);
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, "setting", key, value);
    }

    public static void saveIntValues(Context context, String key, int value) {
        saveInt(context, "setting", key, value);
    }

    public static void saveBooleanValues(Context context, String key, boolean value) {
        saveBoolean(context, "setting", key, value);
    }

    public static void storeObject(Context context, String key, Object value) {
        saveObject(context, "setting", key, value);
    }

    public static Object getObject(Context context, String key) {
        return getObject(context, "setting", key);
    }

}
