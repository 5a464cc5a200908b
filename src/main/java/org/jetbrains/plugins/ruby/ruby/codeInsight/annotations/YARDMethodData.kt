/*
 * Read-only contract describing a documented method: its text, typed parameters, return and yield
 * types, deprecation flag, option entries and overload signatures. It also offers two lookups, one
 * computing a return type from a call's arguments and one finding a single parameter's type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.annotations

import com.intellij.openapi.project.Project

import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.ROverloadSyntheticSignature
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.OptionInfo

interface YARDMethodData {
    val documentation: String
    val parameterTypes: List<RSignature.TypedArgument>
    val returnType: SerializableType
    val isDeprecated: Boolean
    val optionInfos: List<OptionInfo>
    val yieldParamTypes: List<SerializableType>
    val overloads: List<ROverloadSyntheticSignature>

    /**
     * Evaluates return value of the method based on the arguments passed to the method.
     */
    fun evaluateReturnValue(arguments: List<RPsiElement>, project: Project): SerializableType

    /**
     * The result is nullable, so callers must handle a parameter name for which no type is
     * available.
     */
    fun getParameterType(parameterName: String): SerializableType?
}
