/*
 * Turns a failed response entity into an unchecked app exception that keeps its code, raw message
 * and the entity itself; getMessage returns a formatted line instead of the raw message.
 */
package com.cn.telbetec.denglu.api;

import com.cn.telbetec.denglu.app.AppException;
import com.cn.telbetec.denglu.entity.ResponseEntity;

public class ApiException extends AppException {
    private final String message;
    private final transient ResponseEntity<?> response;

    public ApiException(final ResponseEntity<?> response) {
        // buildMessage runs inside the super call, so a null response fails there with a clear
        // message before any field is read.
        super(buildMessage(response));
        this.code = response.getCode();
        this.message = response.getMsg();
        this.response = response;
    }

    private static String buildMessage(final ResponseEntity<?> response) {
        if (response == null) {
            throw new NullPointerException("ResponseEntity == null");
        }
        return "API Exception ==> " + response.getCode() + " <== " + response.getMsg();
    }
}
