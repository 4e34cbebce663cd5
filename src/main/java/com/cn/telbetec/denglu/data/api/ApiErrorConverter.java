/*
 * Turns any throwable into an AppException whose message resource ID the UI can show. Checks run
 * top to bottom and the first match wins, so order matters. ApiException and NulsApiException
 * extend AppException and must be tested before it. ConnectException, SSLHandshakeException,
 * UnknownHostException, SocketTimeoutException and SSLPeerUnverifiedException are all IOException
 * subclasses and must come before the IOException branch. The app's own exceptions come back as
 * the same instance with a resource set, while foreign ones are wrapped in a new AppException. A
 * code with no mapping leaves messageRes at its prior value, 0 by default.
 */
package com.cn.telbetec.denglu.data.api;

import com.google.gson.JsonParseException;
import com.tencent.wcdb.SQLException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit2.HttpException;

//setMessageRes 的参数均为字符串资源ID
public class ApiErrorConverter {

    /**
     * The stack trace is printed for every input; a null argument throws NullPointerException
     * here.
     */
    public static AppException convert(Throwable throwable) {
        throwable.printStackTrace();
        // Gets the same resource ID as ConnectException below, so a missing connection and a
        // failed connect show the same message.
        if (throwable instanceof NetErrorException) {//断网异常
            AppException exception = new AppException(throwable.toString());
            exception.setMessageRes(2131886374);
            return exception;
        }

        //网络请求异常、http响应异常
        if (throwable instanceof HttpException) {
            // Retrofit's HttpException: message() is the HTTP reason text and code() the status.
            // For example, 404 maps to 2131886843, while 418 hits the default, leaving messageRes
            // 0.
            HttpException exception = (HttpException) throwable;
            AppException appException = new AppException(exception.message());
            int code = exception.code();
            switch (code) {
                case 401:
                    appException.setMessageRes(2131886244);
                    break;
                case 403:
                    appException.setMessageRes(2131886840);
                    break;
                case 404:
                    appException.setMessageRes(2131886843);
                    break;
                case 405:
                    appException.setMessageRes(2131886842);
                    break;
                case 408:
                    appException.setMessageRes(2131886816);
                    break;
                case 500:
                    appException.setMessageRes(2131886841);
                    break;
                case 502:
                    appException.setMessageRes(2131886845);
                    break;
                case 503:
                    appException.setMessageRes(2131886846);
                    break;
                case 504:
                    appException.setMessageRes(2131886512);
                    break;
                default:
                    break;
            }
            // The status is only used to choose the resource; the new exception's own code field
            // is not set and stays 0.
            return appException;
        }

        //服务器异常
        if (throwable instanceof ApiException) {
            // Returned as the same instance, with the server code already stored in it by
            // ApiException's constructor.
            return mapApiException((ApiException) throwable);
        }

        //NULS请求异常
        if (throwable instanceof NulsApiException) {
            // Also a subclass of AppException, so it too must be tested before the generic
            // AppException branch below.
            return mapNulsApiException((NulsApiException) throwable);
        }

        //APP异常
        if (throwable instanceof AppException) {
            // Reached only by AppExceptions that are neither ApiException nor NulsApiException.
            return mapAppException((AppException) throwable);
        }

        // Gson's JsonParseException is unchecked and not an IOException, so it needs its own
        // branch.
        if (throwable instanceof JsonParseException) {//json解析异常
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131886602);
            return appException;
        }

