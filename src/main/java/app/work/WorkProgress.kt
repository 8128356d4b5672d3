package app.work

/**
 * Pairs a work spec id with its progress data.
 */
class WorkProgress(val workSpecId: String?, val progress: k2.f_2)
