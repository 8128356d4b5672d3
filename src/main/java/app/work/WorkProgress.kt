package app.work

/**
 * Pairs a work spec id with its progress data.
 */
class WorkProgress(val workSpecId: String?, val progress: androidx.work.Data)
