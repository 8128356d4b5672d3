// Stand-in: Firebase Sessions (Dagger) internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package D6;

public interface a_2 {
    Object get();
}
