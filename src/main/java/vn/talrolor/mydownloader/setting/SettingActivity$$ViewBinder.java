/*
 * Connects the three proxy-setting text views of a SettingActivity to its layout. bind finds each
 * required view by id in the source and casts it into the matching field of the target. unbind
 * clears those same fields. The quoted field name goes into the error ButterKnife raises when a
 * view is missing.
 */
package vn.talrolor.mydownloader.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import vn.talrolor.mydownloader.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.proxySettingTitle = finder.castView((View) finder.findRequiredView(source, R.id.proxy_setting_title, "field 'proxySettingTitle'"), R.id.proxy_setting_title, "field 'proxySettingTitle'");
        target.proxySettingDescription = finder.castView((View) finder.findRequiredView(source, R.id.proxy_setting_description, "field 'proxySettingDescription'"), R.id.proxy_setting_description, "field 'proxySettingDescription'");
        target.proxySettingPremium = finder.castView((View) finder.findRequiredView(source, R.id.proxy_setting_premium, "field 'proxySettingPremium'"), R.id.proxy_setting_premium, "field 'proxySettingPremium'");
    }

    @Override
    public void unbind(T target) {
        // Clearing all three fields undoes bind, so these references stay null until bind runs
        // again.
        target.proxySettingTitle = null;
        target.proxySettingDescription = null;
        target.proxySettingPremium = null;
    }
}
