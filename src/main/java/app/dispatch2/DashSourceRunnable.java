/*
 * Defers one of two calls on a DashMediaSource so it can run later as a Runnable. Kind 0 calls A()
 * and every other kind calls z(false).
 */
package app.dispatch2;

import androidx.media3.exoplayer.dash.DashMediaSource;

public final class DashSourceRunnable implements Runnable {
   public final int kind;
   public final DashMediaSource source;

   public DashSourceRunnable(DashMediaSource source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final void run() {
      DashMediaSource source = this.source;
      switch (this.kind) {
         case 0: {
            int staticValue = DashMediaSource.g0;
            source.A();
            return;
         }
         default: {
            int staticValue = DashMediaSource.g0;
            source.z(false);
            return;
         }
      }
   }
}
