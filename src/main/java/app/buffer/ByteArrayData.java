/*
 * Wraps a byte array as a Glide Resource: the constructor rejects null through Preconditions, get
 * hands back that same array, getSize reports its length in bytes, and recycle does nothing.
 */
package app.buffer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayData implements Resource<byte[]> {

    private final byte[] data;

    public ByteArrayData(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }


    @Override
    public void recycle() {

    }

    @NonNull
    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
