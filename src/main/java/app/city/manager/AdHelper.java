/*
 * Wraps one shared ad manager behind static calls: initAds configures it (ads are off in some app
 * modes) and loads the ad slots, and initAdsWithConsent loads slots only after the privacy result
 * allows it. The show methods pick a slot by name and pass a request built from the activity and
 * an optional finish callback. Three static fields are shared state: a weak reference to the
 * latest reward video request and its cancel flag, and a pending flag that showPendingAd consumes
 * once. It also shows a rate dialog that opens the store page.
 */
package app.city.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prisario.adv.AdConfig;
import com.prisario.adv.AdManager;
import com.prisario.adv.filter.ActivityFilter;
import com.prisario.adv.request.ExitRequest;
import com.prisario.adv.request.FeatureRequest;
import com.prisario.adv.request.InterstitialRequest;
import com.prisario.adv.request.reward.RewardListener;
import com.prisario.adv.request.reward.RewardVideoRequest;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.filter.ActivityCondition;
import com.prisario.privacy.PrivacyCallback;
import com.prisario.privacy.PrivacyConfig;
import com.prisario.privacy.PrivacyPolicy;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.ModeChecks;
import com.lb.library.AppContextHolder;
import com.lb.library.LogUtil;
import com.lb.library.dialog.CommonDialog;

import app.ui.dialog.DialogStyler;
import weather.local.weather.forecast.channel.R;

import java.lang.ref.WeakReference;

/**
 * 统一管理天气应用内的广告逻辑。
 */
public class AdHelper {
    /**
     * Weak, so this holder alone does not keep the request reachable; once it is collected,
     * cancelRewardVideo finds nothing and does nothing.
     */
    private static WeakReference<RewardVideoRequest> rewardAd;
    /**
     * Set only by cancelRewardVideo and reset by each loadRewardVideo; callers read it through
     * isRewardCancelled.
     */
    private static boolean rewardCancelled;
    /**
     * Set through setAdPending, cleared by the main and exit interstitials and consumed by
     * showPendingAd.
     */
    private static boolean adPending;

    /**
     * 取消激励视频。
     */
    public static void cancelRewardVideo() {
        RewardVideoRequest ad = rewardAd != null ? rewardAd.get() : null;
        if (ad != null) {
            // Set before cancel(), so anything the cancel reports to the listener at once already
            // reads true from isRewardCancelled.
            rewardCancelled = true;
            ad.cancel();
            LogUtil.log("WanKaiLog", "取消视频激励广告");
        }
    }

    /**
     * 应用入口广告相关的 Intent 参数。
     */
    public static void applyEnterAdIntent(Intent intent) {
        // A null intent or a missing extra gives false, so the enter ad is not hidden.
        boolean noAd = intent != null && intent.getBooleanExtra("key_hide_enter_ad", false);
        AdManager.getInstance().setHideEnterAd(noAd);
    }

    /**
     * 显示隐私政策并根据结果处理广告加载。
     */
    public static void initAdsWithConsent(Activity activity) {
        PrivacyPolicy.show(activity, new PrivacyConfig().setAutoShow(true).setCallback(new PrivacyCallback() {
            @Override
            public void onResult(int code) {
                // Code 0 loads three slots, without the reward video slot that initAds also loads;
                // code 1 exits the app; any other code does nothing.
                if (code == 0) {
                    AdManager.getInstance().loadAds(
                            "ADMOB_BANNER",
                            "ADMOB_INTERSTITIAL_FEATURES",
                            "ADMOB_NATIVE"
                    );
                } else if (code == 1) {
                    AppContextHolder.getInstance().exit();
                }
            }
        }));
    }

    /**
     * 启动广告。
     */
    public static void startAds(Context context) {
        AdManager.getInstance().start(context);
    }

    /**
     * 空实现。
     */
    public static void prepareAds(Context context) {
    }

