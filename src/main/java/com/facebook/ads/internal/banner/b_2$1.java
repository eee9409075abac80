package com.facebook.ads.internal.banner;

import com.facebook.ads.internal.adapters.e;

class b_2$1
  implements Runnable
{
  final b_2 val$b;
  final e val$a;
  
  b_2$1(b_2 loader, e adapter)
  {
    this.val$b = loader;
    this.val$a = adapter;
  }
  
  @Override
  public void run()
  {
    // Calls a(adapter) before i(), the same order onBannerError uses.
    this.val$b.a(this.val$a);
    this.val$b.i();
  }
}
