/*
 * Identifies one generation of a work spec; two ids are equal only when both the spec id and the
 * generation match, and the hash is 31 times the spec id's hash plus the generation.
 */
package app.work

/**
 * Immutable value type that denotes a generational id.
 */
class WorkGenerationalId(val workSpecId: String, val generation: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkGenerationalId) return false
        return if (workSpecId != other.workSpecId) false else generation == other.generation
    }

    override fun hashCode(): Int {
        var result = workSpecId.hashCode()
        result = 31 * result + Integer.hashCode(generation)
        return result
    }

    override fun toString(): String {
        return "WorkGenerationalId(workSpecId=$workSpecId, generation=$generation)"
    }
}