        if (throwable instanceof ConnectException) {//网络连接异常
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131886374);
            return appException;
        }

        // Must precede the IOException check, since SSLHandshakeException is an IOException.
        if (throwable instanceof SSLHandshakeException) {//SSL 握手异常
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131886887);
            return appException;
        }

        if (throwable instanceof UnknownHostException) {//网络解析异常
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131887218);
            return appException;
        }

        if (throwable instanceof SocketTimeoutException) {//连接超时异常
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131886883);
            return appException;
        }

        // Unlike the others, this builds the exception from code 1002 with no message text, so
        // getMessage() returns null and callers can test getCode() instead.
        if (throwable instanceof SSLPeerUnverifiedException) {//证书验证异常
            AppException appException = new AppException(1002);
            appException.setMessageRes(2131886888);
            return appException;
        }

        // Catches every remaining IOException not matched by the more specific branches above.
        if (throwable instanceof IOException) {//IO异常
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131886600);
            return appException;
        }

        // Database errors from the WCDB library get their own resource.
        if (throwable instanceof SQLException) {
            AppException appException = new AppException(throwable.toString());
            appException.setMessageRes(2131886886);
            return appException;
        }

        // Fallback for anything unmatched: the message is the throwable's toString(), and no
        // resource is set, so messageRes is 0.
        return new AppException(throwable.toString());
    }


    /**
     * Only codes 1001, 1003, 1004 and 1006 are mapped; any other code keeps whatever resource the
     * exception already had. Code 1004 shares its resource with server code 119.
     */
    private static AppException mapAppException(AppException exception) {
        int code = exception.code;
        switch (code) {
            case 1001:
                exception.setMessageRes(2131886246);
                break;
            case 1003:
                exception.setMessageRes(2131886953);
                break;
            case 1004:
                exception.setMessageRes(2131886477);
                break;
            case 1006:
                exception.setMessageRes(2131886435);
                break;
        }
        return exception;
    }

    /**
     * Looks up the server code copied from the ResponseEntity. Unlisted codes such as 121, 122,
     * 127, 128, 202, 208 and 212 fall through with no change. For example, code 119 gets
     * 2131886477, the same ID as AppException code 1004, and code 11 shares its ID with NULS code
     * 1000.
     */
    private static AppException mapApiException(ApiException exception) {
        int code = exception.code;
        switch (code) {
            case 11:
                exception.setMessageRes(2131886747);
                break;
            case 12:
                exception.setMessageRes(2131886844);
                break;
            case 13:
                exception.setMessageRes(2131886251);
                break;
            case 100:
                exception.setMessageRes(2131887242);
                break;
            case 101:
                exception.setMessageRes(2131887239);
                break;
            case 102:
                exception.setMessageRes(2131886620);
                break;
            case 103:
                exception.setMessageRes(2131887243);
                break;
            case 104:
                exception.setMessageRes(2131887213);
                break;
            case 105:
                exception.setMessageRes(2131886713);
                break;
            case 106:
                exception.setMessageRes(2131887237);
                break;
            case 107:
                exception.setMessageRes(2131886430);
                break;
            case 108:
                exception.setMessageRes(2131886787);
                break;
            case 109:
                exception.setMessageRes(2131886790);
                break;
            case 110:
                exception.setMessageRes(2131886365);
                break;
            case 111:
                exception.setMessageRes(2131886836);
                break;
            case 112:
                exception.setMessageRes(2131886789);
                break;
            case 113:
                exception.setMessageRes(2131886788);
                break;
            case 114:
                exception.setMessageRes(2131886755);
                break;
            case 115:
                exception.setMessageRes(2131886400);
                break;
            case 116:
                exception.setMessageRes(2131886401);
                break;
            case 117:
                exception.setMessageRes(2131886433);
                break;
            case 118:
                exception.setMessageRes(2131886424);
                break;
            case 119:
                exception.setMessageRes(2131886477);
                break;
            case 120:
                exception.setMessageRes(2131887048);
                break;
            case 123:
                exception.setMessageRes(2131886431);
                break;
            case 124:
                exception.setMessageRes(2131886470);
                break;
            case 125:
                exception.setMessageRes(2131886482);
                break;
            case 126:
                exception.setMessageRes(2131886650);
                break;
            case 129:
                exception.setMessageRes(2131886471);
                break;
            case 130:
                exception.setMessageRes(2131886441);
                break;
            case 201:
                exception.setMessageRes(2131886459);
                break;
            case 203:
                exception.setMessageRes(2131886460);
                break;
            case 204:
                exception.setMessageRes(2131886447);
                break;
            case 205:
                exception.setMessageRes(2131886455);
                break;
            case 206:
                exception.setMessageRes(2131886456);
                break;
            case 207:
                exception.setMessageRes(2131886450);
                break;
            case 209:
                exception.setMessageRes(2131886451);
                break;
            case 210:
                exception.setMessageRes(2131886448);
                break;
            case 211:
                exception.setMessageRes(2131886446);
                break;
            case 213:
                exception.setMessageRes(2131886445);
                break;
            case 214:
                exception.setMessageRes(2131886461);
                break;
            case 215:
                exception.setMessageRes(2131886457);
                break;
            case 216:
                exception.setMessageRes(2131886458);
                break;
            case 217:
                exception.setMessageRes(2131886449);
                break;
            case 218:
                exception.setMessageRes(2131886429);
                break;
            case 219:
                exception.setMessageRes(2131886428);
                break;
            case 220:
                exception.setMessageRes(2131886427);
                break;
            default:
                break;
        }

        return exception;
    }

    /**
     * Only code 1000 is mapped, to the same resource as server code 11; every other code is
     * returned unchanged.
     */
    private static AppException mapNulsApiException(NulsApiException exception) {
        int code = exception.code;

        switch (code) {
            case 1000:
                exception.setMessageRes(2131886747);
                break;
        }
        return exception;
    }

}
