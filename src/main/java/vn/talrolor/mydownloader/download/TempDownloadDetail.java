/*
 * Carries one candidate download link, its URL and an int size, as a Parcelable so it can be
 * passed between components.
 */
package vn.talrolor.mydownloader.download;

import android.os.Parcel;
import android.os.Parcelable;

public class TempDownloadDetail implements Parcelable {
    public static final Creator<TempDownloadDetail> CREATOR = new Creator<TempDownloadDetail>() {
        @Override
        public TempDownloadDetail createFromParcel(Parcel in) {
            return new TempDownloadDetail(in);
        }

        @Override
        public TempDownloadDetail[] newArray(int size) {
            return new TempDownloadDetail[size];
        }
    };
    public int size;
    public String url;

    public TempDownloadDetail(String url, int size) {
        this.size = size;
        this.url = url;
    }

    /**
     * Fields are read in the order writeToParcel writes them, size then url, and changing one
     * order without the other mixes them up.
     */
    protected TempDownloadDetail(Parcel in) {
        size = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
