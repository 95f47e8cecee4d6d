// Stand-in for the in-house consent library's PrivacyCallback, written from its callers
// (AdHelper): told the consent answer: 0 = accepted (the caller loads ads), 1 = refused (the
// caller exits the app).
package com.prisario.privacy;

public interface PrivacyCallback {
    void onResult(int code);
}
