/*
 * Loads images into an ImageView from three tiers in order: an in-memory LruCache, then a PNG file
 * in the app cache directory, then the network through Volley, which writes the result back into
 * both caches. One instance is created lazily and shared, and it keeps the first Context it was
 * given. Cache keys come from the URL with every "/" replaced by "#", so each key is also a flat
 * file name. mImage holds the view from the most recent getImage call, and the network path uses
 * it for the placeholder, the size limits and the display.
 */
package com.lorbelia.tools.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.lorbelia.R;
import com.lorbelia.app.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoaderUtils {
    /**
     * Holds the one shared instance, which getImageLoaderUtils sets.
     */
    public static ImageLoaderUtils image = null;
    private Context mContext;
    private App app;
    private File Cachedir;
    //图片管理内存
    LruCache<String, Bitmap> mLrucache;
    //获取最大内存
    private int maxSize = (int) (Runtime.getRuntime().maxMemory()/8);
    private RequestQueue mRequest;
    private ImageView mImage;
    private static final int SECCESS = 0;
    private static final int Failure = 1;

    private ImageLoaderUtils(Context context) {
        this.mContext = context;
        app = (App) mContext.getApplicationContext();
        // HttpUtils is set up with this context before its static mRequestQueue is read on the
        // next line.
        HttpUtils.getHttpUtils(mContext,app).setContext(context);
        this.mRequest = HttpUtils.mRequestQueue;
        //路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Cachedir = mContext.getExternalCacheDir();
        }else {
            Cachedir = mContext.getCacheDir();
        }
        //判断文件夹不存在则创建
        if(!Cachedir.exists()) {
            Cachedir.mkdirs();
        }
     //内存管理单元
        mLrucache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry is counted by its pixel byte size, so the capacity is a byte budget
                // and not an entry count.
                return value.getByteCount();
            }
        };
    }

    /**
     * A context passed after the first call is ignored.
     */
    public static ImageLoaderUtils getImageLoaderUtils(Context context) {
        if (image == null) {
            synchronized (ImageLoaderUtils.class) {
                if (image == null) {
                    image = new ImageLoaderUtils(context);
                }
            }
        }
        return image;
    }

    public void getImage(ImageView imageView, String url ) {
        this.mImage = imageView;
        //先从lru缓存中获取
        Bitmap bitmap = getBitmapFromLrucache(getSplitString(url));
        if(bitmap != null) {
            mImage.setImageBitmap(bitmap);
        }else {

            //如果Lru没有，从sd卡中获取
            Bitmap sdBit = getBitmapFromSd(getSplitString(url));
            if(sdBit != null) {
                mImage.setImageBitmap(sdBit);
            }else {
                //从网络获取并存入sd card，并将LruCache存入
                getBitmapFromHttp(url);
            }
        }
    }

    public Bitmap getBitmapFromSd(String url) {
        // decodeFile returns null when the file is missing or cannot be decoded, which sends
        // getImage to the network.
        Bitmap bitmap = BitmapFactory.decodeFile(Cachedir + File.separator + url);
        return bitmap;
    }

    public Bitmap getBitmapFromLrucache(String url) {
        Bitmap bitmap = mLrucache.get(url);
        return bitmap;
    }

    public void getBitmapFromHttp(final String url) {
        if (url != null) {
            // The image is requested twice: ImageLoader shows it with the placeholder while
            // loading or on error, and the ImageRequest below fetches it again so it can be
            // stored.
            ImageLoader mImageLoader = new ImageLoader(mRequest, new BitmapCache());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImage, R.mipmap.pic_add_pet, R.mipmap.pic_add_pet);
            //加载图片，加载中和失败时显示默认图片
            mImageLoader.get(url, listener);
            // The view's current width and height become Volley's maximum decode size; a view not
            // yet laid out reports 0, which Volley treats as no limit.
            ImageRequest mImageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                //需要回调图片
                @Override
                public void onResponse(Bitmap bitmap) {
                    //保存sd卡
                    saveBitmaptoSd(getSplitString(url), bitmap);
                    //保存Lruche
                    saveBitmapToCache(getSplitString(url), bitmap);
                }
            }, mImage.getWidth(), mImage.getHeight(), null, new Response.ErrorListener() {
                //i指定大小的时候，若服务器返回的图片大于设定值，图片会压缩
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            //利用队列加载
            mRequest.add(mImageRequest);
        }
    }

    public void saveBitmaptoSd(String url, Bitmap bitmap) {
        File file;
        try {
            file = new File(Cachedir, File.separator + url);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the stored file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveBitmapToCache(String url, Bitmap bitmap) {
        // An existing entry for the key is kept and not replaced.
        if (mLrucache.get(url) == null) {
            mLrucache.put(url, bitmap);
        }
    }

    public String getSplitString(String path) {
      // For example "a/b/c.png" becomes "a#b#c.png", one file name inside the cache directory.
      return path.replace("/", "#");
    }
}
