/*
 * Wraps a protobuf message so it can travel in an Android Parcel as a length-prefixed byte array.
 * An instance holds serialized bytes, a live message, or both. writeToParcel serializes the
 * message only when bytes are absent and caches the result in the volatile field for later writes.
 * The CREATOR rebuilds an instance holding bytes only, with no message.
 */
package com.cn.telbetec.denglu.function.otpauth.migration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import java.io.IOException;

public final class ProtoParsers$InternalDontUse implements ProtoParsers$ParcelableProto {

    /**
     * Reads the int length first and then exactly that many bytes, matching the order
     * writeToParcel uses, so the two must change together.
     */
    public static final Parcelable.Creator<ProtoParsers$InternalDontUse> CREATOR = new Parcelable.Creator<ProtoParsers$InternalDontUse>() {
        @Override
        public ProtoParsers$InternalDontUse createFromParcel(Parcel in) {
            final byte[] bytes = new byte[in.readInt()];
            in.readByteArray(bytes);
            return new ProtoParsers$InternalDontUse(bytes, null);
        }

        @Override
        public ProtoParsers$InternalDontUse[] newArray(int size) {
            return new ProtoParsers$InternalDontUse[size];
        }
    };

    /**
     * Cached serialized form; when null it is filled from message the first time writeToParcel
     * runs.
     */
    private volatile byte[] bytes;
    private volatile MessageLite message;

    /**
     * Private, so only CREATOR in the shown code builds instances; passing null for both arguments
     * throws IllegalArgumentException.
     */
    private ProtoParsers$InternalDontUse(byte[] bytes, MessageLite message) {
        if (bytes == null && message == null) {
            throw new IllegalArgumentException("Must have a message or bytes");
        }
        this.bytes = bytes;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (bytes == null) {
            // The buffer is sized exactly to getSerializedSize, and an IOException from writing
            // into a fixed in-memory array is treated as impossible and rethrown as
            // AssertionError.
            final byte[] serialized = new byte[message.getSerializedSize()];
            try {
                message.writeTo(CodedOutputStream.newInstance(serialized));
                bytes = serialized;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Length before data, the format createFromParcel expects.
        dest.writeInt(bytes.length);
        dest.writeByteArray(bytes);
    }

}
