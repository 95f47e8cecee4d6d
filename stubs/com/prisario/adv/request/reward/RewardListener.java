// Stand-in for the in-house ad library's RewardListener, written from its callers (AdHelper): is
// told how a reward video ended. This stand-in plays none, so it always hears "not rewarded".
package com.prisario.adv.request.reward;

public interface RewardListener {
    void onRewardResult(boolean rewarded);
}
