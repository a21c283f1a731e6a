/*
 * Wraps a list payload; getList returns whatever the field holds, which may be null.
 */
package com.miralor.mopen.app.models;

import java.util.List;

public class BaseData<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
