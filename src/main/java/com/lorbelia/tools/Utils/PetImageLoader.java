/*
 * Two-level image cache for pet pictures: an in-memory LruCache keyed by URL and a disk folder
 * keyed by the MD5 of the URL, with AsyncTask downloads for misses. display only reads the two
 * caches. getBitmap and loadImage fall through to a download, and each finished download fills
 * both caches before setting an ImageView. In list mode, a finished task finds its target view by
 * a tag equal to the URL, so rows must carry that tag. Running tasks are tracked in a set so
 * stopLoad can cancel them.
 */
package com.lorbelia.tools.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PetImageLoader {
    /**
     * When false, loadImage skips the disk lookup and downloads on every memory miss.
     */
    private boolean isload;
    private LruCache<String, Bitmap> mCache;
    private Context mContext;
    /**
     * mImageView and murl keep only the arguments of the latest display or getBitmap call.
     */
    private ImageView mImageView;
    private String murl;
    private static PetImageLoader mImageLoader;
    /**
     * Static, so every instance shares one cache folder.
     */
    private static File Cachedir;
    private Set<MyAsyncTask> mSet;
    private ListView mListView;


    public PetImageLoader(Context context, ListView listView, boolean isLoad) {
        mContext = context;
        isload = isLoad;
        mListView = listView;
        // The budget is one fifth of the heap limit in bytes, each bitmap counted by getByteCount:
        // a limit of 268435456 bytes gives 53687091 bytes of cached bitmaps.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 5;
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        getCacheDir();
        mSet = new HashSet<MyAsyncTask>();
    }

    public void getCacheDir() {
        // Uses the external cache folder when storage is mounted and the internal one otherwise;
        // getExternalCacheDir can still return null, leaving Cachedir null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Cachedir = mContext.getExternalCacheDir();
            if (Cachedir != null && !Cachedir.exists()) {
                Cachedir.mkdirs();
            }
        } else {
            Cachedir = mContext.getCacheDir();
            if (Cachedir != null && !Cachedir.exists()) {
                Cachedir.mkdirs();
            }
        }
    }

    /**
     * Double-checked creation: only the first call's context, ListView and flag are used, and
     * later arguments are ignored.
     */
    public static PetImageLoader getInstance(Context context, ListView listView, boolean isLoad) {
        if (mImageLoader == null) {
            synchronized (PetImageLoader.class) {
                if (mImageLoader == null) {
                    mImageLoader = new PetImageLoader(context, listView, isLoad);
                }
            }
        }
        return mImageLoader;
    }

    /**
     * Never downloads: on a miss in both caches the ImageView is left as it is. A disk hit is
     * promoted into memory.
     */
    public void display(String url, ImageView image) {
        mImageView = image;
        murl = url;
        Bitmap bitmapFromCache = getBitmapFromCache(murl);
        if (bitmapFromCache != null) {
            image.setImageBitmap(bitmapFromCache);
        } else {
            String md5Password = MD5.md5Password(murl);
            Bitmap bitmapFromSd = getBitmapFromSd(md5Password);
            if (bitmapFromSd != null) {
                image.setImageBitmap(bitmapFromSd);
                saveBitmapToCache(murl, bitmapFromSd);
            }
        }
    }

    public Bitmap getBitmapFromCache(String url) {
        // LruCache rejects null keys with a NullPointerException, hence the guard.
        return url == null ? null : mCache.get(url);
    }

    public void saveBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry is kept, not replaced.
        if (key != null && bitmap != null && getBitmapFromCache(key) == null) {
            mCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromSd(String md5Password) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(Cachedir + File.separator + md5Password);
        return bitmap;
    }


    /**
     * Downloads one URL in the background. The url field is the cache key while params[0] is what
     * gets fetched, so callers pass the same URL to both.
     */
    public class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
        String url;
        ImageView imageView;

        public MyAsyncTask(String url) {
            this.url = url;
        }

        public MyAsyncTask(ImageView imageView, String url) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Both cache writes happen here on the worker thread and skip a null bitmap, so a
            // failed download caches nothing.
            Bitmap bitmapFromService = ImageUtils.getBitmapFromService(params[0]);
            saveBitmapToCache(url, bitmapFromService);
            String md5Password = MD5.md5Password(url);
            saveBitmaptoSd(md5Password, bitmapFromService);
            return bitmapFromService;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A row carrying the URL tag wins; the view given to the constructor is used only when
            // no row has the tag. In either mode the task then removes itself from mSet.
            if (mListView != null ) {
                ImageView imageView = (ImageView) mListView.findViewWithTag(url);
                if (imageView != null && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (imageView == null) {
                    if (this.imageView != null) {
                        if (this.imageView != null && bitmap != null) {
                            this.imageView.setImageBitmap(bitmap);
                        }
                    }
                }
                if(mSet!=null){
                    mSet.remove(this);
                }
            } else {
                if (this.imageView != null && bitmap != null) {
                    this.imageView.setImageBitmap(bitmap);
                }
                if(mSet!=null){
                    mSet.remove(this);
                }
            }

        }
    }

    public void saveBitmaptoSd(String md5Password, Bitmap bitmap) {
        if (md5Password != null && bitmap != null) {
            try {
                //Cachedir为保存图片的文件夹
                if(Cachedir==null){
                    // Retries the folder lookup when it was null at construction.
                    getCacheDir();
                }
                File file = new File(Cachedir, File.separator + md5Password);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                //第二个参数为图片的质量，范围为0-100.100为最高，0为最低
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles one visible range, but urls is read from index 0, not from start, so it must hold
     * end - start URLs; for start 5 and end 9 it reads urls[0] to urls[3]. mListView must be
     * non-null here.
     */
    public void loadImage(int start, int
            end, String[] urls) {
        for (int i = 0; i < end - start; i++) {
            String url = urls[i];
            Bitmap bitmapFromMemory = getBitmapFromCache(url);
            if (bitmapFromMemory != null) {
                ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
                if (mImageView != null) {
                    mImageView.setImageBitmap(bitmapFromMemory);
                }
            } else {
                if (isload) {
                    String md5Password = MD5.md5Password(url);
                    Bitmap bitmapFromSd = getBitmapFromSd(md5Password);
                    if (bitmapFromSd != null) {
                        ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
                        if (mImageView != null) {
                            mImageView.setImageBitmap(bitmapFromSd);
                        }
                        saveBitmapToCache(url, bitmapFromSd);
                    } else {
                        // These tasks have no fallback ImageView, so the result only reaches a row
                        // tagged with the URL.
                        MyAsyncTask myAsyncTask = new MyAsyncTask(url);
                        myAsyncTask.execute(url);
                        mSet.add(myAsyncTask);
                    }
                } else {
                    MyAsyncTask myAsyncTask = new MyAsyncTask(url);
                    myAsyncTask.execute(url);
                    mSet.add(myAsyncTask);
                }
            }
        }
    }

    /**
     * cancel(false) lets a running download finish and still fill both caches, but onPostExecute
     * is then skipped, so no view changes; the set is emptied afterwards.
     */
    public void stopLoad() {
        if (mSet != null) {
            Iterator<MyAsyncTask> iterator = mSet.iterator();
            while (iterator.hasNext()) {
                MyAsyncTask next = iterator.next();
                next.cancel(false);
            }
            mSet.clear();
        }
    }

    /**
     * Like display, but a miss in both caches starts a download aimed at the given ImageView, and
     * a null URL does nothing.
     */
    public void getBitmap(String url, ImageView imageView) {
        mImageView = imageView;
        murl = url;
        Bitmap bitmapFromCache = getBitmapFromCache(murl);
        if (bitmapFromCache != null) {
            imageView.setImageBitmap(bitmapFromCache);
        } else if (murl != null) {
            String md5Password = MD5.md5Password(murl);
            Bitmap bitmapFromSd = getBitmapFromSd(md5Password);
            if (bitmapFromSd != null) {
                imageView.setImageBitmap(bitmapFromSd);
                saveBitmapToCache(murl, bitmapFromSd);
            } else {
                MyAsyncTask myAsyncTask = new MyAsyncTask(mImageView, murl);
                myAsyncTask.execute(murl);
                mSet.add(myAsyncTask);
            }
        }
    }
}
