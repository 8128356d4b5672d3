// Stand-in: Firebase datatransport internal that app.work.ProxyHolder names; nothing in the app reaches it.
package backend;

import android.content.Context;

import app.work.CellHolder;

public class CreationContext {
    public CreationContext(Context context, CellHolder factory) {
    }
}
