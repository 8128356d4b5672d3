/*
 * Serializable section and row pair that locates a cell in a sectioned table; the no-argument
 * constructor leaves both at zero and the copy constructor duplicates another path.
 */
package com.welriria.apis;

import java.io.Serializable;

public final class IndexPath
implements Serializable {
    public int section;
    public int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public IndexPath(IndexPath indexPath) {
        this.section = indexPath.section;
        this.row = indexPath.row;
    }

    public IndexPath() {
    }
}
