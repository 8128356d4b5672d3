// Stand-in: R8-renamed library internal (not served) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package t4;

public class b_2 {
}
