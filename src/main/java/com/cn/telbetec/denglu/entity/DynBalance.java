/*
 * Holds a balance amount as a double and a locked flag.
 */
package com.cn.telbetec.denglu.entity;

public class DynBalance {
    public double balance;
    public boolean isLocked;
}
