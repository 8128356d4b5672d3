// Stand-in: AndroidX DataStore internal (as used by Firebase Sessions) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package R5;

public class r_2 {
    public static Object b(Object serializer, Object corruptionHandler, Object scope, Object produceFile) {
        throw new UnsupportedOperationException();
    }
}
