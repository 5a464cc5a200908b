/*
 * Checks calls that resolve to exactly one method symbol with YARD data and no overloads. It maps
 * the actual arguments to formal parameters and compares each argument's inferred type with the
 * type YARD declares for that parameter. When the subtype check answers NO, a warning holding an
 * HTML table of the required and passed types is registered on the argument. ARRAY and HASH
 * parameters are checked per argument against the collection's index type.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.yard

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.util.ThreeState
import org.jetbrains.plugins.ruby.RBundle
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall

class RubyYardParamTypeMatchInspection : RubyInspection() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        return Visitor(holder)
    }

    private class Visitor(holder: ProblemsHolder) : RubyInspectionVisitor(holder) {
        override fun visitRCall(call: RCall) {
            val callTarget = call.firstChild
            val methodCandidates = callTarget.getReferences()

            // Only a single reference is used; zero or several references become null.
            val methodCandidate = if (methodCandidates.size == 1) methodCandidates.first() else null
            val resolvedMethodSymbol = ResolveUtil.resolveToSymbolWithCaching(methodCandidate) as? RMethodSymbol ?: return

            val annotationData = resolvedMethodSymbol.annotationData
            val yardMethodData = annotationData?.yardMethodData
            // Methods whose YARD data lists overloads are skipped, so only a single documented
            // signature is ever checked.
            if (yardMethodData == null || yardMethodData.overloads.isNotEmpty()) return

            val arguments = call.arguments

            val formalArgs = resolvedMethodSymbol.argumentInfos ?: return

            // The mapping pairs each formal parameter with indices into `arguments`. A null
            // mapping ends the check for this call.
            val mapping = ArgMapping.get(formalArgs, arguments) ?: return

            for (entry in mapping) {
                val parameter = entry.key
                // A parameter is skipped if it has no name, no YARD type, or a YARD type that
                // cannot be turned into an RType.
                val parameterName = parameter.name ?: continue
                val parameterRepresentation = yardMethodData.getParameterType(parameterName) ?: continue
                val parameterExpectedType = parameterRepresentation.getType(myHolder.project, null) ?: continue

                // ARRAY and HASH parameters need a collection type in YARD; otherwise they are
                // skipped rather than compared element by element.
                if (entry.key.type in setOf(ArgumentInfo.Type.ARRAY, ArgumentInfo.Type.HASH)) {
                    if (parameterExpectedType !is RCollectionType) {
                        continue
                    }

                    for (index in entry.value) {
                        val actualArgument = if (parameter.type == ArgumentInfo.Type.ARRAY) {
                            arguments[index] as RPsiElement
                        } else {
                            val assoc = arguments[index]
                            // For HASH, only key/value pairs count, and their value is what gets
                            // checked. A non-pair entry, or a pair with no value, is skipped.
                            if (assoc is RAssoc) assoc.value ?: continue else continue
                        }
                        checkArgumentExpectedType(parameterExpectedType.indexType, actualArgument)
                    }
                } else {
                    // A plain parameter is checked against its first mapped argument only.
                    // `first()` throws if the index list is empty.
                    checkArgumentExpectedType(parameterExpectedType, arguments[entry.value.first()] as RPsiElement)
                }
            }
        }

        private fun checkArgumentExpectedType(parameterExpectedType: RType, actualArgument: RPsiElement) {
            // Arguments that are not expressions, or whose type cannot be inferred, produce no
            // warning.
            val argumentActualType = (actualArgument as? RExpression)?.type ?: return

            // Both YES and UNSURE pass; only a definite NO leads to a warning.
            if (RTypeUtil.isSubtype(argumentActualType, parameterExpectedType) != ThreeState.NO) {
                return
            }

            // If either type has no presentable name, the `return` inside the builder drops the
            // whole warning.
            val description = StringBuilder()
                    .append("<html><table><tr><td colspan='2'>")
                    .append(RBundle.message("inspection.yard.param.type.match.warning.title"))
                    .append("</td> </tr>")
                    .append(makeHtmlRow(RBundle.message("inspection.yard.param.type.match.required"),
                            (parameterExpectedType.presentableName ?: return).toHtmlString()))
                    .append(makeHtmlRow(RBundle.message("inspection.yard.param.type.match.passed"),
                            (argumentActualType.presentableName ?: return).toHtmlString()))
                    .append("</table></html>").toString()

            // The warning is placed on the checked argument itself, so for a HASH parameter it
            // marks the pair's value, not the whole pair.
            myHolder.registerProblem(actualArgument as PsiElement, description)
        }
    }
}
