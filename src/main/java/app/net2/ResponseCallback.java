/*
 * Receives a response in stages: first a status code with its headers, then numbered data chunks,
 * then a finish event.
 */
package app.net2;

import anet.channel.bytes.ByteArray;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.util.List;
import java.util.Map;

/**
 * 响应一组回调函数
 */
public interface ResponseCallback {
    //返回状态码等信息的回调
    void onResponseCode(int code, Map<String,List<String>> headers);

    void onData(int seq, int resultCode, ByteArray data);

    void onFinish(DefaultFinishEvent event);
}
