/*
 * Runs the download list screen. onCreate starts DownloadService, fills a list from the download
 * database for the current mode, and registers a receiver so that every status broadcast from the
 * service reloads that list. The mode switches between public and private downloads, and the
 * private side sits behind a password check. Item taps become PAUSE, RESUME or CANCEL intents to
 * the service or open a finished file in a video player, while text shared to the activity is
 * split into links that a filter task narrows to videos before the chosen one is queued with ADD.
 */
package vn.talrolor.mydownloader;

import acr.browser.lightning.app.BrowserApp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.talrolor.mydownloader.dialogs.ConfirmPasswordDialog;
import vn.talrolor.mydownloader.dialogs.FeedbackDialog;
import vn.talrolor.mydownloader.dialogs.VpnProDialog;
import vn.talrolor.mydownloader.download.DownloadLinkAdapter;
import vn.talrolor.mydownloader.download.DownloadListAdapter;
import vn.talrolor.mydownloader.download.DownloadService;
import vn.talrolor.mydownloader.download.TempDownloadDetail;
import vn.talrolor.mydownloader.download.VideoLinkFilterTask;
import vn.talrolor.mydownloader.model.ItemDownload;
import vn.talrolor.mydownloader.payment.PaymentActivity;
import vn.talrolor.mydownloader.setting.DownloadSettings;
import vn.talrolor.mydownloader.setting.SettingActivity;
import vn.talrolor.mydownloader.ui.TutorialFragment;
import vn.talrolor.mydownloader.view.OnItemClickListener;

/**
 * The downloads screen and the app's start: it starts the download service, lists the downloads
 * of the public or the password-locked private mode, and downloads the video among links shared
 * with the app.
 */
public class VideoManagerActivity extends AppCompatActivity implements OnItemClickListener {
    /**
     * A prefix shared by the status broadcasts received here and the commands sent to the service;
     * each status or command name is appended to it.
     */
    private static final String ACTION = "vn.talrolor.mydownloader.service.download.action.";
    private static final String[] STATUS_ACTIONS = {"ADD", "PENDING", "PROGRESS", "PAUSE", "COMPLETE", "ERROR", "WARN", "CANCEL"};
    private static final int TUTORIAL_PAGES = 5;

