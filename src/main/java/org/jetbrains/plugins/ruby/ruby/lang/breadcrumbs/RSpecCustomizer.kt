/*
 * Supplies breadcrumb labels for RSpec test files: a code block whose call is an example or
 * example-group call is labelled with the presentable text of that call's first argument, and
 * every other element gets null so the provider uses its default label.
 */
package org.jetbrains.plugins.ruby.ruby.lang.breadcrumbs

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil
import org.jetbrains.plugins.ruby.testing.rspec.structure.RSpecStructureViewPresentationUtil

internal object RSpecCustomizer : RubyBreadcrumbsCustomizer {
    override fun isApplicable(file: PsiFile) = RSpecUtil.isFileWithRSpecTestFileName(file.virtualFile)

    override fun getElementInfo(element: PsiElement): String? {
        if (element is RCodeBlock) {
            val blockCall = element.blockCall
            // The cast to RCall on the return line depends on this check.
            if (blockCall != null && blockCall.call is RCall &&
                (RSpecUtil.isExampleCall(blockCall) || RSpecUtil.isExampleGroupCall(blockCall))) {
                return RSpecStructureViewPresentationUtil.getFirstArgPresentableText(blockCall.call as RCall)
            }
        }
        return null
    }
}
