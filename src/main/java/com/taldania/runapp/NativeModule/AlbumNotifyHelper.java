package com.taldania.runapp.NativeModule;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the system about a file saved to the gallery.
 */
public class AlbumNotifyHelper {
    public static void scanFile(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
