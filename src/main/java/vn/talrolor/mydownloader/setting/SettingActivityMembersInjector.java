/*
 * Injects SettingActivity's settings and history database. The AppCompatActivity injector runs
 * first, and then each provider is asked once per injection. AppComponent builds it through create
 * with providers that return its own single instances, so every settings screen shares them.
 */
package vn.talrolor.mydownloader.setting;

import android.support.v7.app.AppCompatActivity;

import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingActivityMembersInjector implements MembersInjector<SettingActivity> {
  private final MembersInjector<AppCompatActivity> activityInjector;
  private final Provider<PreferenceManager> preferencesProvider;
  private final Provider<HistoryDatabase> historyProvider;

  /**
   * Runs the AppCompatActivity injection first, then sets preferences and historyDatabase, which
   * therefore must stay non-private.
   */
  @Override
  public final void injectMembers(SettingActivity instance) {
    // Fails fast on a null activity, before any injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    activityInjector.injectMembers(instance);
    instance.preferences = preferencesProvider.get();
    instance.historyDatabase = historyProvider.get();
  }

  /**
   * Private so that instances come only from create.
   */
  private SettingActivityMembersInjector(MembersInjector<AppCompatActivity> activityInjector, Provider<PreferenceManager> preferencesProvider, Provider<HistoryDatabase> historyProvider) {
    this.activityInjector = activityInjector;
    this.preferencesProvider = preferencesProvider;
    this.historyProvider = historyProvider;
  }

  public static MembersInjector<SettingActivity> create(MembersInjector<AppCompatActivity> activityInjector, Provider<PreferenceManager> preferencesProvider, Provider<HistoryDatabase> historyProvider) {
      return new SettingActivityMembersInjector(activityInjector, preferencesProvider, historyProvider);
  }
}
