/*
 * Builds, once per app, the settings, the history database and the account store, and hands them
 * to the payment and settings screens through member injectors. BrowserApp creates it in its own
 * onCreate, so inject works only after that. Each screen calls the inject overload for its own
 * type, and that overload forwards to the matching injector.
 */
package acr.browser.lightning.app;

import android.support.v7.app.AppCompatActivity;

import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import vn.talrolor.mydownloader.login.BillingManager;
import vn.talrolor.mydownloader.payment.PaymentActivity;
import vn.talrolor.mydownloader.payment.PaymentActivityMembersInjector;
import vn.talrolor.mydownloader.setting.SettingActivity;
import vn.talrolor.mydownloader.setting.SettingActivityMembersInjector;

/**
 * The app's injection component, written by hand in the shape Dagger generates: one instance of
 * each provided object for the whole app.
 */
public final class AppComponent {
    /**
     * Package-private so BrowserApp can read and write the homepage through this same instance.
     */
    final PreferenceManager preferenceManager;
    private final MembersInjector<PaymentActivity> paymentActivityInjector;
    private final MembersInjector<SettingActivity> settingActivityInjector;

    AppComponent(BrowserApp app) {
        preferenceManager = new PreferenceManager(app);
        // These locals are captured by the provider lambdas below, so every injection hands out
        // these same two objects rather than new ones.
        final HistoryDatabase historyDatabase = new HistoryDatabase(app);
        final BillingManager billingManager = new BillingManager(app);
        // AppCompatActivity has no injected members of its own.
        MembersInjector<AppCompatActivity> activityInjector = activity -> { };
        paymentActivityInjector = PaymentActivityMembersInjector.create(activityInjector, () -> billingManager);
        settingActivityInjector = SettingActivityMembersInjector.create(activityInjector,
                () -> preferenceManager, () -> historyDatabase);
    }

    public void inject(PaymentActivity activity) {
        paymentActivityInjector.injectMembers(activity);
    }

    public void inject(SettingActivity activity) {
        settingActivityInjector.injectMembers(activity);
    }
}
