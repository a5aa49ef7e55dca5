/*
 * Queues one Aria download task per entry of urlToName, all into the folder from StoragePaths,
 * then shows a single toast once every task has been created. Each path is built from the folder,
 * the entry's name and an extension that MimeTypeMap reads from the URL. download sends no
 * headers; downloadWithHeaders attaches the same header map to every task.
 */
package app.ui;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.target.HttpBuilderTarget;

import java.util.Map;

/**
 * Downloads a title's files (the video and its subtitles) with Aria into the download folder, side
 * by side. The map goes from URL to file name without extension; the extension is taken from the
 * URL. An HLS playlist (.m3u8) is saved as one merged .ts file. The two flags are passed to Aria:
 * overwrite a file already at the path, and skip Aria's storage permission check.
 */
public class SubtitleDialogHelper {

    public static void download(Activity activity, Map<String, String> urlToName, boolean ignoreFilePathOccupy, boolean ignoreCheckPermissions) {
        downloadWithHeaders(activity, urlToName, null, ignoreFilePathOccupy, ignoreCheckPermissions);
    }

    /**
     * Every request carries the given headers (for example Referer or User-Agent).
     */
    public static void downloadWithHeaders(Activity activity, Map<String, String> urlToName, Map<String, String> headers, boolean ignoreFilePathOccupy, boolean ignoreCheckPermissions) {
        String folder = StoragePaths.getDownloadPath();
        for (Map.Entry<String, String> entry : urlToName.entrySet()) {
            String url = entry.getKey();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // A playlist gets a .ts suffix and also the m3u8 VOD option below. For example, name
            // "Ep1" with ".../list.m3u8" becomes folder/Ep1.ts, with ".../v.mp4" it becomes
            // folder/Ep1.mp4, and a URL with no extension gives plain folder/Ep1.
            boolean hls = extension.equalsIgnoreCase("m3u8");
            String path = folder + "/" + entry.getValue();
            if (hls) {
                path += ".ts";
            } else if (!extension.isEmpty()) {
                path += "." + extension;
            }

            HttpBuilderTarget target = Aria.download(activity).load(url).setFilePath(path);
            // An empty header map is treated the same as null, so no HttpOption is set.
            if (headers != null && !headers.isEmpty()) {
                target.option(new HttpOption().addHeaders(headers));
            }
            if (hls) {
                target.m3u8VodOption(new M3u8OptionBuilder().build());
            }
            if (ignoreFilePathOccupy) {
                target.ignoreFilePathOccupy();
            }
            if (ignoreCheckPermissions) {
                target.ignoreCheckPermissions();
            }
            // create queues the task, so every option and flag must be set on the target before
            // this call.
            target.create();
        }
        // The toast is shown even when the map is empty and no task was queued.
        new ToastHelper(activity).showSuccessToast("Download Iniciado...");
    }
}
