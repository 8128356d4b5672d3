// Stand-in: kotlinx.coroutines internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package a7;

import kotlin.coroutines.CoroutineContext;

public class C_2 {
    public static Object b(CoroutineContext context) {
        throw new UnsupportedOperationException();
    }
}
