// Stand-in for the in-house ad library's exit settings, written from their caller (AdHelper,
// through AdManager.getExitConfig()): no exit dialog is offered.
package com.prisario.adv;

public final class ExitConfig {
    public boolean isShowExitDialog() {
        return false;
    }
}
