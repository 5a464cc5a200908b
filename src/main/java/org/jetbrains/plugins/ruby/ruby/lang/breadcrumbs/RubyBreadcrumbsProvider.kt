/*
 * Builds breadcrumb labels for Ruby classes, modules, methods, code blocks and lambdas. For each
 * element it first asks the first customizer that applies to the file; a non-null label from it
 * wins, otherwise the label comes from the element's kind.
 */
package org.jetbrains.plugins.ruby.ruby.lang.breadcrumbs

import com.intellij.psi.PsiElement
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil

private val CUSTOMIZERS = listOf(RSpecCustomizer)

class RubyBreadcrumbsProvider: BreadcrumbsProvider {
    override fun getLanguages(): Array<RubyLanguage> = arrayOf(RubyLanguage.INSTANCE)

    override fun acceptElement(element: PsiElement): Boolean =
        element is RClass || element is RModule || element is RMethod || element is RCodeBlock || element is RLambda

    override fun getElementInfo(element: PsiElement): String {
        val containingFile = element.containingFile
        // Only the first applicable customizer is asked, so if it returns null no later customizer
        // is tried.
        CUSTOMIZERS.firstOrNull { it.isApplicable(containingFile) }?.getElementInfo(element)?.let { return it }

        return when(element) {
            is RClass, is RModule, is RMethod -> RContainerPresentationUtil.getHumanizedFQN((element as RContainer).fqn)
            is RCodeBlock -> "${element.blockCall?.call.getCommandSimpleName()?.text ?: ""} ${if (element is RBraceCodeBlock) "{ }" else "do …"}"
            is RLambda -> "->()"
            else ->
                throw AssertionError("such element should not be there: $element")
        }
    }

    private fun PsiElement?.getCommandSimpleName(): PsiElement? {
        var answer: PsiElement? = this
        // Follows psiCommand until it reaches an element that is not an RPossibleCall or whose
        // psiCommand is itself; null in gives null out.
        while (answer is RPossibleCall && answer.psiCommand != answer) {
            answer = answer.psiCommand
        }
        return answer
    }
}
