/*
 * Empty package-private marker interface that limits which types a BizPackage may carry.
 */
package com.cn.telbetec.denglu.entity.ctid;

interface ProtocolData {
}
