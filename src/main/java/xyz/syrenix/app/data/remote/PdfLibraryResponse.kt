/*
 * Wraps a PDF list response: the book items plus the premium-access flag.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class PdfLibraryResponse(
    @SerializedName("has_premium_access")
    val hasPremiumAccess: Boolean = false,
    val items: List<PdfBookDto> = emptyList()
)
