/*
 * Per-file breadcrumb label override, where a null label defers to the provider's default.
 */
package org.jetbrains.plugins.ruby.ruby.lang.breadcrumbs

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal interface RubyBreadcrumbsCustomizer {
    fun isApplicable(file: PsiFile): Boolean

    fun getElementInfo(element: PsiElement): String?
}
