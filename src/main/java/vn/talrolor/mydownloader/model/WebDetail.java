package vn.talrolor.mydownloader.model;

/**
 * A page of the browser's history or bookmarks.
 */
public class WebDetail {
    private int id;
    private String title;
    private String url;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
