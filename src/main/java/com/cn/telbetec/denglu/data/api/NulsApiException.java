/*
 * Wraps a NulsResponse carrying an error as an AppException. It keeps the response and the error's
 * message text. The exception message combines the error's code, message and data.
 */
package com.cn.telbetec.denglu.data.api;

import com.cn.telbetec.denglu.entity.NulsResponse;

public class NulsApiException extends AppException {

    private final String message;
    private final transient NulsResponse<?> response;

    public NulsApiException(NulsResponse<?> response) {
        // buildMessage runs before any field is assigned, rejecting a null response or a null
        // error with NullPointerException.
        super(buildMessage(response));
        this.response = response;
        this.message = response.error.message;
    }

    private static String buildMessage(NulsResponse<?> response) {
        if (response == null || response.error == null) {
            throw new NullPointerException("NulsResponse == null or NulsResponse.error == null");
        }
        // For error code 5, message "x" and null data this gives "NulsException ==> 5 <==> x <==>
        // null", since string concatenation renders null as "null".
        return "NulsException ==> " + response.error.code +
                " <==> " + response.error.message +
                " <==> " + response.error.data;
    }
}
