/*
 * Wraps a server ResponseEntity as an AppException, copying its code so ApiErrorConverter can pick
 * a message. The message text is built from the code and the server's message.
 */
package com.cn.telbetec.denglu.data.api;

import com.cn.zenlenix.entity.ResponseEntity;

public class ApiException extends AppException {

    private final String errorMessage;
    private final transient ResponseEntity<?> response;

    public ApiException(ResponseEntity<?> response) {
        // buildMessage runs inside the super call, before any field is set. A null response
        // therefore fails there with an explicit message, not later at response.getCode().
        super(buildMessage(response));
        this.code = response.getCode();
        this.errorMessage = response.getMsg();
        this.response = response;
    }

    private static String buildMessage(ResponseEntity<?> response) {
        if (response == null) {
            throw new NullPointerException("ResponseEntity == null");
        }
        // For code 104 with text "x" this yields "API Code [104], x".
        return "API Code [" + response.getCode() + "], " + response.getMsg();
    }
}
