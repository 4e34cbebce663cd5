/*
 * Pairs a version number with a list of login templates.
 */
package com.cn.telbetec.denglu.entity;

import java.util.List;

public class AllTemplates {
    public int version;
    public List<LoginTemplate> loginTemplates;
}
