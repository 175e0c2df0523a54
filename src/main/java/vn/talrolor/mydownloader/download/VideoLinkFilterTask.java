package vn.talrolor.mydownloader.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;

/**
 * Probes each candidate URL with a HEAD request off the UI thread and returns the distinct ones
 * that answer with a video content type.
 */
public class VideoLinkFilterTask extends AsyncTask<String, Integer, ArrayList<TempDownloadDetail>> {

    ProgressDialog progressDialog;
    Activity activity;
    int mode;

    public VideoLinkFilterTask(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // mode 1 shows a blocking progress dialog
        if (this.mode == 1) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.setMessage(Html.fromHtml(activity.getResources().getString(R.string.deep_scan_processing, 0)));
            progressDialog.show();
        }
    }

    protected ArrayList<TempDownloadDetail> doInBackground(String... strings) {
        return filterLinks(strings);
    }

    protected void onPostExecute(ArrayList<TempDownloadDetail> linkList) {
        handleResult(linkList);
    }

    protected void handleResult(ArrayList<TempDownloadDetail> result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setMessage(Html.fromHtml(activity.getResources().getString(R.string.deep_scan_processing, values[0])));
        }
    }

    private ArrayList<TempDownloadDetail> filterLinks(String... videoLinks) {
        long startTime = System.currentTimeMillis();
        ArrayList<TempDownloadDetail> rs = new ArrayList<>();
        // Walks the links from last to first, so when two links match, the one later in the input
        // is kept.
        for (int i = videoLinks.length - 1; i >= 0; i--) {
            TempDownloadDetail newItem = checkLink(videoLinks[i], 0);
            if (newItem != null) {
                boolean isSame = false;
                for (TempDownloadDetail item : rs) {
                    // Two results count as duplicates on equal URL or on equal known content
                    // length; links of unknown (-1) or zero length match only by URL.
                    if (newItem.url.equals(item.url) || (newItem.size > 0 && newItem.size == item.size)) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    rs.add(newItem);
                    // Reports the running count of kept links, which onProgressUpdate shows in the
                    // dialog.
                    publishProgress(rs.size());
                }
            }
        }
        long time = System.currentTimeMillis() - startTime;
        CrashReporter.log("FilterVideoLinks");
        // Pads the scan to at least 2000 ms, so a scan of 500 ms returns after about 2000 ms;
        // scans of 2000 ms or more return at once.
        if (time < 2000) {
            try {
                Thread.sleep(2000 - time);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        return rs;
    }

    private TempDownloadDetail checkLink(String urlStr, int redirects) {
        long startTime = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            // Spaces are percent-encoded before parsing; no other characters are escaped.
            conn = (HttpURLConnection) new URL(urlStr.replace(" ", "%20")).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(5000);
            // Redirects are followed by hand below, and only for 302 and up to 20 times; any other
            // 3xx status, or a 302 past that, falls through to the content-type check.
            conn.setInstanceFollowRedirects(false);
            int responseCode = conn.getResponseCode();
            CrashReporter.log("FilterVideoLinks");
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && redirects < 20) {
                String movedUrl = conn.getHeaderField("Location");
                conn.disconnect();
                // A missing Location header makes the URL null, which throws inside the try and
                // yields null.
                return checkLink(movedUrl, redirects + 1);
            } else {
                String mimeTypeFull = conn.getContentType();
                int length = conn.getContentLength();
                // The result keeps the URL given to this call, which after a redirect is the final
                // Location and not the link passed in.
                if (mimeTypeFull != null && mimeTypeFull.toLowerCase().startsWith("video")) {
                    CrashReporter.log("FilterVideoLinks", "Detect Video Link from Response: " + urlStr + "\nLength : " + length + "\nTime:" + (System.currentTimeMillis() - startTime));
                    conn.disconnect();
                    return new TempDownloadDetail(urlStr, length);
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            CrashReporter.log("FilterVideoLinks", e);
        }
        return null;
    }
}
