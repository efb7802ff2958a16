/*
 * Exposes native Android services to a React Native JavaScript layer: file and cache deletion,
 * scanning local audio, permission and version checks, barcode decoding, QR and share-image
 * creation, saving media to the camera album, step counts, battery-optimisation and screen-on
 * settings, and opening system screens. Each @ReactMethod answers through its Callback, usually
 * with a map carrying a numeric "code" and sometimes a bare value. Slow work runs in an AsyncTask,
 * and the callback is invoked from inside doInBackground, so results come back on the background
 * thread. Public static helpers do the pixel and file work: decodeBarcode goes through
 * decodeBarcodeYUV and rgb2YUV, then recode; the deletion methods use deleteDir; the two album
 * savers check their target with isInsideDir; the QR methods round the logo with
 * GetRoundedCornerBitmap. The only instance state is the bridge context kept by the constructor,
 * which is used for the content resolver, assets, cache directory and package manager.
 */
package com.taldania.runapp.NativeModule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.taldania.runapp.MainActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.open.utils.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonModule extends ReactContextBaseJavaModule {
    public static final String TAG = "CommonModule";
    public static final String REACTCLASSNAME = "CommonModule";
    /**
     * Bridge context from the constructor. Activity-bound work uses getCurrentActivity() instead,
     * because an activity may not exist when a method is called.
     */
    private ReactApplicationContext mContext;

    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this string, so changing REACTCLASSNAME changes the name
        // on the JS side.
        return REACTCLASSNAME;
    }

    @ReactMethod
    void exitApp() {
        // Posted to the main thread so the activity is finished from the UI thread. System.exit(0)
        // then ends the process whether or not an activity was present.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mContext.getCurrentActivity() != null) {
                    mContext.getCurrentActivity().finish();
                }

                System.exit(0);
            }
        });
    }

    @ReactMethod
    public void startActivityByClassname(String className, final Callback callback) {
        Class<?> cls;
        try {
            // With no current activity nothing is started and no error is raised. Class.forName
            // needs a fully qualified class name. Any failure, including an unknown class, is
            // rethrown as a JS argument error with the cause's message.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                cls = Class.forName(className);
                Intent intent = new Intent(activity, cls);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "无法打开activity页面: " + e.getMessage());
        }
    }

    @ReactMethod
    public void scanLocalAudios(final Callback callback) {
        // The media query can be slow, so it runs off the calling thread. The array goes to the
        // callback from doInBackground, and onPostExecute does nothing.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                WritableArray wArray = Arguments.createArray();

                // MediaStore.Audio.Media.EXTERNAL_CONTENT_URI内容提供者的路径
                Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        null, null, null);   //耗时操作；
                // A null cursor gives the callback an empty array. Each row becomes a map with
                // keys "name" (TITLE), "singer" (ARTIST) and "path" (DATA).
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        WritableMap writableMap = Arguments.createMap();

                        // 歌曲名
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        //  歌曲的全路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                        // 设置名称
                        writableMap.putString("name", name);
                        writableMap.putString("singer", artist);
                        writableMap.putString("path", path);

                        wArray.pushMap(writableMap);
                    }
                    cursor.close();
                }
                callback.invoke(wArray);
                return null;
            }

            @Override
            protected void onPostExecute(String path) {

            }
        }.execute();
    }

    /**
     * Only checks CAMERA, RECORD_AUDIO and the two storage permissions; nothing here requests
     * them. The callback receives -1 when any of them is lacking and 0 otherwise, including on
     * devices below M.
     */
    @ReactMethod
    public void hasVideoRecordPermissions(final Callback callback) {
        // ActivityCompat.checkSelfPermission only reports the current grant state. The list only
        // collects the missing names so its size can be tested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ReactApplicationContext ctx = mContext;
            List<String> lackedPermission = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.CAMERA);
            }

            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            }

            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (lackedPermission.size() != 0) {
                callback.invoke(-1);
            } else {
                // Permission has already been granted
                callback.invoke(0);
            }
        } else {
            callback.invoke(0);
        }
    }

    @ReactMethod
    public void deleteFile(final String filePath, final Callback callback) {
        // The callback receives true whenever no exception is thrown. That includes a path that
        // did not exist, and the boolean from file.delete() is not checked.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) {
                        callback.invoke(true);
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.invoke(false);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String path) {

            }
        }.execute();
    }

    @ReactMethod
    public void getVersion(final Callback callback) {
        // Runs synchronously on the bridge thread. The result is code 0 with versionCode and
        // versionName, or code -1 if the app's own package cannot be found.
        WritableMap result = Arguments.createMap();
        try {
            PackageManager manager = mContext.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    mContext.getApplicationContext().getPackageName(), 0);
            result.putInt("code", 0);
            result.putInt("versionCode", info.versionCode);
            result.putString("versionName", info.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            result.putInt("code", -1);
        }
        callback.invoke(result);
    }

    @ReactMethod
    public void decodeBarcode(final String path, final Callback callback) {
        // Result codes: -1 empty path, -3 I/O failure while downloading, -4 any other download
        // error or an image BitmapFactory cannot decode, -2 image decoded but no barcode found, 0
        // with "data" on success.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WritableMap result = Arguments.createMap();
                if (TextUtils.isEmpty(path)) {
                    result.putInt("code", -1);
                    callback.invoke(result);

                    return null;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize 1 keeps the full resolution, so small barcodes are not lost to
                // downsampling.
                opts.inSampleSize = 1;
                Bitmap myBitmap = null;
                if (path.indexOf("file://") == 0) {
                    myBitmap = BitmapFactory.decodeFile(path.replace("file://", ""), opts);
                } else if (path.indexOf("http") == 0) {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().get().url(path).build();
                    try {
                        Response response = client.newCall(request).execute();
                        Log.d(TAG, "decodeBarcode: download image success.");
                        byte[] bytes = response.body().bytes();
                        myBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    } catch (IOException e) {
                        Log.d(TAG, "decodeBarcode: download image failed.");
                        result.putInt("code", -3);
                        callback.invoke(result);
                        return null;
                    } catch (Exception ex) {
                        Log.d(TAG, "decodeBarcode: decode image failed.");
                        result.putInt("code", -4);
                        callback.invoke(result);
                        return null;
                    }
                } else {
                    myBitmap = BitmapFactory.decodeFile(path, opts);
                }

                // 图片无法解码
                if (myBitmap == null) {
                    result.putInt("code", -4);
                    callback.invoke(result);
                    return null;
                }

                // decodeBarcodeYUV recycles the bitmap it is given, so the bitmap cannot be drawn
                // or read after this call.
                com.google.zxing.Result code = decodeBarcodeYUV(myBitmap);
                myBitmap.recycle();

                if (code == null) {
                    result.putInt("code", -2);
                } else {
                    result.putInt("code", 0);
                    // The decoded text is passed through recode before it is returned.
                    result.putString("data", recode(code.getText()));
                }

                callback.invoke(result);
                return null;
            }
        }.execute();
    }

    /**
     * Re-reads text whose characters all fit in ISO-8859-1 by taking those bytes as GB2312. Plain
     * ASCII such as "abc" comes back unchanged, since it is the same in both. Text with a
     * character outside ISO-8859-1 is returned as is. Null returns null.
     */
    private static String recode(String str) {
        if (str == null)
            return str;

        String decoded = "";
        try {
            Charset charset = Charset.forName("ISO-8859-1");
            if (charset.newEncoder().canEncode(str)) {
                decoded = new String(str.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", decoded);
                return decoded;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On UnsupportedEncodingException the result is the still-empty decoded string, not
            // the input.
            return decoded;
        }

        Log.i("1234      stringExtra", str);
        return str;
    }

    /**
     * RGB格式解析
     * 解析二维码
     *
     * @return Result二维码即文本
     */
    public static com.google.zxing.Result decodeBarcodeRGB(Bitmap b) {
        com.google.zxing.Result result = null;

        // 解码图片格式：src—>reader—>result
        int width = b.getWidth();
        int height = b.getHeight();
        // One int per pixel in row-major order. getPixels fills it with a stride of width, so
        // pixel (x, y) sits at y * width + x.
        int[] pixels = new int[width * height];
        b.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height,
                pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // QRCodeReader only recognises QR codes. decodeBarcodeYUV uses MultiFormatReader, which
        // tries all formats ZXing supports.
        QRCodeReader reader = new QRCodeReader();

        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // TRY_HARDER makes ZXing search longer for a code. Not found, checksum and format
            // failures each leave the result null.
            result = reader.decode(bitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        // The input bitmap is recycled here, so the caller must not use it after this call.
        b.recycle();
        return result;
    }

    /**
     * YUV格式解析
     *
     * @return Result二维码即文本
     */
    public static com.google.zxing.Result decodeBarcodeYUV(Bitmap bitmap) {
        // 解码图片格式：src—>reader—>result
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                rgb2YUV(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);
        // HybridBinarizer turns the luminance values into black and white by local thresholds,
        // which copes with uneven lighting in photos.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        com.google.zxing.Result result = null;
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // Any exception from decoding, including a plain miss, leaves the result null. Callers
            // tell "no code" from success only by a null return.
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bitmap is recycled before returning, as in decodeBarcodeRGB.
        bitmap.recycle();
        return result;
    }

    /**
     * RGB转YUV
     */
    public static byte[] rgb2YUV(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int len = width * height;
        // Sized for the planar YUV 4:2:0 layout, which is len luma bytes plus len / 2 chroma
        // bytes. Only the first len bytes are written here, and those are the bytes
        // PlanarYUVLuminanceSource reads.
        byte[] yuv = new byte[len * 3 / 2];
        int y, u, v;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Alpha is masked off, so transparency has no effect on brightness.
                int rgb = pixels[i * width + j] & 0x00FFFFFF;

                int b = rgb & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int r = (rgb >> 16) & 0xFF;

                // Integer BT.601-style luma. For white (255, 255, 255): (220 * 255 + 128) >> 8 =
                // 219, plus 16 gives 235. For black: 128 >> 8 = 0, plus 16 gives 16.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // Clamped to 16..255 before narrowing to a byte. Values above 127 wrap to negative
                // bytes, and ZXing reads them back as unsigned.
                y = y < 16 ? 16 : (y > 255 ? 255 : y);

                // 只写入亮度分量
                yuv[i * width + j] = (byte) y;
            }
        }

        return yuv;
    }

    /**
     * Wraps the path in a File and hands it to deleteDirWihtFile. isDeleteRoot decides whether the
     * named directory itself is removed, or only emptied.
     */
    public static void deleteDir(String directoryPath, boolean isDeleteRoot) {
        File file = new File(directoryPath);
        deleteDirWihtFile(file, isDeleteRoot);
    }

    public static void deleteDirWihtFile(File dir, boolean isDeleteRoot) {
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Plain files are deleted directly. Each subdirectory is deleted in full by recursing with
        // true, so only the top level honours isDeleteRoot. A path that is missing or is not a
        // directory returns at once.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
                // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file, true); // 递规的方式删除文件夹
        }
        if (isDeleteRoot)
            dir.delete();
    }

    @ReactMethod
    public void deleteDirectory(final String path, final Callback callback) {
        // Deletes the whole directory, root included. Any exception is only printed, and the
        // callback still receives 0.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    deleteDir(path, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.invoke(0);
                }
                return null;
            }
        }.execute();
    }

    @ReactMethod
    public void clearVideoCache(final Callback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // 录制视频缓存
                try {
                    // Each pair of cache directories is in its own try block, so a failure on the
                    // first pair does not stop the second. The directories are emptied but kept,
                    // because isDeleteRoot is false.
                    deleteDir("/sdcard/VVTRECORD/", false);
                    deleteDir("/sdcard/TXUGC/", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 推流视频缓存
                try {
                    deleteDir("/sdcard/vvtrtmp/", false);
                    deleteDir("/sdcard/txrtmp/", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The callback receives 0 whatever happened during deletion.
                callback.invoke(0);
                return null;
            }
        }.execute();
    }

    /**
     * Downloads the whole file into memory, then writes it to DCIM/Camera/fileName and asks for a
     * media scan. The callback receives code 0 with "success", or code -1 with the IOException
     * message, also when the server answers with an error status. The duration argument is not
     * used.
     */
    @ReactMethod
    public void saveHttpVideoToMediaStore(final String url,
                                          final String fileName,
                                          final double duration,
                                          final Callback callback) {
        Log.d(TAG, "saveHttpVideoToMediaStore");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().get().url(url).build();
                try {
                    Response response = client.newCall(request).execute();
                    // A non-2xx response is closed and turned into an IOException. That sends it
                    // down the same code -1 path as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                    Log.d(TAG, "saveHttpVideoToMediaStore: download video success.");
                    byte[] data = response.body().bytes();

                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath();

                    String targetFileFullPath = path + "/Camera/" + fileName;
                    File targetFile = new File(targetFileFullPath);
                    // Rejects a fileName whose resolved path leaves DCIM/Camera, for example
                    // "../x.mp4". That name resolves to DCIM/x.mp4, fails the check and yields
                    // code -1 with "Invalid file name".
                    if (!isInsideDir(new File(path, "Camera"), targetFile)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    if (targetFile.exists()) {
                        // Any earlier file at the same path is removed before writing, so the new
                        // download replaces it.
                        targetFile.delete();

                        // 重新建立一个
                        targetFile = new File(targetFileFullPath);
                    }
                    try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                        fos.write(data);
                        fos.flush();
                    }

                    // Asks the media scanner to index the new file so it shows up in the gallery.
                    AlbumNotifyHelper.scanFile(mContext.getApplicationContext(), targetFileFullPath);

                    WritableMap param = Arguments.createMap();
                    param.putInt("code", 0);
                    param.putString("msg", "success");
                    callback.invoke(param);
                } catch (IOException e) {
                    e.printStackTrace();
                    WritableMap param = Arguments.createMap();
                    param.putInt("code", -1);
                    param.putString("msg", e.getMessage());
                    callback.invoke(param);
                }
                return null;
            }
        }.execute();
    }

    @ReactMethod
    public void saveLocalImageToMediaStore(final String imagePath, final Callback callback) {
        Log.d(TAG, "saveLocalImageToMediaStore");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The source file is copied in 1024-byte chunks, so the whole image is never held
                // in memory. The stream is closed by try-with-resources.
                try (InputStream inStream = new FileInputStream(imagePath)) { //读入原文件
                    int byteread = 0;
                    byte buffer[] = new byte[1024];
                    //取扩展名
                    String ext = imagePath.substring(imagePath.lastIndexOf("."));
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath();

                    long currentTime = new Date().getTime();
                    // The name is the current time in milliseconds plus the source extension, for
                    // example DCIM/Camera/<millis>.png. Two saves in the same millisecond with the
                    // same extension target the same file, and the exists() branch removes the
                    // first.
                    String targetFileFullPath = path + "/Camera/" + currentTime + ext;
                    File targetFile = new File(targetFileFullPath);
                    // An extension that contains path segments, such as ".png/../../x", can
                    // resolve outside DCIM/Camera. Such a target is rejected here.
                    if (!isInsideDir(new File(path, "Camera"), targetFile)) {
                        throw new IOException("Invalid file extension: " + ext);
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();

                        // 重新建立一个
                        targetFile = new File(targetFileFullPath);
                    }

                    try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                        while ((byteread = inStream.read(buffer, 0, buffer.length)) > 0) {
                            fileOutputStream.write(buffer, 0, byteread);
                        }
                        fileOutputStream.flush();
                    }

                    AlbumNotifyHelper.scanFile(mContext.getApplicationContext(), targetFileFullPath);

                    WritableMap param = Arguments.createMap();
                    param.putInt("code", 0);
                    param.putString("msg", "success");
                    callback.invoke(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    WritableMap param = Arguments.createMap();
                    param.putInt("code", -1);
                    param.putString("msg", e.getMessage());
                    callback.invoke(param);
                }
                return null;
            }
        }.execute();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The separator is appended before the prefix test, so a sibling such as ".../Camera2/a"
        // does not match ".../Camera/". Canonical paths resolve "..", so escapes through them are
        // caught too.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Returns a new ARGB bitmap of the same size with transparent rounded corners. roundPx is the
     * corner radius in pixels, and callers pass width / 10, so a 200-pixel logo gets a radius of
     * 20. On any exception the original bitmap is returned unchanged.
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);

            // The black rounded rectangle serves only as a mask. Its colour does not appear in the
            // result.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the mask already has alpha, so the image shows
            // inside the rounded rectangle and the corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } catch (Exception ex) {
            return bitmap;
        }
    }

    @ReactMethod
    public void createQRCode(final String qrCodeText,
                             final int qrCodeWidth,
                             final int qrCodeHeight,
                             final String logoUrl,
                             final Callback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Each call writes to a fresh UUID-named .jpg in the external cache directory, so
                // concurrent calls do not overwrite each other.
                String full_path = mContext.getExternalCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg";
                Bitmap mBitmap = null;

                if (logoUrl != null && logoUrl.length() > 0) {
                    // A logoUrl that does not start with "http" is decoded as a local file path. A
                    // failed download or decode leaves the logo null, and the code is then made
                    // without one.
                    if (logoUrl.indexOf("http") != 0) {
                        mBitmap = BitmapFactory.decodeFile(logoUrl);
                    } else {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().get().url(logoUrl).build();
                        try {
                            Response response = client.newCall(request).execute();
                            Log.d(TAG, "share: download logo success.");
                            byte[] bytes = response.body().bytes();
                            mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (mBitmap != null) {
                    // Integer division sets the radius. A 205-pixel-wide logo gives 205 / 10 = 20.
                    mBitmap = GetRoundedCornerBitmap(mBitmap, mBitmap.getWidth() / 10);
                }

                boolean bln = QRCodeUtil.createQRImage(qrCodeText,
                        qrCodeWidth,
                        qrCodeHeight,
                        mBitmap,
                        full_path);
                // On success the callback gets the file path. On failure it gets an empty string
                // instead of a code map.
                if (bln) {
                    callback.invoke(full_path);
                } else {
                    callback.invoke("");
                }

                return null;
            }
        }.execute();
    }

    @ReactMethod
    public void createShareImage(final String qrCodeText,
                                 final String nickname,
                                 final String account,
                                 final String logoUrl,
                                 final Callback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String qrCodeTempFile = mContext.getExternalCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg";
                Bitmap mBitmap = null;

                // The logo is loaded as in createQRCode: a local file, or a download when the URL
                // starts with "http". Failures are printed and leave the logo null.
                if (logoUrl != null && logoUrl.length() > 0) {
                    if (logoUrl.indexOf("http") != 0) {
                        mBitmap = BitmapFactory.decodeFile(logoUrl);
                    } else {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().get().url(logoUrl).build();
                        try {
                            Response response = client.newCall(request).execute();
                            Log.d(TAG, "share: download logo success.");
                            byte[] bytes = response.body().bytes();
                            mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Bitmap shareTemplateBitmap = null;
                int assetWidth = 0;
                int assetHeight = 0;
                // 打开模板文件
                try {
                    // The template asset sets the size of the whole image. If it cannot be opened,
                    // the callback gets an empty string and nothing else is drawn.
                    InputStream inStream = mContext.getAssets().open("share/share1.png");
                    shareTemplateBitmap = BitmapFactory.decodeStream(inStream);
                    inStream.close();
                    assetWidth = shareTemplateBitmap.getWidth();
                    assetHeight = shareTemplateBitmap.getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.invoke("");
                    return null;
                }

                // 计算二维码生成的大小
                int qrSize = (int) (assetWidth * 0.37);

                // 生成二维码
                boolean bln = QRCodeUtil.createQRImage(qrCodeText,
                        qrSize,
                        qrSize,
                        mBitmap != null ? GetRoundedCornerBitmap(mBitmap, mBitmap.getWidth() / 10) : null,
                        qrCodeTempFile);
                // The QR image goes to a temporary file first and is read back as a bitmap for
                // compositing. If creation fails, the callback gets an empty string.
                if (!bln) {
                    callback.invoke("");
                    return null;
                }

                // 打开二维码
                Bitmap qrbitmap = BitmapFactory.decodeFile(qrCodeTempFile);

                // 开始合成模板二维码
                //创建画布
                Bitmap bitmap = Bitmap.createBitmap(assetWidth, assetHeight, Bitmap.Config.ARGB_8888);

                //创建画布的canvas对象
                Canvas mCanvas = new Canvas(bitmap);
                //创建画笔对象
                Paint mPaint = new Paint();

                // 二维码在模板上的目标区域
                Rect src = new Rect();
                // Centred horizontally on the decoded QR width and placed at 20% of the height.
                // For a 1000 x 1800 template with a 370-pixel code: left = (1000 - 370) / 2 = 315,
                // top = 360, right = 685, bottom = 730.
                src.left = (assetWidth - qrbitmap.getWidth()) / 2;
                src.top = (int) (assetHeight * 0.20);

                src.right = src.left + qrSize;
                src.bottom = src.top + qrSize;

                //开始绘图
                mCanvas.drawBitmap(shareTemplateBitmap, 0, 0, mPaint);
                // 设置二维码
                mCanvas.drawBitmap(qrbitmap, new Rect(0, 0, qrSize, qrSize), src, mPaint);

                // 划线
                mPaint.setColor(Color.BLACK);
                // A 2-pixel frame is drawn around the code area. The right edge is drawn 2 pixels
                // in from src.right.
                mPaint.setStrokeWidth(2);
                mCanvas.drawLine(src.left, src.top, src.left, src.bottom, mPaint);
                mCanvas.drawLine(src.left, src.bottom, src.right, src.bottom, mPaint);
                mCanvas.drawLine(src.right - 2, src.bottom, src.right - 2, src.top, mPaint);
                mCanvas.drawLine(src.right, src.top, src.left, src.top, mPaint);

                // 写说明字
                //设置字体大小
                mPaint.setTextSize(60);
                mPaint.setColor(Color.parseColor("#15dce7"));
                // Baseline of the account line, 3% of the height plus 30 pixels above the bottom.
                // For a height of 1800: (int) (1800 - 54.0) - 30 = 1716. The nickname baseline
                // sits 80 pixels higher, at 1636: 60 for the text size plus a 20-pixel gap. Both
                // lines start at 6% of the width.
                int textBasy = (int) (assetHeight - 0.03 * assetHeight) - 30;
                mCanvas.drawText(account,
                        (int) (assetWidth * 0.06),
                        textBasy,
                        mPaint);
                mPaint.setColor(Color.WHITE);
                mCanvas.drawText(nickname,
                        (int) (assetWidth * 0.06),
                        textBasy - 60 - 20,
                        mPaint);

                // 保存合成的图片
                String full_path = mContext.getExternalCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg";
                try {
                    FileOutputStream outMerge = new FileOutputStream(full_path);
                    // Written as JPEG at quality 100, so transparency in the template is not kept.
                    // On success the callback gets the path, and on an I/O error an empty string.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outMerge);
                    outMerge.close();
                    callback.invoke(full_path);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.invoke("");
                    return null;
                }

                return null;
            }
        }.execute();
    }

    @ReactMethod
    public void startQQCustomerService(String qq, final Callback callback) {
        try {
            Activity context = getCurrentActivity();

            // Opens a chat view URI, with the given id inserted, only when the app package named
            // here is installed. Otherwise a short toast is shown. Every exception is swallowed,
            // including a null current activity.
            if (checkApkExist(context, "com.tencent.mobileqq")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1")));

            } else {
                Toast.makeText(context, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {

        }
    }

    /**
     * A null or empty package name gives false. Otherwise getApplicationInfo throws
     * NameNotFoundException for an unknown package, and that maps to false.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @ReactMethod
    public void getSportStep(Callback callback) {
        // The sensor-based count is preferred. A value of exactly 0 is treated as no reading and
        // replaced by MainActivity's other step count. Both calls need MainActivity.getActivity()
        // to return an instance.
        int step = MainActivity.getActivity().getCurrentTimeSportStepSensor();
        if(step == 0){
            step = MainActivity.getActivity().getCurrentTimeSportStep();
        }

        callback.invoke(step);
    }

    @ReactMethod
    public void getSportStepSensor(Callback callback) {
        int step = MainActivity.getActivity().getCurrentTimeSportStepSensor();
        callback.invoke(step);
    }

    @ReactMethod
    public void getBatteryOptimizations(Callback callback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Activity activity = getCurrentActivity();

                // The callback gets "0" when the app is already exempt from battery optimisations
                // and "1" when it is not. It gets an empty string below M, or when anything
                // throws, such as when there is no current activity.
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                callback.invoke(isIgnoring ? "0" : "1");
            } else {
                callback.invoke("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.invoke("");
        }
    }

    @ReactMethod
    public void setBatteryOptimizations() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Activity activity = getCurrentActivity();

                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                // The system prompt is only requested when the app is not yet exempt. It is only
                // started when some activity can handle the intent. All exceptions are swallowed
                // and no result is reported.
                if (!isIgnoring) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @ReactMethod
    public void setScreenOn() {
        // Window flags must be changed on the UI thread. With no current activity there is no
        // window, and nothing happens.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @ReactMethod
    public void clearScreenOn() {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mirrors setScreenOn: the flag is cleared on the UI thread, and nothing happens
                // when there is no current activity.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @ReactMethod
    public void openNetworkSettings(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            // The callback value is false when there is no activity and true once the settings
            // screen is launched. If launching throws, the value is the exception's message
            // string, so JS can receive a boolean or a string.
            callback.invoke(false);

            return;
        }

        try {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            callback.invoke(true);
        } catch (Exception ex) {
            callback.invoke(ex.getMessage());
        }
    }
}
