/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cn.telbetec.denglu.function.otpauth.migration;

class ProtoParsersHolder {
}
