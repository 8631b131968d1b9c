package com.brarato.yxr_im;

import g.z.c.h_2;

public interface MainThreadHost {
   final class DefaultImpls {
      public static void runOnMainThread(MainThreadHost host, Runnable runnable) {
         h_2.f(host, "this");
         h_2.f(runnable, "runnable");
         // Always queued on the main handler, never run inline, even when the caller is already on
         // the main thread.
         MainHandlerProvider.Companion.getHandler().post(runnable);
      }
   }
}
