// Stand-in: Firebase Sessions internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package U5;

public class i {
    public static final i a = new i();
}
