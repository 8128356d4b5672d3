/*
 * Pairs a nullable string id with an int state; equality compares both fields, and toString prints
 * the state through TextUtils2.stateName.
 */
package app.work

import app.text.TextUtils2
import app.util.EnumUtils

/**
 * Holds an id and its state.
 */
class IdAndState {
    var id: String? = null
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            return if (other is IdAndState) {
                id == other.id && state == other.state
            } else false
        }
        return true
    }

    override fun hashCode(): Int {
        // Unlike equals, hashing needs id to be set.
        return 31 * id!!.hashCode() + EnumUtils.hashCodeOf(state)
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=${TextUtils2.stateName(state)})"
    }
}
