/*
 * Reports method return points whose inferred type cannot fit the return type documented in the
 * method's YARD comment. For each non-constructor method with a control flow, the visitor unions
 * all documented return types. It then walks the control-flow exit instructions and compares each
 * returned expression's inferred type against that union. A mismatch is registered on the returned
 * expression, with an HTML tooltip built by makeHtmlRow and toHtmlString.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.yard

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.util.ThreeState
import org.jetbrains.plugins.ruby.RBundle
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.InferenceAndAnnotationsMerger
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression

class RubyYardReturnMatchInspection : RubyInspection() {
    /**
     * isOnTheFly is ignored, so editor and batch runs use the same visitor.
     */
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = Visitor(holder)

    /**
     * Keeps no state besides the holder, and each visited method is checked on its own.
     */
    private class Visitor(holder: ProblemsHolder) : RubyInspectionVisitor(holder) {
        override fun visitRMethod(method: RMethod?) {
            // Only methods that carry a control flow can yield exit points; constructors are never
            // checked.
            if (method is ControlFlowHolder && !method.isConstructor) {
                // Nothing happens when the method has no YARD data. Empty documented types are
                // dropped and the rest joined with RTypeUtil.union; if none remain, takeIf yields
                // null and no exit is checked. Example: @return [String] plus an overload
                // returning Integer gives the union of String and Integer.
                InferenceAndAnnotationsMerger.getAnnotationDataFromSymbolIfPossible(method as RElementWithFQN)?.yardMethodData?.run {
                    // union of all documented return types, including overloads
                    (overloads.map { it.yardMethodData.returnType } + returnType)
                            .map { it.getType(myHolder.project, method) }
                            .filter { it != REmptyType.INSTANCE }
                            .takeIf { it.isNotEmpty() }
                            ?.reduce { a, b -> RTypeUtil.union(a, b) }
                            ?.let { yardCommentType ->
                                RControlFlowUtil.findExitInstructions(method.controlFlow)
                                        .mapNotNull { instruction ->
                                            instruction.element?.let { element ->
                                                (element as? RExpression)?.type?.let { inferredType ->
                                                    if (inferredType != REmptyType.INSTANCE) {
                                                        // Keeps the expression itself so the warning
                                                        // highlights the returned code.
                                                        element to inferredType
                                                    } else {
                                                        // An empty inferred type gives nothing to compare,
                                                        // so this exit never warns.
                                                        null
                                                    }
                                                }
                                            }
                                        }
                                        .forEach { (element, inferredType) ->
                                            if (RTypeUtil.isSubtype(inferredType, yardCommentType) == ThreeState.NO) {
                                                // Only a definite ThreeState.NO is reported, while
                                                // UNKNOWN passes silently. In the example, returning
                                                // a Symbol warns and returning a String does not. If
                                                // either type lacks a presentable name,
                                                // return@forEach leaves during argument evaluation,
                                                // so registerProblem is not called.
                                                myHolder.registerProblem(
                                                        element,
                                                        "<html><table><tr><td colspan='2'>${RBundle.message("inspection.yard.return.type.match.warning.title")}</td> </tr>" +
                                                                makeHtmlRow(
                                                                        RBundle.message("inspection.yard.return.type.match.required"),
                                                                        yardCommentType.presentableName?.toHtmlString() ?: return@forEach
                                                                ) +
                                                                makeHtmlRow(
                                                                        RBundle.message("inspection.yard.return.type.match.returned"),
                                                                        inferredType.presentableName?.toHtmlString() ?: return@forEach
                                                                ) + "</table></html>"
                                                )
                                            }
                                        }
                            }
                }
            }
        }
    }
}
