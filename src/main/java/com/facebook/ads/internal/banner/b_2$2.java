package com.facebook.ads.internal.banner;

import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.BannerAdapterListener;
import com.facebook.ads.internal.adapters.e;

class b_2$2
  implements BannerAdapterListener
{
  final b_2 val$b;
  final Runnable val$a;
  
  b_2$2(b_2 loader, Runnable timeoutTask)
  {
    this.val$b = loader;
    this.val$a = timeoutTask;
  }
  
  public void onBannerAdClicked(e adapter)
  {
    this.val$b.c.a();
  }
  
  public void onBannerAdLoaded(e adapter, View view)
  {
    // Ignore callbacks from an adapter that is no longer the current one.
    if (adapter != this.val$b.e) {
      return;
    }
    // Cancel the posted task so it cannot still run later for a load that has already reported.
    this.val$b.j().removeCallbacks(this.val$a);
    // Keep the old f before it is overwritten; it reaches a() only after the new view goes to c.
    AdAdapter previousAdapter = this.val$b.f;
    this.val$b.f = adapter;
    this.val$b.d = view;
    if (!this.val$b.a) {
      this.val$b.c.a((AdAdapter) adapter);
      return;
    }
    this.val$b.c.a(view);
    this.val$b.a(previousAdapter);
  }
  
  public void onBannerError(e adapter, AdError error)
  {
    if (adapter != this.val$b.e) {
      return;
    }
    this.val$b.j().removeCallbacks(this.val$a);
    this.val$b.a(adapter);
    this.val$b.i();
  }
  
  public void onBannerLoggingImpression(e adapter)
  {
    this.val$b.c.b();
  }
}
