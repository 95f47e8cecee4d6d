// Stand-in for the in-house ad library's RewardVideoRequest, written from its callers
// (AdHelper): a reward video wanted over an activity, with a timeout and a listener; it can be
// cancelled. A cancelled request tells its listener nothing. With no video, the timeout is not
// kept.
package com.prisario.adv.request.reward;

import android.app.Activity;

public class RewardVideoRequest {
    private RewardListener listener;
    private boolean cancelled;

    public RewardVideoRequest(Activity activity) {
    }

    public RewardVideoRequest setTimeout(long timeoutMillis) {
        return this;
    }

    public RewardVideoRequest setListener(RewardListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Called by AdManager when the request ends: the listener hears the result, once. */
    public void finish(boolean rewarded) {
        RewardListener l = listener;
        listener = null;
        if (l != null && !cancelled) {
            l.onRewardResult(rewarded);
        }
    }
}
