/*
 * Returns null for every question bank, regardless of its contents.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.QuestionBankEntity

internal class SearchBankContentType : Function1<QuestionBankEntity, Nothing?> {
    override fun invoke(bank: QuestionBankEntity): Nothing? = null
}
