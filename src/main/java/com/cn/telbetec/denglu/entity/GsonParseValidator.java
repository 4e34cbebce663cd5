package com.cn.telbetec.denglu.entity;

/**
 * Gson无法保证解析的类型和结果都是有效的
 * 添加此标记的类需要手动检查、保证其有效性
 */
public interface GsonParseValidator {
}
