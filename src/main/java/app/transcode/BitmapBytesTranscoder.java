/*
 * Turns a bitmap resource into compressed image bytes wrapped in a byte-array resource. The
 * compression format and quality are fixed when the transcoder is built.
 */
package app.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.ByteArrayData;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap,byte[]>{

    private final Bitmap.CompressFormat format;
    private final int quality;


    public BitmapBytesTranscoder(){
        // Defaults to JPEG at quality 100, the least lossy JPEG setting.
        this(Bitmap.CompressFormat.JPEG,100);
    }
    public BitmapBytesTranscoder(@NonNull Bitmap.CompressFormat format, int quality){
        this.format= format;
        this.quality= quality;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {

        ByteArrayOutputStream os= new ByteArrayOutputStream();
        // Compression must finish before the recycle below, because recycling hands the source
        // bitmap back. Callers must not touch the input resource after transcode returns.
        toTranscode.get().compress(format,quality,os);
        toTranscode.recycle();

        return new ByteArrayData(os.toByteArray());
    }
}
