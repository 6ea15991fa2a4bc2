/*
 * Stores one object as a Base64 string of its Java serialization in a private SharedPreferences
 * file, and reads it back. save() and load() use the file name and key given to the constructor
 * and throw NullPointerException if either is null or empty; saveTo() and loadFrom() take both per
 * call and need no constructor state. Exceptions from serializing, storing or decoding are caught:
 * saving then returns false and loading returns null.
 */
package com.evtalor.threebears.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.evtalor.framework.Framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Description: 使用SharedPrefernces存储对象
 */
public class PrefsStore<T> {

    /**
     * Description:最后登录的信息
     */
    public static String lastLoginKey = "lastLogin";

    /**
     * Read once when the class is initialized, so Framework.appContext must already be set before
     * PrefsStore is first used; later changes to it are not seen here.
     */
    private static Context appContext = Framework.appContext;

    private String fileName;
    private String key;

    /**
     * With this constructor only saveTo() and loadFrom() work; save() and load() throw because
     * fileName and key stay null.
     */
    public PrefsStore() {
    }

    /**
     * 构造方法
     */
    public PrefsStore(String fileName, String key) {
        this.fileName = fileName;
        this.key = key;
    }


    /**
     * 方法说明：保存数据 参数说明
     *
     * @param value 存储的T类型的类 返回类型：boolean
     */
    public boolean save(T value) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key))
            throw new NullPointerException("fileName or key is Null");

        return saveTo(value, fileName, key);
    }


    /**
     * 方法说明：保存数据 参数说明
     *
     * @param value 存储的数据
     * @param fileName 文件名
     * @param key 键
     * @return boolean 是否成功
     */
    public boolean saveTo(T value, String fileName, String key) {
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        boolean flag = false;
        try {
            SharedPreferences.Editor editor = appContext.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).edit();
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            // value and every object it refers to must be Serializable; otherwise writeObject
            // throws, the catch logs it and false is returned.
            oo.writeObject(value);
            // 将对象放到OutputStream中
            editor.putString(key, new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT)));
            // commit() writes synchronously and returns whether the write succeeded, which becomes
            // the method's result.
            flag = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing these in-memory streams releases nothing external; errors here are only
            // logged and do not change the result.
            try {
                if (oo != null) oo.close();
                if (bo != null) bo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /**
     * 读取保存的数据
     */
    public T load() {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) {
            throw new NullPointerException("fileName or key is Null");
        }
        return loadFrom(fileName, key);
    }


    /**
     * 读取保存的数据
     */
    public T loadFrom(String fileName, String key) {
        T value = null;
        try {
            SharedPreferences prefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // Null is returned both when the key is absent and when decoding fails, and a saved
            // null also loads as null, so callers cannot tell these cases apart.
            if (prefs != null && prefs.contains(key)) {
                String temp = prefs.getString(key, "");
                value = deserialize(temp);
            }
        } catch (Exception e) {

        }
        return value;
    }


    /**
     * The cast to T is unchecked, so a stored object of another type is not caught here; the
     * ClassCastException appears where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private T deserialize(String source) {
        T value = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            // Decodes with the same Base64 flags used when saving; readObject then needs the
            // stored class to be present and compatible, or null is returned.
            byte[] buffer = Base64.decode(source.getBytes(), Base64.DEFAULT);
            bi = new ByteArrayInputStream(buffer);
            // 将InputStream 转换为对象
            oi = new ObjectInputStream(bi);
            value = (T) oi.readObject();
        } catch (Exception e) {
        } finally {
            try {
                if (oi != null) oi.close();
                if (bi != null) bi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


}
