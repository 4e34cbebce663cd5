package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.ByteArrayData;
import app.common.ByteBufferUtils;
import app.gif.GifDrawable;
import app.options.Options;
import app.resource.Resource;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable,byte[]>{
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> gifData, @NonNull Options options) {
        // Output is the contents of the drawable's buffer, not a re-encoded image; gifData is not
        // recycled here.
        GifDrawable gifDrawable= gifData.get();
        ByteBuffer byteBuffer= gifDrawable.getBuffer();

        return new ByteArrayData(ByteBufferUtils.toByteArray(byteBuffer));
    }
}
