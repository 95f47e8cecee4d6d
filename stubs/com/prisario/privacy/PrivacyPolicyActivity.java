// Stand-in for the in-house consent library's PrivacyPolicyActivity, written from its callers
// (SettingActivity): a plain screen with a title bar, the policy page from the app's assets in a
// WebView, and a line naming the app and its contact e-mail. It asks for no consent.
// It must be declared in the app's manifest.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class PrivacyPolicyActivity extends Activity {
    /** A Drawable can't travel in an Intent, so the last params are kept here. */
    private static PrivacyPolicyParams lastParams;

    public static void start(Activity activity, PrivacyPolicyParams params) {
        lastParams = params;
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyPolicyParams params = lastParams != null ? lastParams : new PrivacyPolicyParams();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(params.title);
        title.setTextColor(params.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(pad, pad, pad, pad);
        if (params.toolbarBackground != null) {
            title.setBackground(params.toolbarBackground);
        }
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        WebView page = new WebView(this);
        String asset = params.assetName;
        Locale locale = getResources().getConfiguration().locale;
        if (locale != null && "zh".equals(locale.getLanguage()) && !TextUtils.isEmpty(params.chineseAssetName)) {
            asset = params.chineseAssetName;
        }
        if (!TextUtils.isEmpty(asset)) {
            page.loadUrl("file:///android_asset/" + asset);
        }
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (!TextUtils.isEmpty(params.appName) || !TextUtils.isEmpty(params.email)) {
            TextView contact = new TextView(this);
            contact.setPadding(pad, pad / 2, pad, pad / 2);
            String name = params.appName != null ? params.appName : "";
            contact.setText(TextUtils.isEmpty(params.email) ? name : (name.isEmpty() ? params.email : name + " · " + params.email));
            root.addView(contact, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
    }
}
