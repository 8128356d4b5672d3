/*
 * Pairs a nullable work spec id with a non-null prerequisite id.
 */
package app.work

class Prerequisite(
    @JvmField val mWorkSpecId: String?,
    @JvmField val mPrerequisiteId: String,
)
