/*
 * Static helpers that turn local image files, byte streams, URLs, video frames, embedded audio
 * artwork and APK icons into Bitmaps, and that write PNGs, downloads and raw streams to disk. Most
 * image loaders decode twice with BitmapFactory: first bounds-only to read outWidth/outHeight,
 * then again with an inSampleSize derived from the requested size. When the decoder leaves the
 * size unchanged, or the ratio is too small to sample, the result goes through getWantedBitmap,
 * which paints it centred and scaled into a transparent canvas of exactly the requested size. No
 * mutable state is shared, most streams are closed through closeSilently, and UNCONSTRAINED in
 * either dimension turns off the fitting step in the loaders that test for it.
 */
package cn.velvofen.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds only static members and constants, so it carries no instance state between calls.
 */
public class MyBitmapUtils {

    /**
     * Marks a dimension as unconstrained.
     */
    public static final int UNCONSTRAINED = -1;
    /**
     * Read timeout in milliseconds (25 s) used by downloadBitmap.
     */
    static final int DEFAULT_READ_TIMEOUT = 25 * 1000;
    /**
     * Connect timeout in milliseconds (15 s) used by downloadBitmap.
     */
    static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
    /**
     * Log tag used by decodeFileDescriptor and closeSilently; several other methods log under the
     * same literal string directly.
     */
    private static final String TAG = "bob";

    // 加载本地图片
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        System.out.println(imagePath + "---" + width + "---" + height);
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 只读取图片尺寸
        BitmapFactory.decodeFile(imagePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        System.out.println(w + "===" + h);
        // be0 keeps the fractional shrink ratio while be is its truncated integer form, so ratios
        // between 1 and 2 can still be handled after decoding.
        float be0 = 0;
        int be = 1;// be=1表示不缩放
        if (width != UNCONSTRAINED && height != UNCONSTRAINED) {
            // Takes the smaller of the two ratios so neither side falls below the request: for
            // 1000x600 into 300x300, be1 is 3.33 and be2 is 2.0, so be0 is 2.0 and be is 2, which
            // decodes to about 500x300.
            float be1 = 1.0f * w / width;
            float be2 = 1.0f * h / height;
            if (be1 > be2) {
                be0 = be2;
            } else {
                be0 = be1;
            }
            be = (int) be0;
            // A ratio below 1 means the image is already smaller than requested; be is clamped to
            // 1 because inSampleSize values below 1 mean no sampling.
            if (be <= 0) {
                be = 1;
            }
        }
        System.out.println("---be:" + be + "---be0:" + be0);
        // The decoder treats inSampleSize as a power of two and rounds other values down, so a be
        // of 3 samples by 2.
        opts.inSampleSize = be;// 设置缩放比例
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(imagePath, opts);
        if (bitmap != null) {
            // If the decoded size still equals the bounds, sampling did not take effect, so the
            // image is fitted to the size sampling would have produced (w/be by h/be).
            if (be > 1 && w == bitmap.getWidth() && h == bitmap.getHeight()) {
                System.out.println("----get wanted bm");
                bitmap = MyBitmapUtils.getWantedBitmap(bitmap, w / be, h / be);
            } else if (be == 1 && be0 > 1) {
                System.out.println("----get wanted bm--be0:" + be0);
                bitmap = MyBitmapUtils.getWantedBitmap(bitmap, (int) (w / be0), (int) (h / be0));
            }
        }
        return bitmap;
    }
    
