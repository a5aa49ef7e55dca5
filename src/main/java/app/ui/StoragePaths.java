/*
 * Resolves the download folder from the application context on every call and returns its absolute
 * path as a string.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;

import com.torlaria.mobile.utils.MyAppClass;

import java.io.File;

/**
 * Where downloaded videos and subtitles are saved: the app's own "Download" folder on the shared
 * storage (no permission needed), or the same folder in internal storage when no shared storage is
 * mounted. The folder is created when missing. Must not be called before MyAppClass.onCreate.
 */
public class StoragePaths {

    public static String getDownloadPath() {
        Context context = MyAppClass.getAppContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // mkdirs also creates missing parent folders and leaves an existing folder alone, so it is
        // fine to run it on every call.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
