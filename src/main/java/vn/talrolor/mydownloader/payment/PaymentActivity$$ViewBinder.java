/*
 * Copies views from an inflated layout into the package-visible fields of a PaymentActivity, and
 * clears them again. bind looks up each field's view by its resource id through the ButterKnife
 * Finder, and casts it to TextView, Button or SignInButton where the field has that type. unbind
 * sets the same nineteen fields back to null. The fields written here must match the @Bind
 * annotations in PaymentActivity, because bind assigns to those fields by name.
 */
package vn.talrolor.mydownloader.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.common.SignInButton;

import vn.talrolor.mydownloader.R;

/**
 * The type bound T lets one binder serve PaymentActivity or any subclass of it. The direct field
 * writes need those fields to be visible from this package.
 */
public class PaymentActivity$$ViewBinder<T extends vn.talrolor.mydownloader.payment.PaymentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills every field in one pass from source, which is the activity itself when the target is an
   * activity. findRequiredView fails when an id is absent from the layout, and the quoted field
   * text goes into that error. A missing or renamed view therefore stops binding at the first bad
   * id instead of leaving a null field behind.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.userEmailLayout = (View) finder.findRequiredView(source, R.id.payment_user_email_layout, "field 'userEmailLayout'");
    // castView checks the found view against the field's declared type, here TextView, and names
    // the field and id in its error if the view does not match.
    target.usernameTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_user_name, "field 'usernameTextView'"), R.id.payment_user_name, "field 'usernameTextView'");
    target.loginLayout = (View) finder.findRequiredView(source, R.id.payment_login_layout, "field 'loginLayout'");
    target.loginButton = (SignInButton) finder.castView((View) finder.findRequiredView(source, R.id.payment_login_button, "field 'loginButton'"), R.id.payment_login_button, "field 'loginButton'");
    target.userTypeTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_user_type, "field 'userTypeTextView'"), R.id.payment_user_type, "field 'userTypeTextView'");
    target.userFreeSuggestionLayout = (View) finder.findRequiredView(source, R.id.payment_user_free_suggest, "field 'userFreeSuggestionLayout'");
    target.expiryDateLayout = (View) finder.findRequiredView(source, R.id.payment_user_expiry_date_layout, "field 'expiryDateLayout'");
    target.expiryDateTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_user_expiry_date, "field 'expiryDateTextView'"), R.id.payment_user_expiry_date, "field 'expiryDateTextView'");
    target.expiryDateTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_user_expiry_date_title, "field 'expiryDateTitle'"), R.id.payment_user_expiry_date_title, "field 'expiryDateTitle'");
    target.oneMonthSubscriptionCostTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_subscription_1month_cost, "field 'oneMonthSubscriptionCostTextView'"), R.id.payment_subscription_1month_cost, "field 'oneMonthSubscriptionCostTextView'");
    target.threeMonthSubscriptionCostTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_subscription_3month_cost, "field 'threeMonthSubscriptionCostTextView'"), R.id.payment_subscription_3month_cost, "field 'threeMonthSubscriptionCostTextView'");
    target.lifeTimeCostTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_lifetime_cost, "field 'lifeTimeCostTextView'"), R.id.payment_lifetime_cost, "field 'lifeTimeCostTextView'");
    target.oneMonthSubscriptionButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.payment_subscription_1month_button, "field 'oneMonthSubscriptionButton'"), R.id.payment_subscription_1month_button, "field 'oneMonthSubscriptionButton'");
    target.threeMonthSubscriptionButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.payment_subscription_3month_button, "field 'threeMonthSubscriptionButton'"), R.id.payment_subscription_3month_button, "field 'threeMonthSubscriptionButton'");
    target.lifeTimeItemButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.payment_lifetime_button, "field 'lifeTimeItemButton'"), R.id.payment_lifetime_button, "field 'lifeTimeItemButton'");
    // The three content_* views hold the loading, loaded and failed states, and PaymentActivity
    // toggles them so that one of them is shown at a time.
    target.paymentLoading = (View) finder.findRequiredView(source, R.id.content_loading, "field 'paymentLoading'");
    target.paymentLoadSuccess = (View) finder.findRequiredView(source, R.id.content_layout, "field 'paymentLoadSuccess'");
    target.paymentLoadFailed = (View) finder.findRequiredView(source, R.id.content_fail, "field 'paymentLoadFailed'");
    target.removeLifetimeItem = (Button) finder.castView((View) finder.findRequiredView(source, R.id.payment_lifetime_remove, "field 'removeLifetimeItem'"), R.id.payment_lifetime_remove, "field 'removeLifetimeItem'");
  }

  /**
   * Releases every view reference that bind set, in the same order, so the activity no longer
   * holds the views after unbinding. Any of these fields read after this call is null.
   */
  @Override
  public void unbind(T target) {
    target.userEmailLayout = null;
    target.usernameTextView = null;
    target.loginLayout = null;
    target.loginButton = null;
    target.userTypeTextView = null;
    target.userFreeSuggestionLayout = null;
    target.expiryDateLayout = null;
    target.expiryDateTextView = null;
    target.expiryDateTitle = null;
    target.oneMonthSubscriptionCostTextView = null;
    target.threeMonthSubscriptionCostTextView = null;
    target.lifeTimeCostTextView = null;
    target.oneMonthSubscriptionButton = null;
    target.threeMonthSubscriptionButton = null;
    target.lifeTimeItemButton = null;
    target.paymentLoading = null;
    target.paymentLoadSuccess = null;
    target.paymentLoadFailed = null;
    target.removeLifetimeItem = null;
  }
}
