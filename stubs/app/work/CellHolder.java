// Stand-in: Firebase datatransport internal that app.work.ProxyHolder names; nothing in the app reaches it.
package app.work;

public class CellHolder {
}