    private DownloadListAdapter adapter;
    /**
     * Which list is shown. It is changed only through setMode, so the title, the menu and the list
     * stay in step.
     */
    private int mode = ItemDownload.MODE_PUBLIC;
    private View emptyView;
    private View tutorialContainer;
    /**
     * The index of the tutorial page on screen; a tap on the container moves to the next one.
     */
    private int tutorialPage;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manager);
        // The service is started with no action before anything is sent to it.
        startService(new Intent(this, DownloadService.class));

        adapter = new DownloadListAdapter(this);
        adapter.setListener(this);
        emptyView = findViewById(R.id.download_empty);
        tutorialContainer = findViewById(R.id.tutorial_container);
        tutorialContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorialPage(tutorialPage + 1);
            }
        });
        // Called only after the adapter and the empty view exist, since setMode refreshes the list
        // at once.
        setMode(ItemDownload.MODE_PUBLIC);
        ((RecyclerView) findViewById(R.id.download_list)).setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        // One filter covers all eight status actions, so any status change refreshes the list.
        for (String action : STATUS_ACTIONS) filter.addAction(ACTION + action);
        registerReceiver(statusReceiver, filter);

        String links = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // Only a send action that carries text counts. The text is trimmed before it is split on
        // whitespace, so a leading space gives no empty first link. Example: " a  b\nc" becomes a,
        // b and c.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && links != null) {
            findVideos(links.trim().split("\\s+"));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    /** Reloads the list of the current mode. */
    public void refresh() {
        // The items are read on the calling thread, which for the broadcast receiver is the main
        // thread.
        List<ItemDownload> items = BrowserApp.getInstance().downloadDatabase.getDownloadsByMode(mode);
        adapter.updateItems(mode, items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setMode(int mode) {
        this.mode = mode;
        getSupportActionBar().setTitle(mode == ItemDownload.MODE_PUBLIC ? R.string.title_downloads : R.string.title_private_videos);
        // Makes the menu rebuild, so the mode item's title names the other mode.
        invalidateOptionsMenu();
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_manager, menu);
        menu.findItem(R.id.menu_mode).setTitle(mode == ItemDownload.MODE_PUBLIC ? R.string.menu_private : R.string.menu_public);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_mode:
                // Leaving the private list needs no password; entering it goes through
                // openPrivateList.
                if (mode == ItemDownload.MODE_PRIVATE) setMode(ItemDownload.MODE_PUBLIC);
                else openPrivateList();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.menu_premium:
                startActivity(new Intent(this, PaymentActivity.class));
                return true;
            case R.id.menu_feedback:
                new FeedbackDialog().show(getSupportFragmentManager(), null);
                return true;
            case R.id.menu_vpn:
                new VpnProDialog().show(getSupportFragmentManager(), null);
                return true;
            case R.id.menu_tutorial:
                showTutorialPage(0);
                return true;
            case R.id.menu_reset_all:
                SettingActivity.resetAll(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** The private list opens behind the password; with none set yet, one is created first. */
    private void openPrivateList() {
        // Without a stored password, createPassword runs and this method returns without changing
        // the mode.
        if (!BrowserApp.getInstance().hasPassword()) {
            SettingActivity.createPassword(this);
            return;
        }
        ConfirmPasswordDialog.newInstance(new ConfirmPasswordDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                setMode(ItemDownload.MODE_PRIVATE);
            }

            @Override
            public void onCancelled() {
                // Cancelling the check sets the public mode again, which also refreshes the list.
                setMode(ItemDownload.MODE_PUBLIC);
            }
        }).show(getSupportFragmentManager(), null);
    }

    /** Pages 0 to 4 in turn, then back to the list. */
    private void showTutorialPage(int page) {
        tutorialPage = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.tutorial_container);
        // A page below TUTORIAL_PAGES replaces whatever page is shown. At 5 or beyond, the current
        // page, if any, is removed and the container is hidden. Example: a tap on page 4 asks for
        // 5, which closes the tutorial; with no page shown, an empty transaction is committed.
        if (page < TUTORIAL_PAGES) {
            transaction.replace(R.id.tutorial_container, TutorialFragment.newInstance(page));
        } else if (shown != null) {
            transaction.remove(shown);
        }
        transaction.commit();
        tutorialContainer.setVisibility(page < TUTORIAL_PAGES ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        ItemDownload item = adapter.getItem(position);
        if (item == null) return;
        // The status comes from the download service by the item's id, not from the database.
        int status = FileDownloadServiceProxy.getImpl().getStatus(item.getId());
        switch (view.getId()) {
            case R.id.item_clip_download_action:
                // pending, connected, progress, retry and started run and can be paused
                sendToService(status > 0 && status != 4 ? "PAUSE" : "RESUME", item);
                break;
            case R.id.item_clip_local_cancel:
                sendToService("CANCEL", item);
                break;
            case R.id.item_clip_local_mode:
                // The new mode is saved and the list reloaded, so the item leaves the list it was
                // moved out of.
                item.setMode(item.getMode() == ItemDownload.MODE_PUBLIC ? ItemDownload.MODE_PRIVATE : ItemDownload.MODE_PUBLIC);
                BrowserApp.getInstance().downloadDatabase.updateDownload(item);
                refresh();
                break;
            default:
                File file = new File(item.getPath());
                // the statuses the list shows as completed while the file exists
                if (file.exists() && (status == -4 || status == -3 || status == 0 || status == 4)) {
                    // The file is handed on as a file Uri, which the platform otherwise refuses.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*"));
                }
                break;
        }
    }

    /** A long press shows where the download comes from and where it is kept. */
    @Override
    public void onItemSelected(int position) {
        ItemDownload item = adapter.getItem(position);
        if (item == null) return;
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(item.getName())
                .setMessage(item.getUrl() + "\n\n" + item.getPath())
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    private void sendToService(String action, ItemDownload item) {
        // Each command carries the item's id, name, url and path as extras under those names.
        startService(new Intent(this, DownloadService.class).setAction(ACTION + action)
                .putExtra("id", item.getId())
                .putExtra("name", item.getName())
                .putExtra("url", item.getUrl())
                .putExtra("path", item.getPath()));
    }

    /** Keeps the links that are videos and downloads the one the user picks. */
    private void findVideos(String[] links) {
        new VideoLinkFilterTask(this, 1) {
            @Override
            protected void handleResult(ArrayList<TempDownloadDetail> result) {
                super.handleResult(result);
                // An empty result shows a message, and nothing is downloaded.
                if (result.isEmpty()) {
                    new AlertDialog.Builder(VideoManagerActivity.this, R.style.MyAlertDialogStyle)
                            .setMessage(R.string.no_video_found)
                            .setPositiveButton(R.string.button_ok, null)
                            .show();
                    return;
                }
                final DownloadLinkAdapter linkAdapter = new DownloadLinkAdapter(VideoManagerActivity.this, result);
                new AlertDialog.Builder(VideoManagerActivity.this, R.style.MyAlertDialogStyle)
                        .setTitle(R.string.choose_video)
                        .setAdapter(linkAdapter, null)
                        .setPositiveButton(R.string.action_download, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // Downloads whatever the adapter reports as selected at the moment
                                // the button is pressed.
                                download(linkAdapter.getSelectedItem().url);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            }
        }.execute(links);
    }

    private void download(String url) {
        String name = URLUtil.guessFileName(url, null, null);
        String path = new File(DownloadSettings.getDownloadPath(), name).getPath();
        // The id is taken from a download task built for this URL and path. That task is not
        // started here; the ADD command to the service carries the item.
        ItemDownload item = new ItemDownload(FileDownloader.getImpl().create(url).setPath(path).getId(), name, url, path);
        sendToService("ADD", item);
    }
}
