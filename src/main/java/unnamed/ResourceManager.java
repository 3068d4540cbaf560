package unnamed;

import android.content.Context;

/**
 * The resources shared by the home screen's pages: the images the image loader keeps in memory.
 * HomeActivity releases them when it closes.
 */
public class ResourceManager {
    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void release() {
        ImageLoader.getInstance().clearMemory();
    }
}
