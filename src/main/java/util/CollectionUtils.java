package util;

import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The element fromEnd places from the end (1 = the last), or null if the list is too short. */
    public static Object elementFromEnd(int fromEnd, List list) {
        int index = list.size() - fromEnd;
        return index >= 0 ? list.get(index) : null;
    }
}
