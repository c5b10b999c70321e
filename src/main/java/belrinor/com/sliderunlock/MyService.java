/*
 * Keeps two receivers, lockScreenReeiver and lockScreenReeiverPass, registered for screen-on and
 * screen-off broadcasts for as long as the service runs, and unregisters both when it is
 * destroyed.
 */
package belrinor.com.sliderunlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MyService extends Service{

   /**
    * Static, so each onCreate replaces these with its own new instances.
    */
   public static BroadcastReceiver mReceiver;
   public static BroadcastReceiver mReceiverPass;
   IntentFilter filter;
   @Override
   public void onCreate() {
      filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      mReceiver = new lockScreenReeiver();
      registerReceiver(mReceiver, filter);
      mReceiverPass = new lockScreenReeiverPass();
      // Both receivers share one filter, so every screen-on or screen-off event reaches each of
      // them.
      registerReceiver(mReceiverPass, filter);
      super.onCreate();
   }
   @Override
   public void onDestroy() {
      // Both registrations from onCreate are undone here.
      unregisterReceiver(mReceiver);
      unregisterReceiver(mReceiverPass);
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null makes the service unbindable, so it runs only when started.
      return null;
   }
}
