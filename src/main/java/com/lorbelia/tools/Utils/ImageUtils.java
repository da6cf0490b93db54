/*
 * Static bitmap helpers: a blocking HTTP download into a Bitmap, snapshots of an ImageView's
 * drawing cache as PNG bytes or as a PNG file, and one shared bitmap slot. The snapshot methods
 * turn the view's drawing cache on, read it, then turn it off again. The shared slot recycles the
 * old bitmap whenever a new one is stored.
 */
package com.lorbelia.tools.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lorbelia.app.App;
import com.lorbelia.app.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片获取工具
 */
public class ImageUtils {
    /**
     * The only bitmap held by saveBitmapToCache and returned by getInfoBitmap; it stays null until
     * the first store.
     */
    private static  Bitmap mInfoBitmap;

    /**
     * Blocks the calling thread for the whole request, so it must run off the Android main thread.
     */
    public static Bitmap getBitmapFromService(String url) {
        Bitmap mBitmap = null;
        if (url != null) {
            try {
                URL murl = new URL(url);
                HttpURLConnection mHttpConnection = (HttpURLConnection) murl.openConnection();
                mHttpConnection.setRequestMethod("GET");
                // Only the connect timeout is set, at 3000 ms; reading the body uses the
                // connection's default read timeout.
                mHttpConnection.setConnectTimeout(3 * 1000);
                // 开始提交链接
                mHttpConnection.connect();
                // Any status other than 200 leaves the result null.
                if (mHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream mInputStream = mHttpConnection.getInputStream();
                    mBitmap = BitmapFactory.decodeStream(mInputStream);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mBitmap;
    }

    public static byte[] getByteImage(ImageView image) {
        image.setDrawingCacheEnabled(true);
        Bitmap bitmap = image.getDrawingCache();
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100,baops);
        byte[] mByte = baops.toByteArray();
        // Turning the cache off releases the snapshot after its bytes have been copied out.
        image.setDrawingCacheEnabled(false);
        return mByte;
    }
    public static String getImageOutputStream(Context context, ImageView imgAddPet, App app) {
        // The file name is the saved login username plus the current milliseconds, so two saves by
        // one user in the same millisecond share a path.
        String mImagePath = Constant.getImgSaveDir(context) + File.separator + SpUtils.getString(context, "username_login") + System.currentTimeMillis() + ".png";
        File file = new File(mImagePath);
        imgAddPet.setDrawingCacheEnabled(true);
        Bitmap mBitmap = imgAddPet.getDrawingCache();
        try {
            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mByteArrayOutputStream);
            int options = 100;
            // The loop stops once the data is under 100 KB (integer division, so under 102400
            // bytes) or options drops below 0, which takes at most eleven passes, from 100 down to
            // 0.
            while (mByteArrayOutputStream.toByteArray().length / 1024 >= 100 && options >= 0) {
                mByteArrayOutputStream.reset();//清空baos
                mBitmap.compress(Bitmap.CompressFormat.PNG, options, mByteArrayOutputStream);//以options质量重新压缩，把压缩后的数据存放到baos中（PNG会忽略质量参数）
                options -= 10;
            }
            // The compressed bytes are decoded back into a new Bitmap, which is then written to
            // the file.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(mByteArrayOutputStream.toByteArray()), null, null);
            //创建
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgAddPet.setDrawingCacheEnabled(false);
        return mImagePath;
    }

    public static void saveBitmapToCache(Bitmap bitmap) {
        // The previous bitmap is recycled, so any caller still holding it must not draw it again.
        if(mInfoBitmap != null) {
            mInfoBitmap.recycle();
            mInfoBitmap = null;
        }
        mInfoBitmap = bitmap;
    }

    public static Bitmap getInfoBitmap() {
        return mInfoBitmap;
    }
}
