package app.favicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import app.bookmark.BookmarkManager;

import app.util2.Md5Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FaviconCache {

    /**
     * Entries are weighed by sizeOf in kilobytes against a limit of one eighth of
     * Runtime.maxMemory().
     */
    private final LruCache<String, Bitmap> memoryCache;
    private final String cacheDir;
    private static FaviconCache instance;

    /**
     * Lazy singleton: the Context passed on the first call fixes the cache directory, and later
     * contexts are ignored.
     */
    public static FaviconCache getInstance(Context context) {
        if (instance == null) {
            instance = new FaviconCache(context);
        }
        return instance;
    }

    private FaviconCache(Context context) {
        cacheDir = context.getCacheDir() + "/favicon";
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    // 构建站点图标地址
    // @param url 站点地址
    // @return 用于获取站点图标的地址 或者 null
    private String buildIconUrl(String url) {
        String host;
        String scheme;

        try {
            URL u = new URL(url);
            host = u.getHost();
            scheme = u.getProtocol();
        } catch (MalformedURLException e) {
            return null;
        }

        if (host == null || scheme == null) {
            return null;
        }
        // 移动版站点（m.开头）换成www站点
        if (host.startsWith("m.") && !BookmarkManager.getInstance().isEnabled()) {
            host = "www" + host.substring(1);
        }
        return scheme + "://" + host + "/favicon.ico";
    }

    // 获取站点图标
    // @param pageUrl 站点地址 与iconUrl对应
    // @return 站点图标 或者 null
    public Bitmap getIcon(String pageUrl) {
        String iconUrl = buildIconUrl(pageUrl);
        if (iconUrl == null) {
            return null;
        }
        Bitmap bitmap;

        // 1. 内存缓存
        bitmap = getFromMemory(iconUrl);
        if (bitmap != null) {
            return bitmap;
        }

        // 2. 磁盘
        bitmap = loadFromDisk(iconUrl);
        if (bitmap != null) {
            // 同步到内存
            putToMemory(bitmap, iconUrl);
            return bitmap;
        }

        return null;
    }

    /**
     * Memory and disk share the same MD5 key, so one icon URL maps to one LRU entry and one file
     * name.
     */
    private void putToMemory(Bitmap bitmap, String pageUrl) {
        String key = Md5Utils.md5(pageUrl);
        memoryCache.put(key, bitmap);
    }

    private Bitmap getFromMemory(String pageUrl) {
        String key = Md5Utils.md5(pageUrl);
        return memoryCache.get(key);
    }

    private Bitmap loadFromDisk(String pageUrl) {
        String key = Md5Utils.md5(pageUrl);
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }

        FileInputStream is = null;

        try {
            is = new FileInputStream(file);
            // An existing file that is not a decodable image yields null, just like a missing
            // file.
            return BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    // 请求站点图标，成功后保存到磁盘和内存
    // @param pageUrl 用于根据HOST解析出站点图标地址
    public void fetchIcon(String pageUrl) {
        // 如果本地已有缓存，直接返回
        if (getIcon(pageUrl) != null) {
            return;
        }
        // 构建站点图标地址
        String iconUrl = buildIconUrl(pageUrl);
        if (iconUrl == null) {
            return;
        }

        // enqueue runs the callback on an OkHttp background thread, so this method returns before
        // the icon is cached; reads time out after 10 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(iconUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                byte[] bytes = body.bytes();

                // 计算采样大小
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight without allocating pixels; the
                // second decodes at the chosen sample size. A body that is not an image decodes to
                // null and is not cached.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = calculateInSampleSize(options);
                options.inJustDecodeBounds = false;//需要真正解码

                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (bitmap != null) {
                    // 保存到磁盘
                    saveToDisk(bitmap, iconUrl);
                    // 放入内存缓存
                    putToMemory(bitmap, iconUrl);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }
        });
    }

    // 计算采样大小
    // @param options 已解码出原始宽高的选项
    // @return 采样值
    private int calculateInSampleSize(BitmapFactory.Options options) {
        // Example: 128x96 gives heightRatio round(2.4)=2 and widthRatio round(3.2)=3, so the
        // sample size is 2 and the decode is 64x48. Failed bounds leave -1 sizes, which returns 1.
        int rawHeight = options.outHeight;
        int rawWidth = options.outWidth;
        int inSampleSize = 1;
        // 定义缩小后的目标宽高
        int smallBitmapWidth = 40;
        int smallBitmapHeight = 40;
        if (rawHeight > smallBitmapHeight || rawWidth > smallBitmapWidth) {
            final int heightRatio = Math.round((float) rawHeight / (float) smallBitmapHeight);
            final int widthRatio = Math.round((float) rawWidth / (float) smallBitmapWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    private void saveToDisk(Bitmap bitmap, String pageUrl) {
        String key = Md5Utils.md5(pageUrl);
        File file = new File(cacheDir, key);
        File parent = file.getParentFile();
        if (parent == null) {
            return;
        }
        // The favicon directory under the app cache is created on the first save; if that fails,
        // nothing is written.
        if (!parent.exists() && !parent.mkdirs()) {
            return;
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Close errors are only printed, so they never replace the caller's result or exception.
     */
    private void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
