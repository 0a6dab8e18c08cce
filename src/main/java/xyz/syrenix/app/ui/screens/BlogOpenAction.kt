/*
 * Wraps a blog and a callback, so calling the object sends that blog's id.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.BlogEntity

private class BlogOpenAction(
    private val onOpenBlog: (Int) -> Unit,
    private val blog: BlogEntity
) {
  operator fun invoke() {
    onOpenBlog(blog.id)
  }
}
