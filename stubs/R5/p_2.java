// Stand-in: AndroidX DataStore internal (as used by Firebase Sessions) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package R5;

public class p_2 {
    public p_2(int kind) {
    }
}
