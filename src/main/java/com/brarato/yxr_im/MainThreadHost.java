/*
 * Gives implementers a runOnMainThread that posts the runnable to the handler from
 * YxrImPlugin2.Companion. Because it posts, the runnable is always queued, even when the caller is
 * already on that handler's thread.
 */
package com.brarato.yxr_im;

import kotlin.jvm.internal.Intrinsics;

public interface MainThreadHost {
   default void runOnMainThread(Runnable runnable) {
      DefaultImpls.runOnMainThread(this, runnable);
   }

   final class DefaultImpls {
      public static void runOnMainThread(MainThreadHost host, Runnable runnable) {
         Intrinsics.checkNotNullParameter(host, "this");
         Intrinsics.checkNotNullParameter(runnable, "runnable");
         YxrImPlugin2.Companion.getHandler().post(runnable);
      }
   }
}
