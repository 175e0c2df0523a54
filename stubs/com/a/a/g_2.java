/*
 * Stand-in for the image loader, served nowhere under this name: b(context).a(path).a().a().a(view)
 * puts a thumbnail of the local video or image file into the view.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

public final class g_2 {
    private String path;

    public static g_2 b(Context context) {
        return new g_2();
    }

    /** The file to show. */
    public g_2 a(String path) {
        this.path = path;
        return this;
    }

    /** Load options; the thumbnail is always centre-cropped by the view. */
    public g_2 a() {
        return this;
    }

    /** Puts the thumbnail into the view. */
    public void a(ImageView view) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail == null) thumbnail = BitmapFactory.decodeFile(path);
        if (thumbnail != null) view.setImageBitmap(thumbnail);
    }
}
