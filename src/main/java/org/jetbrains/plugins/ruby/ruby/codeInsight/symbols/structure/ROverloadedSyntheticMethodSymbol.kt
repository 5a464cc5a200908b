/*
 * A synthetic method symbol built from a real RMethod. It takes that method's project, name and
 * symbol type, plus an explicit parameter list, and passes an empty type to the superclass. The
 * source method is recorded as the last declaration at construction. Annotation data is rebuilt
 * from the stored YARD data on every call.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure

import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.YARDMethodData
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod

class ROverloadedSyntheticMethodSymbol(
        rMethod: RMethod,
        parametersInfo: List<ArgumentInfo>,
        private val yardMethodData: YARDMethodData) :
        RTypedSyntheticSymbol(rMethod.getProject(),
                rMethod.getName(),
                rMethod.getSymbolType(),
                null,
                REmptyType.INSTANCE,
                parametersInfo) {

    init {
        setLastDeclaration(rMethod)
    }

    override fun getAnnotationData(): MethodAnnotationData =
        AnnotationsHelper.createAnnotationData(yardMethodData, null)

    override fun getArgumentInfos(): List<ArgumentInfo> {
        // The `!!` throws a NullPointerException if the superclass returns null.
        return super.getArgumentInfos()!!
    }
}
