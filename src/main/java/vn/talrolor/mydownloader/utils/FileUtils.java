package vn.talrolor.mydownloader.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.text.DecimalFormat;

public final class FileUtils {

    /** The size in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.5 KB". */
    public static String readableFileSize(int size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * The file system path of a folder picked in the system's folder picker: "primary:Movies"
     * is Movies on the shared storage, any other volume lies under /storage.
     */
    public static String getPathFromUri(Context context, Uri treeUri) {
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String folder = split.length > 1 ? split[1] : "";
        String volume = "primary".equalsIgnoreCase(split[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + split[0];
        return folder.isEmpty() ? volume : volume + "/" + folder;
    }
}
