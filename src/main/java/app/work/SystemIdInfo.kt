/*
 * Holds one SystemIdInfo row: a work spec id, its generation and its system id, compared and
 * hashed by all three values.
 */
package app.work

class SystemIdInfo(
    @JvmField val workSpecId: String,
    @JvmField val generation: Int,
    @JvmField val systemId: Int,
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true

        if (o !is SystemIdInfo) return false

        if (generation != o.generation) {
            return false
        }
        return if (systemId != o.systemId) {
            false
        } else {
            workSpecId == o.workSpecId
        }
    }

    override fun hashCode(): Int {
        var result = workSpecId.hashCode()
        // Fields are combined with multiplier 31, covering the same three values that equals
        // compares, so equal objects always get equal hash codes.
        result = 31 * result + generation
        result = 31 * result + systemId
        return result
    }

    override fun toString(): String {
        return "SystemIdInfo(workSpecId=$workSpecId, generation=$generation, systemId=$systemId)"
    }
}
