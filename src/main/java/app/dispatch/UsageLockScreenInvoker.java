/*
 * Kotlin one-argument callback that shows the usage lock screen inside a fragment's child
 * container. When invoked, it takes the lock screen fragment from the host. If the target fragment
 * has a view, it gives the lock screen a screenshot of that view, plus the target as its callback
 * when the target implements IUsageLockScreen. It then replaces whatever is in containerId in the
 * target's child fragment manager. The Integer argument is ignored.
 */
package app.dispatch;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmefen.piano.keyboard.common.PABaseFragment;
import com.galmefen.piano.keyboard.usage.UsageLockScreenFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UsageLockScreenInvoker implements Function1<Integer, Unit> {
    public final int containerId;
    public final Fragment fragment;
    public final PABaseFragment host;

    public UsageLockScreenInvoker(PABaseFragment host, int containerId, Fragment fragment) {
        this.host = host;
        this.containerId = containerId;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Integer num) {
        UsageLockScreenFragment lockScreen = this.host.lockScreen();
        Fragment target = this.fragment;
        View view = target.getView();
        // Without a view there is nothing to capture, so the blur image and the callback keep
        // their previous values, but the lock screen is still swapped in.
        if (view != null) {
            lockScreen.setScreenShotForBlur(app.util.ViewUtils.screenshot(view));
            lockScreen.setCallback(target instanceof UsageLockScreenFragment.IUsageLockScreen ? (UsageLockScreenFragment.IUsageLockScreen) target : null);
        }
        FragmentManager childFragmentManager = target.getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The same fade is used for enter, exit and both pop directions, so going back fades as
        // well.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(this.containerId, lockScreen, null);
        // Committing while allowing state loss lets the swap go through even after the activity
        // has saved its state; the change is then not restored with that state.
        transaction.commitAllowingStateLoss();
        return Unit.INSTANCE;
    }
}
