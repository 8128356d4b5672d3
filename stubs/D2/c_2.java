// Stand-in: Firebase Sessions (Dagger) internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package D2;

public class c_2 {
    public Object b;
}
