/*
 * Adds RnFragment to a FragmentActivity through show, which sets the module, component and params,
 * commits at once and returns the fragment's root view. The test first checks a normal load of the
 * fragpage bundle. It then replaces Build.SUPPORTED_ABIS with a single x86_64 entry and checks
 * that the fragment loads nothing and sends error -1003 carrying the inGameID it was given.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.module.rn.TestHost;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RnFragmentTest {

    private static ReactRootView show(FragmentActivity host, String bundle, String component, Bundle params) {
        RnFragment fragment = new RnFragment();
        fragment.setComponentModule(bundle);
        fragment.setComponentName(component);
        fragment.setComponentParams(params);
        // commitNow runs the transaction before it returns, so requireView on the next line
        // already has a view; with a plain commit the view would not exist yet.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView().findViewById(R.id.rrv_root);
    }

    @Test
    public void fragmentLoadsBundleInItsRootAndReportsUnsupportedDevice() {
        List<UnityMessage> unity = new ArrayList<>();
        TestHost.start().registerRNUnityNotificationListener(unity::add);
        RnConfig.rnEnabled = true;
        RnConfig.bundleMode = 1;
        File bundle = TestHost.putBundle("fragpage", "page");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ReactRootView root = show(host, "fragpage", "FragPage", new Bundle());
        assertEquals("FragPage", root.getJSModuleName());
        // A source URL equal to the written file proves the fragment's instance loaded that
        // bundle.
        assertEquals(bundle.getPath(),
                root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getSourceURL());

        // Build.SUPPORTED_ABIS is static, so the real list is saved here and put back in finally;
        // a leaked value would reach later tests in the same process.
        String[] abis = Build.SUPPORTED_ABIS;
        try {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
            Bundle params = new Bundle();
            // The inGameID given in params is expected back as ingame_id in the error message.
            params.putString("inGameID", "9");
            root = show(host, "fragpage", "FragPage", params);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
        // A null JS module name shows the root was never started on the unsupported device.
        assertNull(root.getJSModuleName());
        UnityMessage error = unity.get(unity.size() - 1);
        assertEquals("error_message", error.getAction());
        assertEquals("-1003", error.getParams().get("error_code"));
        assertEquals("9", error.getParams().get("ingame_id"));
    }
}
