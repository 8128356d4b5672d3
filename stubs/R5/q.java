// Stand-in: AndroidX DataStore internal (as used by Firebase Sessions) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package R5;

import android.content.Context;

public class q {
    public q(Context context, int kind) {
    }
}
