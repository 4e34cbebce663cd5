/*
 * Generic wrapper pairing a version number with a list of items.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AssetJsonObject<T> {
    @Expose
    public int version;
    @Expose
    public List<T> array;
}
