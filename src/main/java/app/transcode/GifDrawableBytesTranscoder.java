/*
 * Copies the data buffer behind a GIF drawable into a byte-array resource.
 */
package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.ByteArrayData;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable,byte[]>{
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> gifData, @NonNull Options options) {
        GifDrawable gifDrawable= gifData.get();
        // The drawable's buffer is converted as it is, with no re-encoding of frames. The input
        // resource is not recycled here.
        ByteBuffer byteBuffer= gifDrawable.getBuffer();

        return new ByteArrayData(ByteBufferUtil.toBytes(byteBuffer));
    }
}
