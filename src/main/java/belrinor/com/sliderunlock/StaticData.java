package belrinor.com.sliderunlock;

import android.app.KeyguardManager;
import android.content.Context;

public class StaticData {

    private static KeyguardManager km;
    private static KeyguardManager.KeyguardLock kl;

    public static void disableKeyGuard(Context context) {
        // One lock is kept until enableKeyGuard, so that a later wake does not orphan a disabled one.
        if (kl == null) {
            km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            kl = km.newKeyguardLock("MyKeyguardLock");
        }
        kl.disableKeyguard();
    }

    /**
     * Only valid after disableKeyGuard. With no held lock, kl is null and this throws, which both
     * receivers catch.
     */
    public static void enableKeyGuard() {
        kl.reenableKeyguard();
        kl = null;
        km = null;
    }
}
