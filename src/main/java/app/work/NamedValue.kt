/*
 * Holds a non-null name with an optional string value.
 */
package app.work

class NamedValue(val name: String, val value: String?)
