/*
 * Abstract converter from a JSONObject to T; subclasses implement build and may read root, which
 * is empty unless setRoot is called.
 */
package com.dravirix.neirushop.util;

import org.json.JSONObject;

/**
 * JSON 转换，子类封装如何转成bean
 */
public abstract class JSONBuilder<T> {

    protected String root = "";

    public void setRoot(String root) {
        this.root = root;
    }

    public abstract T build(JSONObject jsonObject) throws Exception;

}
