/*
 * Generic reply holder. isSuccess is true only when a result is present and no error object came
 * back.
 */
package com.cn.telbetec.denglu.entity;

public class NulsResponse<T> {
    public T result;
    public int id;
    public String jsonrpc;
    public Error error;

    public boolean isSuccess() {
        return result != null && error == null;
    }

    public static class Error {
        public String data;
        public int code;
        public String message;
    }
}
