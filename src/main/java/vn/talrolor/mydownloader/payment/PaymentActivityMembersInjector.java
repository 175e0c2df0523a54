/*
 * Injects a PaymentActivity by delegating to the injector for its AppCompatActivity base and then
 * taking a BillingManager from the provider. Instances come only from create, which holds both
 * dependencies for later injectMembers calls.
 */
package vn.talrolor.mydownloader.payment;

import android.support.v7.app.AppCompatActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

import vn.talrolor.mydownloader.login.BillingManager;

public final class PaymentActivityMembersInjector implements MembersInjector<PaymentActivity> {
  private final MembersInjector<AppCompatActivity> activityInjector;
  /**
   * Asked for a BillingManager on each non-null injection.
   */
  private final Provider<BillingManager> billingProvider;

  /**
   * Runs the AppCompatActivity injection first, then sets accountStore, which therefore must
   * stay non-private.
   */
  @Override
  public final void injectMembers(PaymentActivity instance) {
    // Fails fast with a NullPointerException before any delegation happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    activityInjector.injectMembers(instance);
    instance.accountStore = billingProvider.get();
  }

  private PaymentActivityMembersInjector(MembersInjector<AppCompatActivity> activityInjector, Provider<BillingManager> billingProvider) {
    // These asserts only check when assertions are enabled, so null arguments are otherwise stored
    // as given.
    assert activityInjector != null;
    this.activityInjector = activityInjector;
    assert billingProvider != null;
    this.billingProvider = billingProvider;
  }

  public static MembersInjector<PaymentActivity> create(MembersInjector<AppCompatActivity> activityInjector, Provider<BillingManager> billingProvider) {
      return new PaymentActivityMembersInjector(activityInjector, billingProvider);
  }
}
