/*
 * Loads network images into ImageViews on a two-thread pool and keeps decoded bitmaps in a shared
 * in-memory cache. Each request tags the view with its URL. The decoded result is posted back to
 * the main thread, and it is drawn only if the view still carries that URL, so a reused view never
 * shows an older request's image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.alsatia.net.HttpTaskUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network into ImageViews, keeping the recent ones in memory.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * LruCache counts entries here, one per bitmap, so at most 32 images are kept and the least
     * recently used is evicted first.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the placeholder, then the image at the URL; the error image when there is no URL or it
     * can't be loaded.
     */
    public void loadImage(Context context, final String url, final ImageView view, int placeholderRes, final int errorRes) {
        // The tag is set before any early return, so a call with an empty URL or a cached image
        // still cancels the drawing of an earlier, slower request for this view.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(errorRes);
            return;
        }
        Bitmap cached = memory.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholderRes);
        // Views may only be touched on the main thread, so the worker posts its result through
        // this handler.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(HttpTaskUtil.resolve(url)).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // The bitmap is cached even when the view has moved on, so a later
                            // request for the same URL is a cache hit.
                            memory.put(url, result);
                        }
                        // If the view was rebound to another URL in the meantime, this stale
                        // result is not drawn.
                        if (url.equals(view.getTag())) {
                            if (result != null) {
                                view.setImageBitmap(result);
                            } else {
                                view.setImageResource(errorRes);
                            }
                        }
                    }
                });
            }
        });
    }

    public void clearMemory() {
        memory.evictAll();
    }
}
