// Stand-in: Google auth (GoogleAuthUtil) internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package P2;

public class e_2 {
    public static Logger c;

    public static class Logger {
        public void f(String message) {
        }
    }
}