    /**
     * 配置广告与 App Wall 入口。
     */
    public static void initAds(Context context) {
        AppWallManager.getInstance().init(context, new AppWallConfig().setEnabled(false));
        int currentMode = ModeChecks.currentMode();
        // Modes 3, 5 and 6 turn ads off; every other mode turns them on.
        boolean enableAd = currentMode != 3 && currentMode != 5 && currentMode != 6;
        // The ad type numbers are passed as the library defines them: type 6 is turned off, types
        // 4, 1 and 2 are turned on.
        AdConfig config = new AdConfig()
                .setAdEnabled(enableAd)
                .setAdTypeEnabled(6, false)
                .setAdTypeEnabled(4, true)
                .setAdTypeEnabled(1, true)
                .setAdTypeEnabled(2, true)
                .setShowCondition(new ActivityCondition() {
                    @Override
                    public boolean check(Activity activity) {
                        // Ads may show only over a MainActivity whose controller reports ready;
                        // any other activity fails the check.
                        return activity instanceof MainActivity
                                && ((MainActivity) activity).getController().isReady();
                    }
                })
                .setActivityFilter(new ActivityFilter() {
                    @Override
                    public boolean accept(Activity activity) {
                        // Only activities extending BaseActivity are accepted.
                        return activity instanceof BaseActivity;
                    }
                });
        AdManager.getInstance().init(context, config);
        AdManager.getInstance().loadAds(
                "ADMOB_BANNER",
                "ADMOB_INTERSTITIAL_FEATURES",
                "ADMOB_NATIVE",
                "ADMOB_VIDEO_REWARD"
        );
        // Test ads are switched on only when the log utility is in debug.
        if (LogUtil.debug) {
            AdManager.getInstance().enableTestAds();
        }
    }

    /**
     * 返回激励视频是否已被取消。
     */
    public static boolean isRewardCancelled() {
        return rewardCancelled;
    }

    /**
     * 空实现。
     */
    public static void pauseAds(Context context) {
    }

    /**
     * 设置是否有待展示的广告。
     */
    public static void setAdPending(boolean pending) {
        adPending = pending;
    }

    /**
     * 展示主界面插屏，可选回调。
     */
    public static void showMainInterstitial(Activity activity, Runnable onFinished) {
        // The pending flag is cleared first, so a later showPendingAd does not show a second
        // interstitial after this one.
        setAdPending(false);
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_MAIN",
                new InterstitialRequest(activity).setShowLoading(true).setCallback(onFinished));
    }

    /**
     * 展示退出插屏。
     */
    public static void showExitInterstitial(Activity activity, Runnable onFinished) {
        setAdPending(false);
        // The exit dialog setting comes from the manager's own exit config and is copied into the
        // request.
        boolean showExitDialog = AdManager.getInstance().getExitConfig().isShowExitDialog();
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_EXIT",
                new ExitRequest(activity).setShowLoading(false).setCancelable(false)
                        .setShowExitDialog(showExitDialog).setCallback(onFinished));
        // Exit ads are switched off in the manager once this request is issued; nothing in this
        // class turns them back on.
        AdManager.getInstance().setExitEnabled(false);
    }

    /**
     * 展示功能页插屏。
     */
    public static void showFeaturesInterstitial(Activity activity, boolean pending, Runnable onFinished) {
        // Unlike the main and exit interstitials, this one leaves the pending flag as it is; the
        // interval of 5 goes to the library unchanged.
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_FEATURES",
                new FeatureRequest(activity, "weather").setInterval(5).setCallback(onFinished));
    }

    /**
     * 如之前有被延迟的插屏则展示一次。
     */
    public static void showPendingAd(Activity activity) {
        if (adPending) {
            // Cleared before showing, so one deferral leads to at most one showPending call.
            adPending = false;
            AdManager.getInstance().showPending(activity, null);
        }
    }

    /**
     * A dialog that covered the screen is gone: a deferred interstitial may show now.
     */
    public static void onDialogDismissed(Activity activity) {
        showPendingAd(activity);
    }

    /**
     * Asks the user to rate the app; OK opens the app's store page.
     */
    public static void showRateDialog(final BaseActivity activity) {
        CommonDialog.AlertDialogBuilder builder = DialogStyler.styleDialog(activity);
        builder.message = activity.getString(R.string.rate_for_us);
        builder.positiveText = activity.getString(android.R.string.ok);
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market: scheme needs a store app; if starting it throws, the web URL
                    // below is tried, and a second failure is swallowed so the click does nothing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (Exception e) {
                    // No store app: the store's web page is opened instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        CommonDialog.show(activity, builder);
    }

    /**
     * 加载激励视频并缓存引用。
     */
    public static void loadRewardVideo(Activity activity, RewardListener listener) {
        // Reset before the new request, so a cancel of an earlier video does not mark this one.
        rewardCancelled = false;
        // The timeout is 6000 ms, that is 6 seconds.
        RewardVideoRequest ad = new RewardVideoRequest(activity)
                .setTimeout(6000L)
                .setListener(listener);
        // Stored before the show call, so a cancelRewardVideo made while it shows finds this
        // request.
        rewardAd = new WeakReference<>(ad);
        AdManager.getInstance().showRewardVideo("ADMOB_VIDEO_REWARD", ad);
    }

    /**
     * 释放缓存的激励视频引用。
     */
    public static void releaseRewardAd() {
        if (rewardAd != null) {
            // After release, cancelRewardVideo does nothing until the next loadRewardVideo.
            rewardAd.clear();
            rewardAd = null;
        }
    }
}
