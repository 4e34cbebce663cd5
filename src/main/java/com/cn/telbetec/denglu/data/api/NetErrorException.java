/*
 * An unchecked exception with no fields; ApiErrorConverter gives it the ConnectException message
 * resource.
 */
package com.cn.telbetec.denglu.data.api;

public class NetErrorException extends RuntimeException {
    //断网异常
}
