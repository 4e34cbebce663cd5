/*
 * An empty final class with no members; it cannot be extended.
 */
package com.cn.telbetec.denglu.entity;

public final class ReservedEntityB
{
}
