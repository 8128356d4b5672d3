/*
 * Stand-in for emoji2's metadata list table (androidx.emoji2 is not served; see
 * tables.TableReader): the root table of the emoji metadata flatbuffer.
 */
package metadata;

import tables.TableReader;

public class MetadataTable extends TableReader {
}
