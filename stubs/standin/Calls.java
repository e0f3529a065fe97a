// Stand-in helper: the record that the reporting stand-ins (AppsFlyer, Adjust, Facebook app events,
// Firebase, TapDB) and the ad stand-in write each call into, so that a run can show what was reported.
package standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Calls {
    public static final List<String> LOG = new ArrayList<>();

    public static synchronized void record(String sdk, Object... values) {
        String line = sdk + " " + Arrays.deepToString(values);
        Log.i("StandIn", line);
        System.out.println("[stand-in] " + line);
        LOG.add(line);
    }

    private Calls() {
    }
}
