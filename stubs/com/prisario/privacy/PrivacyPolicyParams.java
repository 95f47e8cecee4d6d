// Stand-in for the in-house consent library's PrivacyPolicyParams, written from its callers
// (SettingActivity): what PrivacyPolicyActivity shows: the policy page from the app's assets
// (a Chinese one for Chinese locales), a title bar, and the app's name and contact e-mail.
package com.prisario.privacy;

import android.graphics.drawable.Drawable;

public class PrivacyPolicyParams {
    String assetName;
    String chineseAssetName;
    String appName;
    String email;
    Drawable toolbarBackground;
    String title;
    int titleColor = 0xff000000;

    public PrivacyPolicyParams setAssetName(String assetName) {
        this.assetName = assetName;
        return this;
    }

    public PrivacyPolicyParams setChineseAssetName(String chineseAssetName) {
        this.chineseAssetName = chineseAssetName;
        return this;
    }

    public PrivacyPolicyParams setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public PrivacyPolicyParams setEmail(String email) {
        this.email = email;
        return this;
    }

    public PrivacyPolicyParams setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
        return this;
    }

    public PrivacyPolicyParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyParams setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }
}
