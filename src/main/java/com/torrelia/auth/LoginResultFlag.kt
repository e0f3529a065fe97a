package com.torrelia.auth

/**
 * Holds one process-wide result; callers read it with getResultFlag().
 */
object LoginResultFlag {
    // 0 until a result is set, then 1 for success and -1 for failure
    private var resultFlag = 0

    /**
     * A later call overwrites any earlier result; nothing here sets it back to 0.
     */
    fun setResultFlag(success: Boolean) {
        this.resultFlag = if (success) 1 else -1
    }

    fun getResultFlag(): Int {
        return resultFlag
    }
}
