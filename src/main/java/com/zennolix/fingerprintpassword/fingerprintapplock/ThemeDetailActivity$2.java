package com.zennolix.fingerprintpassword.fingerprintapplock;

import com.facebook.f;
import com.facebook.share.a$a;

/**
 * Both callback methods have empty bodies, so every outcome is ignored.
 */
class ThemeDetailActivity$2 implements f<a$a> {
    final ThemeDetailActivity this$0;

    ThemeDetailActivity$2(ThemeDetailActivity themedetailactivity) {
        this$0 = themedetailactivity;
    }

    public void a() {
    }

    public void a(Object result) {
    }

}