    /**
     * Same two-pass decode as getImageThumbnail, but the decoded image is refitted whenever be0 >
     * 1, so the shorter side ends at the requested size and the longer side stays in proportion.
     */
    public static Bitmap getCropImage(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 只读取图片尺寸
        BitmapFactory.decodeFile(imagePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        float be0 = 0;
        int be = 1;// be=1表示不缩放
        if (width != UNCONSTRAINED && height != UNCONSTRAINED) {
            float be1 = 1.0f * w / width;
            float be2 = 1.0f * h / height;
            if (be1 > be2) {
                be0 = be2;
            } else {
                be0 = be1;
            }
            be = (int) be0;
            if (be <= 0) {
                be = 1;
            }
        }
        opts.inSampleSize = be;// 设置缩放比例
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(imagePath, opts);
        if (bitmap != null) {
            // be is never below 1 here, so only be0 decides; for 1000x600 into 300x300, be0 is 2.0
            // and the result is getWantedBitmap(bitmap, 500, 300), which fills the 500x300 canvas
            // with the whole image.
            if (be > 0 && be0 > 1) {
                System.out.println("----get wanted bm--be0:" + be0);
                bitmap = MyBitmapUtils.getWantedBitmap(bitmap, (int) (w / be0), (int) (h / be0));
            }
        }
        return bitmap;
    }


    /**
     * Decodes a file so its pixel count stays near maxNumOfPixels, using computeSampleSize; a file
     * that cannot be opened or measured yields null.
     */
    public static Bitmap decodeFileDescriptor(String filePath, int maxNumOfPixels) {

        Bitmap bitmap = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);
        } catch (Exception ex) {
            return bitmap;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(input, null, options);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The bounds pass failed, so the stream is closed here because the later finally block
            // is never reached.
            closeSilently(input);
            return null;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        android.util.Log.i(TAG, "path: " + filePath + ", width: " + width + ", height: " + height);

        // Only the pixel budget limits the size: a 4000x3000 file with a 1,000,000-pixel budget
        // gives ceil(sqrt(12)) = 4, which is already a power of two, so it decodes to 1000x750.
        options.inSampleSize = computeSampleSize(options, UNCONSTRAINED, maxNumOfPixels);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = false;
        options.inInputShareable = true;

        try {
            // The bounds pass read the stream, so the file is read again from its start.
            input.getChannel().position(0);
            bitmap = BitmapFactory.decodeFileDescriptor(input.getFD(), null, options);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, so the file handle is released on both paths.
            closeSilently(input);
        }

        if (bitmap != null) {
            // Forbid bitmap latitude expansion
            if (width == bitmap.getWidth() && options.inSampleSize > 1) {
                try {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width/options.inSampleSize, height/options.inSampleSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                android.util.Log.i(TAG, "path: " + filePath + ", width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight() + ", " + options.inSampleSize);
            }
        }

        return bitmap;
    }

    /**
     * Rounds the initial factor up to a power of two when it is 8 or less (3 becomes 4, 5 becomes
     * 8), otherwise up to a multiple of 8 (9 becomes 16, 17 becomes 24).
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // An initial size of 0 or less makes nextPowerOf2 throw IllegalArgumentException, which
        // happens when w*h is 0 under a pixel budget with no side limit.
        if (initialSize <= 8) {
            roundedSize = nextPowerOf2(initialSize);
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Returns the smallest integer shrink factor that meets the pixel budget, raised if needed to
     * the factor set by the side limit.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;

        // Pixel count falls with the square of the factor, hence the square root: 12,000,000
        // pixels under a 1,000,000 budget needs ceil(3.46) = 4.
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 :
                (int) Math.ceil(Math.sqrt((double) (w * h) / maxNumOfPixels));

        if (minSideLength != UNCONSTRAINED) {
            // Uses the smaller of the two per-side factors so the shorter side stays at least
            // minSideLength: 4000x3000 with 500 gives min(8, 6) = 6, which overrides a pixel bound
            // of 4.
            int value = Math.min(w / minSideLength, h / minSideLength);
            lowerBound = Math.max(value, lowerBound);
        }

        return lowerBound;
    }

    /**
     * Accepts 1 through 2^30 so the result fits in a positive int; exact powers of two map to
     * themselves.
     */
    public static int nextPowerOf2(int n) {
        if (n <= 0 || n > (1 << 30)) throw new IllegalArgumentException();
        // Subtracting 1 first keeps exact powers unchanged; the shifts then copy the highest set
        // bit into every lower bit, so 5 becomes 4 (100), spreads to 7 (111), and adding 1 gives
        // 8.
        n -= 1;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        return n + 1;
    }

    // 获取视屏获取缩略图
    public static Bitmap getVideoThumbnail(Context context, Uri videoUri, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
          media.setDataSource(context, videoUri);
          bitmap = media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (RuntimeException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            media.release();
          } catch (RuntimeException | IOException e) {
            // a failed release yields no thumbnail
            return null;
          }
        }
        if (width != UNCONSTRAINED && height != UNCONSTRAINED)
            bitmap = MyBitmapUtils.getWantedBitmap(bitmap, width, height);
        return bitmap;
    }

    /**
     * kind is passed straight to ThumbnailUtils.createVideoThumbnail; the frame is then
     * centre-cropped to exactly width by height, and the intermediate bitmap is recycled by
     * OPTIONS_RECYCLE_INPUT.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    // 获取专辑封面
    public static Bitmap getAlbumBitmap(String mUri, int width, int height) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
              mmr.setDataSource(mUri);
            } catch (Exception e) {
                mmr.release();
              Log.d("bob", "---load music data failure----");
              return bitmap;
        }
            byte[] b = mmr.getEmbeddedPicture();
            if(b != null) {
                Log.d("bob", "---music pic byte len---"+ b.length);
                // The embedded picture bytes are already copied out, so the retriever is released
                // before the bytes are decoded.
                mmr.release();
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                if(width != UNCONSTRAINED && height != UNCONSTRAINED)
                    bitmap = MyBitmapUtils.getWantedBitmap(bitmap, width, height);
        }else {
            Log.d("bob", "---load music pic null----");
            mmr.release();
        }

        return bitmap;
      }

    // 获取apk程序图标
    public static Bitmap getApkIcon(Context context, InputStream is, String apkPath,
            int width, int height) {
        Bitmap bitmap = null;
        if (context == null) {
            return bitmap;
        }
        saveStreamToFile(is, apkPath);
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file that is not a readable package, which also
        // covers a failed write above.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing publicSourceDir at the archive lets loadIcon read the icon from the
            // uninstalled file's resources.
            appInfo.publicSourceDir = apkPath;
            // The icon is drawn at its own size, whatever kind of drawable it is.
            Drawable d = appInfo.loadIcon(pm);
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            d.draw(new Canvas(bitmap));
            // Unlike the other loaders, UNCONSTRAINED is not tested here, so width and height must
            // be positive for the canvas to be created.
            bitmap = getWantedBitmap(bitmap, width, height);
        }
        return bitmap;
    }

    /**
     * Returns a transparent ARGB_8888 canvas of exactly width by height with the bitmap centred in
     * it, shrunk to fit when large, drawn at native size when small, and doubled when very small;
     * null input gives null.
     */
    public static Bitmap getWantedBitmap(Bitmap bitmap, int width, int height) {
        Bitmap bmp = null;
        if (null == bitmap) {
            return bmp;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = w > h ? w : h;
        float sc = 1f;
        // sc is the fit-inside factor; for 500x300 into 300x300, the side 500 exceeds 200, so sc =
        // min(0.6, 1.0) = 0.6.
        if (side > width * 2 / 3) {
            sc = Math.min(1.0f * width / w, 1.0f * height / h);
        }
        // A longest side under a third of the target height is doubled first; 50x50 into 300x300
        // keeps sc = 1, becomes 100x100, and sits at offset 100,100.
        if (side < height / 3) {
            Matrix matrix = new Matrix();
            matrix.postScale(2f, 2f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }
        // The source rectangle is the output size divided by sc, centred on the bitmap; for the
        // 500x300 case it spans 500x500 with y = 100, so the image fills 300x180 with 60-pixel
        // transparent bands above and below.
        int x = (int) ((width / sc - w) / 2f);
        int y = (int) ((height / sc - h) / 2f);
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, new Rect(-x, -y, (int) (width / sc) - x, (int) (height / sc)
                - y), new Rect(0, 0, width, height), paint);
        return bmp;
    }

    /**
     * 保存Bitmap到本地
     */
    public static void saveBitmap(Bitmap bmp, String savePath) {
        if (bmp != null) {
            File file = new File(savePath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // PNG is lossless, so the quality value of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            closeSilently(fos);
        }
    }


    /**
     * 下载文件
     */
    public static boolean downloadFile(String url, String file){

        File targetFile = new File(file);
        if(targetFile.exists()) {
            targetFile.delete();
        }

        URL realUrl = null;
        try {
            realUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        InputStream input = null;
        FileOutputStream out = null;

        try {
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Only 404 is tested here; other error statuses make getInputStream throw IOException,
            // which also returns false.
            if(conn.getResponseCode() == 404) {
                return false;
            }
            input = conn.getInputStream();
            out = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int data = 0;
            while((data = input.read(buffer))!= -1){
                out.write(buffer, 0, data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are swallowed by closeSilently, so they never change the returned
            // result.
            closeSilently(out);
            closeSilently(input);
        }

        return true;
    }


    /**
     * Reads the whole stream into memory because the data is decoded twice and an arbitrary stream
     * cannot be rewound; the input stream is closed here.
     */
    public static Bitmap getBitmapFromStream(InputStream is, int width, int height)
            throws IOException {

        if(is == null) {
            Log.d("bob","------inputstream is null-------");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读取图片尺寸

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while((len=is.read(buffer)) != -1){
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        is.close();
        baos.close();

        Log.d("bob","----data length------"+data.length);
        // With inJustDecodeBounds set the decoder fills only outWidth/outHeight and returns no
        // pixels, so the null check here does not mean the data is unreadable.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if(bitmap != null)
            Log.d("bob","------first decode-------");
        else
            Log.d("bob","------first decode failure--------");
        int w = options.outWidth;
        int h = options.outHeight;
        Log.d("bob", "outWidth:"+w+"-outHeight:"+h);
        int be = 1;  //1表示不缩放
        if(width != UNCONSTRAINED && height != UNCONSTRAINED) {
            // Integer division: 1000x600 into 300x300 gives 3 and 2, so be is 2; unlike
            // getImageThumbnail, a ratio between 1 and 2 gives no later fitting.
            int be1 = w / width;
            int be2 = h / height;
            be = be1 > be2 ? be2 : be1;
            if (be <= 0) {
                be = 1;
            }
        }
        Log.d("bob", "---be:"+be);
        options.inSampleSize = be;// 设置缩放比例
        options.inJustDecodeBounds = false;
        options.inPurgeable = false;
        options.inInputShareable = true;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if(bitmap != null)
            Log.d("bob","------second decode-------");
        // If the size still equals the bounds, sampling did not apply, so the image is fitted to
        // w/be by h/be.
        if(bitmap != null && be > 1 && w == bitmap.getWidth() && h == bitmap.getHeight()) {
            Log.d("bob", "----decode thiredly------");
            bitmap = MyBitmapUtils.getWantedBitmap(bitmap, w / be, h / be);
        }
        return bitmap;
    }

    /**
     * 将指定URL的图片转化为Bitmap。出错时返回null。
     */
    public static Bitmap decodeBitmapFromNet(String imagePath){
        Bitmap bitmap = null;
        try {
            InputStream is = new URL(imagePath).openStream();
            if(is == null) {
                Log.i("bob", "is: "+is);
                return bitmap;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            if(bitmap == null)
                Log.d("bob","BitmapFactory.decodeStream return null");
            is.close();
        } catch (MalformedURLException e) {
            Log.e("bob","MalformedURLException in decodeBitmap");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("bob","IOException in decodeBitmap");
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Copies is to savePath in 1 KB chunks and closes both streams, so callers must not use the
     * input stream afterwards; errors are only printed, so callers cannot tell a partial or failed
     * write.
     */
    public static void saveStreamToFile(InputStream is, String savePath){
        FileOutputStream fos=null;
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            fos = new FileOutputStream(savePath);
            while((len=is.read(buffer)) != -1){
                fos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(fos);
            closeSilently(is);
        }
    }

    /**
     * Accepts null and catches any Throwable, logging it as a warning so cleanup never throws.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            Log.w(TAG, "close fail", t);
        }
    }
    
    /**
     * Rows left between the image and its reflection; at 0, the rectangle drawn into that gap has
     * no height.
     */
    private static final int REFLECTION_GAP = 0;
    /**
     * Returns an image one third taller than the original whose added strip is the bottom third
     * flipped and faded; the height must be at least 3, or the strip height is 0 and
     * Bitmap.createBitmap throws.
     */
    public static Bitmap createReflectedImage(Bitmap originalImage) {

        if(originalImage == null) {
            Log.e("bob", "createReflectedImage: originalImage is null");
            return null;
        }
        // 获取图片的宽高
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();

        //翻转的矩阵
        Matrix matrix = new Matrix();
        // Scaling y by -1 flips the strip vertically; for a 300x300 image, rows 200 to 300 become
        // the 100-row reflection in a 300x400 result.
        matrix.preScale(1, -1);
        //起始位置在原图高度的2/3位置，可以根据实际需要修改
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height * 2 / 3, width, height / 3, matrix, true);

        //创建带倒影的图片：倒影高度为原图的1/3，宽度不变。
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 3), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);

        Paint defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        canvas.drawRect(0, height, width, height + REFLECTION_GAP, defaultPaint);

        canvas.drawBitmap(reflectionImage, 0, height + REFLECTION_GAP, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //线性渐变就可完成需要的倒影图上面深色，下面浅色的效果。
        LinearGradient shader = new LinearGradient(0, height + REFLECTION_GAP, 0,
                bitmapWithReflection.getHeight(), 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // DST_IN keeps the reflection's pixels scaled by the gradient's alpha, which runs from
        // 0x70 (112 of 255) at the top of the strip to 0 at the bottom, so the reflection fades
        // out.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawRect(0, height + REFLECTION_GAP, width,
                bitmapWithReflection.getHeight() + REFLECTION_GAP, paint);

        return bitmapWithReflection;

      }


    /**
     * 从网络下载一个图片
     */
    public static Bitmap downloadBitmap(String urlString, int width, int height) {
        URL url;
        Bitmap bitmap = null;
        try {
            Log.d("dmm", "img-url:"+urlString);
            url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            if (conn.getResponseCode() >= 3000) {
                conn.disconnect();
                Log.d("dmm", "============response timeout==============");
                return null;
            }
            InputStream stream = conn.getInputStream();
            if (stream != null) {
                bitmap = getBitmapFromStream(stream, width, height);
            } else {
                Log.d("dmm", "============img stream is null==============");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
}
