/*
 * Empty interface with no methods, usable only as a marker type.
 */
package com.cn.telbetec.denglu.entity;

public interface ParseValidator {
}
