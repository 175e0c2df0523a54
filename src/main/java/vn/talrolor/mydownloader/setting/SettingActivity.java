/*
 * Runs the settings screen. onCreate reads each stored value from the injected PreferenceManager
 * into a switch or label, and the switches write every change straight back. Tapped rows are
 * dispatched by view id in onClick, which opens one dialog per row. Proxy selection depends on
 * premium status, and applyProxyType is the one place a proxy choice is stored and its description
 * refreshed. The password, account and reset actions are static helpers that take the hosting
 * activity or context; resetAll can also be hosted by a VideoManagerActivity. The download-folder
 * picker returns through onActivityResult under request code 1.
 */
package vn.talrolor.mydownloader.setting;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.dialog.BrowserDialog;
import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.utils.ProxyUtils;
import acr.browser.lightning.utils.WebUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.File;

import javax.inject.Inject;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.VideoManagerActivity;
import vn.talrolor.mydownloader.dialogs.ChangePasswordDialog;
import vn.talrolor.mydownloader.dialogs.CreatePasswordDialog;
import vn.talrolor.mydownloader.dialogs.ForgetPasswordDialog;
import vn.talrolor.mydownloader.model.DetailObject;
import vn.talrolor.mydownloader.model.ItemDownload;
import vn.talrolor.mydownloader.network.ApiRequest;
import vn.talrolor.mydownloader.network.RequestCallback;
import vn.talrolor.mydownloader.network.UrlBuilder;
import vn.talrolor.mydownloader.payment.PaymentActivity;
import vn.talrolor.mydownloader.utils.FileUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    Switch restoreTabSwitch;
    @Inject
    PreferenceManager preferences;
    TextView homepageText;
    @Inject
    HistoryDatabase historyDatabase;
    /**
     * These two rows are shown one at a time: createPasswordView while no password exists,
     * passwordSetView once one does. updatePasswordViews switches between them.
     */
    private View passwordSetView;
    private View createPasswordView;

    @Bind(R.id.proxy_setting_title)
    TextView proxySettingTitle;
    @Bind(R.id.proxy_setting_description)
    TextView proxySettingDescription;
    @Bind(R.id.proxy_setting_premium)
    TextView proxySettingPremium;
    /**
     * Labels for the proxy choices, indexed directly by the stored proxy choice number, so index 1
     * is shown as proxyChoices[1].
     */
    private CharSequence[] proxyChoices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any line below reads preferences or historyDatabase.
        BrowserApp.getApplicationComponent().inject(this);
        setContentView(R.layout.activity_setting);
        // Fills the three @Bind proxy views through the generated binder. It has to follow
        // setContentView, because the views it looks up only exist after the layout is inflated.
        ButterKnife.bind(this);
        CrashReporter.init(this);

        ActionBar actionBar = getSupportActionBar();
        // This only works when the activity theme supplies an action bar; otherwise
        // getSupportActionBar returns null.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.setting_title);

        // homepageText and startupPageTitle refer to the same TextView, so both the homepage
        // dialog and the startup-page dialog update one label.
        startupPageTitle = (TextView) findViewById(R.id.startup_page_tit);
        homepageText = startupPageTitle;
        startupTypes = getResources().getStringArray(R.array.list_startup_type);
        homepageUrl = preferences.getHomepage();

        // Shows a readable label for the three special about: values and the raw URL for anything
        // else. contains is used here, while the startup-page dialog in onClick compares the whole
        // string.
        if (homepageUrl.contains("about:home"))
            startupPageTitle.setText(getResources().getString(
                    R.string.action_homepage));
        else if (homepageUrl.contains("about:blank"))
            startupPageTitle.setText(getResources().getString(
                    R.string.action_blank));
        else if (homepageUrl.contains("about:bookmarks"))
            startupPageTitle.setText(getResources().getString(
                    R.string.action_bookmarks));
        else
            startupPageTitle.setText(homepageUrl);

        // Each switch starts from its stored preference and writes back on every toggle, so no
        // separate save step exists on this screen.
        Switch enableHistorySetup = (Switch) findViewById(R.id.enable_history);
        enableHistorySetup.setChecked(preferences.getHistoryEnabled());

        enableHistorySetup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                preferences.setHistoryEnabled(isChecked);
            }
        });

        Switch autoDetectVideo = (Switch) findViewById(R.id.download_auto_detect_video);
        autoDetectVideo.setChecked(preferences.getAutoDetectVideoEnabled());
        autoDetectVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setAutoDetectVideoEnabled(isChecked);
            }
        });

        Switch wifiOnly = (Switch) findViewById(R.id.download_via_wifi_only);
        wifiOnly.setChecked(preferences.getDownloadViaWifiOnly());
        wifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setDownloadViaWifiOnly(isChecked);
            }
        });
        restoreTabSwitch = (Switch) findViewById(R.id.restore_tab);
        restoreTabSwitch.setChecked(preferences.getRestoreLostTabsEnabled());
        restoreTabSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        preferences.setRestoreLostTabsEnabled(isChecked);
                    }
                });

        // The create-password row has its own listener that calls the static createPassword helper
        // with this activity.
        createPasswordView = findViewById(R.id.create_password);
        createPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPassword(SettingActivity.this);
            }
        });

        passwordSetView = findViewById(R.id.password_setted);

        // Both calls rely on state prepared above. updatePasswordViews needs createPasswordView
        // and passwordSetView to be assigned before it runs.
        updatePasswordViews();

        updateDownloadLocationText();

        AdView adView = (AdView) findViewById(R.id.adView);
        proxyChoices = this.getResources().getStringArray(R.array.proxy_choices_array);
        // The stored choice is used as an index into proxyChoices, so it must lie within that
        // array. The exception is choice 3, which shows the saved host and port instead.
        int selectedProxyChoice = preferences.getProxyChoice();
        // choice 3 is the manually entered host and port
        if (selectedProxyChoice == 3){
            proxySettingDescription.setText(preferences.getProxyHost() + ":" + preferences.getProxyPort());
        } else {
            proxySettingDescription.setText(proxyChoices[selectedProxyChoice]);
        }
        // Premium users get no ad and the proxy row in the secondary text colour. Everyone else
        // sees the ad, hint-coloured proxy text and the premium badge, and any stored proxy choice
        // other than 0 is reset through applyProxyType(0).
        if (preferences.isPremium(this)){
            adView.setVisibility(View.GONE);
            proxySettingTitle.setTextColor(getResources().getColor(R.color.main_secondary_text));
            proxySettingDescription.setTextColor(getResources().getColor(R.color.main_secondary_text));
            proxySettingPremium.setVisibility(View.GONE);
        } else{
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder()
                    .addTestDevice("06428C44041C46619FA3FD64977786C6").build());
            proxySettingTitle.setTextColor(getResources().getColor(R.color.main_hint_text));
            proxySettingDescription.setTextColor(getResources().getColor(R.color.main_hint_text));
            proxySettingPremium.setVisibility(View.VISIBLE);
            // proxies are a premium feature, so fall back to no proxy
            if (selectedProxyChoice != 0) applyProxyType(0);
        }

        TextView versionText = (TextView) findViewById(R.id.setting_app_version);
        versionText.setText("release + ver 3.4.2");
    }

    /**
     * Shows the path held by DownloadSettings. It is called once at startup and again after
     * onActivityResult stores a new writable folder.
     */
    private void updateDownloadLocationText() {
        TextView downloadLocationSetupTitle = (TextView) findViewById(R.id.download_location_setup_description);
        downloadLocationSetupTitle.setText(DownloadSettings.getDownloadPath());
    }

    /**
     * The dialog callbacks in onClick share these fields with onCreate. homepageUrl is read again
     * from preferences each time the startup-page dialog opens.
     */
    TextView startupPageTitle;
    private String[] startupTypes;
    String homepageUrl;

    /**
     * Dispatches on the id of the tapped view; ids with no case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_setup:

                // Prefills the field with the homepage BrowserApp currently holds. OK stores the
                // entered text through BrowserApp and updates the shared label, and Cancel leaves
                // both unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                LayoutInflater inflater = this.getLayoutInflater();

                View dialogLayout = inflater.inflate(
                        R.layout.dialog_change_homepage_url, null);
                final EditText enterUrl = (EditText) dialogLayout
                        .findViewById(R.id.url);
                enterUrl.setText(BrowserApp.getInstance().getHomepage());
                builder.setTitle(this.getString(R.string.setting_set_homepage));
                builder.setView(dialogLayout);
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BrowserApp.getInstance().setHomepage(
                                        enterUrl.getText().toString());
                                homepageText.setText(enterUrl.getText()
                                        .toString());
                            }
                        });
                builder.show();

                break;
            case R.id.startup_page:

                AlertDialog.Builder startupPageBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                startupPageBuilder.setTitle(getResources().getString(R.string.home));
                int position = 0;
                // Reading the homepage again makes the preselected item match any change made
                // since onCreate.
                homepageUrl = preferences.getHomepage();

                // Turns the stored homepage into a list position: about:home is 0, about:blank 1,
                // about:bookmarks 2, and any other string, meaning a custom URL, is 3.
                switch (homepageUrl) {
                    case "about:home":
                        position = 0;
                        break;
                    case "about:blank":
                        position = 1;
                        break;
                    case "about:bookmarks":
                        position = 2;
                        break;
                    default:
                        position = 3;
                        break;
                }

                startupPageBuilder.setSingleChoiceItems(R.array.homepage, position, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves the zero-based list index to 1–4. For example, tapping the fourth
                        // item gives which 3, which becomes 4 and opens the custom URL editor.
                        which++;
                        switch (which) {

                            case 1:
                                // Each of the fixed choices is saved as soon as it is tapped,
                                // before the dialog's OK button is pressed.
                                preferences.setHomepage("about:home");
                                startupPageTitle.setText(getResources().getString(
                                        R.string.action_homepage));
                                break;

                            case 2:
                                preferences.setHomepage("about:blank");
                                startupPageTitle.setText(getResources().getString(
                                        R.string.action_blank));
                                break;

                            case 3:
                                preferences.setHomepage("about:bookmarks");
                                startupPageTitle.setText(getResources().getString(
                                        R.string.action_bookmarks));
                                break;

                            case 4:
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        SettingActivity.this, R.style.MyAlertDialogStyle);
                                builder.setTitle(getResources().getString(
                                        R.string.title_custom_homepage));

                                // The edit field is built in code and placed inside a LinearLayout
                                // so that the dialog_padding side margins take effect.
                                final EditText editUrl = new EditText(SettingActivity.this);

                                int padding = getResources().getDimensionPixelSize(
                                        R.dimen.dialog_padding);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(padding, 0, padding, 0);
                                editUrl.setLayoutParams(lp);
                                homepageUrl = preferences.getHomepage();
                                // The field is prefilled with the stored value only when that
                                // value is a real URL. For any about: value it falls back to a
                                // default address instead.
                                if (!homepageUrl.startsWith("about:"))
                                    editUrl.setText(homepageUrl);
                                else
                                    editUrl.setText("https://www.google.com");

                                LinearLayout linearLayout = new LinearLayout(SettingActivity.this);
                                linearLayout.addView(editUrl, lp);

                                builder.setView(linearLayout);
                                builder.setPositiveButton(
                                        getResources().getString(R.string.action_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The typed URL is stored exactly as entered and
                                                // copied into the startup label.
                                                String url = editUrl.getText().toString();
                                                preferences.setHomepage(url);
                                                startupPageTitle.setText(url);
                                            }
                                        });

                                BrowserDialog
                                        .setDialogSize(SettingActivity.this, builder.show());
                                break;

                            default:
                                break;
                        }

                    }
                });
                // OK has no listener because every tap in the list is already saved, so it only
                // closes the dialog.
                startupPageBuilder.setPositiveButton(getResources().getString(R.string.action_ok), null);
                BrowserDialog.setDialogSize(this, startupPageBuilder.show());
                break;
            // After confirmation, the download database's history is cleared on the calling
            // thread. The web history is then cleared through WebUtils on the app executor, away
            // from the main thread.
            case R.id.clear_history:
                AlertDialog.Builder clearHistoryBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                clearHistoryBuilder.setMessage(this.getString(R.string.setting_clear_history));
                clearHistoryBuilder.setNegativeButton(R.string.button_cancel, null);
                clearHistoryBuilder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BrowserApp
                                        .getInstance().downloadDatabase
                                        .clearHistory();
                                BrowserApp.getExecutor()
                                        .execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                WebUtils.clearHistory(
                                                        SettingActivity.this, historyDatabase);
                                            }
                                        });

                            }
                        });
                clearHistoryBuilder.show();
                break;
            // Premium users pick from proxyChoices, and each tap is applied at once through
            // applyProxyType. Other users get an upgrade prompt, which opens PaymentActivity and
            // finishes this screen.
            case R.id.proxy_setting:
                if (preferences.isPremium(this)) {
                    AlertDialog.Builder proxyBuilder = new AlertDialog.Builder(this);
                    proxyBuilder.setTitle(getResources().getString(R.string.http_proxy));
                    proxyBuilder.setSingleChoiceItems(proxyChoices, preferences.getProxyChoice(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyProxyType(which);
                        }
                    });
                    proxyBuilder.setPositiveButton(getResources().getString(R.string.action_ok), null);
                    BrowserDialog.setDialogSize(this, proxyBuilder.show());
                } else {
                    AlertDialog.Builder proxyBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    proxyBuilder.setMessage(R.string.premium_upgrade_suggestion).setPositiveButton(R.string.button_upgrade,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(SettingActivity.this, PaymentActivity.class));
                                    finish();
                                }
                            }).setNegativeButton(R.string.button_cancel, null).show();
                }
                break;
            case R.id.download_location_setup:
                // The document-tree picker needs API 21, so on older devices this row does
                // nothing. Request code 1 is the one onActivityResult checks for.
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.change_password:
                SettingActivity.changePassword(this);
                break;
            case R.id.forget_password:
                forgetPassword(this);
                break;
            case R.id.send_password:
                registerUser(this);
                break;
            case R.id.reset_all:
                resetAll(this);
                break;
        }
    }

    /**
     * A null password from BrowserApp means none is set, which shows the create row. Any other
     * value shows the password-set row.
     */
    public void updatePasswordViews() {
        if (BrowserApp.getInstance().getPassword() == null) {
            createPasswordView.setVisibility(View.VISIBLE);
            passwordSetView.setVisibility(View.GONE);
        } else {
            createPasswordView.setVisibility(View.GONE);
            passwordSetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen; the call still passes through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the folder picker's code 1 is handled. path stays null, and nothing changes, when
        // the user cancels, the device is below API 21, or FileUtils cannot turn the URI into a
        // path.
        if (requestCode == 1) {
            String path = null;
            if (Build.VERSION.SDK_INT >= 21) {
                if (resultCode == RESULT_OK) {
                    Uri treeUri = data.getData();

                    // Taking a persistable write grant keeps access to the chosen tree beyond this
                    // activity's lifetime.
                    int takeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    path = FileUtils.getPathFromUri(this, treeUri);
                }
            }
            if (path != null) {
                File tempFile = new File(path);
                // The folder is stored under downloading_path only if the file API reports it
                // writable. Otherwise a message is shown and the previous path is kept.
                if (tempFile.canWrite()) {
                    SharedPreferences.Editor editor = BrowserApp.getInstance().getPreferences().edit();
                    editor.putString("downloading_path", path);
                    editor.apply();
                    updateDownloadLocationText();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    dialogBuilder.setMessage(getString(R.string.downloading_path_can_not_write)).setNegativeButton(R.string.button_ok, null).show();
                }
            }
        }
    }

    /**
     * Each password helper shows its dialog fragment, with no tag, on the support fragment manager
     * of the activity it is given.
     */
    public static void createPassword(AppCompatActivity activity) {
        CreatePasswordDialog dialog = new CreatePasswordDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public static void changePassword(AppCompatActivity activity) {
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public static void forgetPassword(AppCompatActivity activity) {
        ForgetPasswordDialog dialog = new ForgetPasswordDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Sends the stored recovery email and the URL-encoded password to the register action. Success
     * leads straight into resetAccount, and failure shows a network error dialog. onStart is
     * empty, so no progress is shown during this step.
     */
    public static void registerUser(Context context) {
        BrowserApp app = BrowserApp.getInstance();
        UrlBuilder urlBuilder = new UrlBuilder("http://api.example/download/services/app.htm?action=register", true);
        urlBuilder.addParam("email", app.getRecoveryEmail());
        urlBuilder.addParam("password", UrlBuilder.urlEncode(app.getPassword()));
        ApiRequest request = ApiRequest.create(urlBuilder, "register", new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The registration response body is never read; any success triggers the reset
                // request.
                SettingActivity.resetAccount(context);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                dialogBuilder.setMessage(context.getString(R.string.error_internet));
                dialogBuilder.setPositiveButton(R.string.button_ok, null);
                dialogBuilder.show();
            }

        });
        request.execute();
    }

    /**
     * Asks for a reset for the recovery email, using a long timeout. The progress dialog is
     * created in onStart and dismissed on both success and error, so ApiRequest must call onStart
     * before either of them.
     */
    public static void resetAccount(Context context) {
        BrowserApp app = BrowserApp.getInstance();
        UrlBuilder urlBuilder = new UrlBuilder("http://api.example/download/services/app.htm?action=reset", true);
        urlBuilder.addParam("email", app.getRecoveryEmail());

        ApiRequest request = ApiRequest.create(urlBuilder, "reset", new RequestCallback() {
            // Kept on the callback object so that the result callbacks can dismiss the dialog
            // onStart opened.
            ProgressDialog progressDialog;

            @Override
            public void onSuccess(String response) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                Gson gson = new Gson();
                // Parses the JSON reply into a DetailObject and shows its message field as the
                // notice text.
                DetailObject code = gson.fromJson(response, DetailObject.class);
                dialogBuilder.setTitle(context.getString(R.string.title_notice));
                dialogBuilder.setMessage(code.message);
                dialogBuilder.setPositiveButton(R.string.button_ok, null);
                dialogBuilder.show();
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context.getString(R.string.setting_processing));
                progressDialog.show();
            }

            @Override
            public void onError() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                dialogBuilder.setMessage(context.getString(R.string.error_internet));
                dialogBuilder.setPositiveButton(R.string.button_ok, null);
                dialogBuilder.show();
                progressDialog.dismiss();
            }

        });
        request.setLongTimeout().execute();
    }

    /**
     * After a warning dialog, the password and email are cleared at once. Private videos are then
     * deleted on an AsyncTask behind a progress dialog that cannot be cancelled. When the task
     * finishes, the host screen is refreshed and the user is offered a new password.
     */
    public static void resetAll(final AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(activity.getString(R.string.title_warning));
        builder.setMessage(activity.getString(R.string.dialog_reset_all_message));
        builder.setPositiveButton(activity.getString(R.string.button_reset_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The credentials are cleared before the background task starts, so they are gone
                // whatever happens while files are being deleted.
                BrowserApp.getInstance().clearPassword();
                BrowserApp.getInstance().clearEmail();
                new AsyncTask<Void, Void, Void>() {
                    private ProgressDialog progressDialog;

                    @Override
                    protected Void doInBackground(Void... params) {
                        return deletePrivateVideos();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        progressDialog.dismiss();
                        // Refreshes whichever host started the reset. That is either the video
                        // list or this screen's password rows, which now show the create row
                        // because the password was cleared.
                        if (activity instanceof VideoManagerActivity) {
                            ((VideoManagerActivity) activity).refresh();
                        } else if (activity instanceof SettingActivity) {
                            ((SettingActivity) activity).updatePasswordViews();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                        builder.setMessage(activity.getString(R.string.dialog_reset_all_done_message));
                        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing yes opens a fresh CreatePasswordDialog on the same host
                                // activity.
                                new CreatePasswordDialog().show(activity.getSupportFragmentManager(), null);
                            }
                        });
                        builder.setNegativeButton(R.string.button_no, null);
                        builder.show();
                        super.onPostExecute(aVoid);
                    }

                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(activity);
                        // Because the dialog cannot be cancelled, the screen stays blocked until
                        // onPostExecute dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(activity.getString(R.string.dialog_reset_all_deleting_private_videos));
                        progressDialog.show();
                        super.onPreExecute();
                    }

                    // Deletes the file of each private download, then removes the matching
                    // database rows in a single statement. Any exception is printed and absorbed,
                    // so onPostExecute still runs. The result of File.delete is not checked.
                    private Void deletePrivateVideos() {
                        try {
                            for (ItemDownload it : BrowserApp.getInstance().downloadDatabase
                                    .getDownloadsByMode(ItemDownload.MODE_PRIVATE)) {
                                new File(it.getPath())
                                        .delete();
                            }
                            SQLiteDatabase db = BrowserApp.getInstance().downloadDatabase
                                    .getWritableDatabase();
                            db.execSQL("DELETE FROM downloads WHERE mode = 1");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * Stores the chosen proxy index and refreshes its description. For choices 1 and 2, the value
     * returned by ProxyUtils.validateProxyChoice replaces the tapped index before saving. Choice 3
     * opens the manual host and port editor and saves 3 immediately, while the host and port are
     * saved only when that dialog's OK is pressed.
     */
    private void applyProxyType(int which) {
        switch (which) {
            case 1:
                which = ProxyUtils.validateProxyChoice(which, this);
                break;
            case 2:
                which = ProxyUtils.validateProxyChoice(which, this);
                break;
            case 3:
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.picker_manual_proxy, null);
                final EditText proxyHostEdit = (EditText) dialogLayout
                        .findViewById(R.id.proxyHost);
                final EditText proxyPortEdit = (EditText) dialogLayout
                        .findViewById(R.id.proxyPort);

                // Integer.MAX_VALUE has 10 digits, so the port field accepts at most 9. Any number
                // that fits is therefore below the int limit, and parseInt cannot overflow.
                int length = Integer.toString(Integer.MAX_VALUE).length();
                proxyPortEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length - 1)});
                proxyHostEdit.setText(preferences.getProxyHost());
                proxyPortEdit.setText(Integer.toString(preferences.getProxyPort()));
                AlertDialog.Builder manualProxyBuilder = new AlertDialog.Builder(this)
                        .setTitle(R.string.manual_proxy)
                        .setView(dialogLayout)
                        .setPositiveButton(R.string.action_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Save the new values
                                        String host = proxyHostEdit.getText()
                                                .toString();

                                        int port;
                                        // An empty or non-numeric port falls back to the stored
                                        // port instead of failing.
                                        try {
                                            port = Integer.parseInt(proxyPortEdit
                                                    .getText().toString());
                                        } catch (NumberFormatException ignored) {
                                            port = preferences.getProxyPort();
                                        }

                                        preferences.setProxyHost(host);
                                        preferences.setProxyPort(port);
                                        // This runs later, after the user confirms, so host:port
                                        // replaces whatever label the lines below wrote.
                                        proxySettingDescription.setText(host + ":" + port);
                                    }
                                });
                BrowserDialog.setDialogSize(this, manualProxyBuilder.show());
                break;
            default:
                break;
        }
        // The stored choice may differ from the tapped one, because choices 1 and 2 can be changed
        // by validation above.
        preferences.setProxyChoice(which);
        // A label is written here only when the stored index lies within proxyChoices.
        if (which < proxyChoices.length) proxySettingDescription.setText(proxyChoices[which]);
    }

}
