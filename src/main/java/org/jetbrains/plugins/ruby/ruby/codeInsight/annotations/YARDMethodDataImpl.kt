/*
 * Stores a method's YARD documentation data and picks a return type for a specific call by
 * matching its arguments against the overloads. evaluateReturnValue drops overloads with an EMPTY
 * return type, maps the call arguments onto each remaining overload's parameters with ArgMapping,
 * and discards mappings that report problems. checkSymbolicCallArgumentsFitType then rates each
 * surviving mapping YES, UNSURE or NO. The result is the union of the YES return types, otherwise
 * the union of the UNSURE ones, otherwise the declared returnType.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.annotations

import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.ROverloadSyntheticSignature
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.OptionInfo
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression

class YARDMethodDataImpl(
  override val documentation: String,
  override val parameterTypes: List<RSignature.TypedArgument>,
  override val returnType: SerializableType,
  override val isDeprecated: Boolean,
  override val optionInfos: List<OptionInfo>,
  override val yieldParamTypes: List<SerializableType>,
  override val overloads: List<ROverloadSyntheticSignature>
) : YARDMethodData {
  /**
   * Matches by exact name and takes the first hit, so with duplicate names the earlier entry wins.
   * Returns null when no parameter has that name.
   */
  override fun getParameterType(parameterName: String): SerializableType? =
    parameterTypes.firstOrNull {
      parameterName == it.name
    }?.type

  override fun evaluateReturnValue(arguments: List<RPsiElement>, project: Project): SerializableType {
    if (overloads.isEmpty()) {
      return returnType
    }

    // argumentsFitType is a var so the rating can be filled in after the mapping has been built.
    data class Tuple(val overload: ROverloadSyntheticSignature,
                     val mapping: Map<ArgumentInfo, ArgMapping.MappingRange>,
                     var argumentsFitType: ThreeState)

    // The sequence is lazy and toList runs every step. An overload is dropped when ArgMapping.get
    // returns null.
    val candidatesWithCheckedMapping = overloads
      .asSequence()
      .filter { it.yardMethodData.returnType != SerializableTypeUtil.EMPTY }
      .mapNotNull { overload ->
        ArgMapping.get(overload.parametersInfo, arguments)?.let { Tuple(overload, it, ThreeState.UNSURE) }
      }
      .filter { ArgMapping.getArgumentsProblems(it.overload.parametersInfo, arguments, it.mapping).isEmpty() }
      .map { it.apply { argumentsFitType = checkSymbolicCallArgumentsFitType(arguments, it.overload, project, it.mapping) } }
      .toList()

    // Overloads whose arguments surely fit win over those that only may fit
    val yesOnly = candidatesWithCheckedMapping.filter { it.argumentsFitType == ThreeState.YES }
    if (yesOnly.isNotEmpty()) {
      return SerializableTypeUtil.createUnionType(yesOnly.map { it.overload.yardMethodData.returnType })
    }

    // Overloads rated NO never contribute. For example, with one NO and one UNSURE overload, only
    // the UNSURE overload's return type is returned.
    val unsureOnly = candidatesWithCheckedMapping.filter { it.argumentsFitType == ThreeState.UNSURE }
    if (unsureOnly.isNotEmpty()) {
      return SerializableTypeUtil.createUnionType(unsureOnly.map { it.overload.yardMethodData.returnType })
    }

    // Reached when no overload survived filtering or every survivor was rated NO.
    return returnType
  }

  private fun checkSymbolicCallArgumentsFitType(arguments: List<RPsiElement>,
                                                overload: ROverloadSyntheticSignature,
                                                project: Project,
                                                mapping: Map<ArgumentInfo, ArgMapping.MappingRange>): ThreeState {
    // Only the first argument of each mapped range is checked. A non-expression argument or an
    // undocumented parameter type becomes REmptyType.
    val doesFit = mapping.map { (parameter, range) ->
      val argumentType = (arguments[range.first()] as? RExpression)?.type ?: REmptyType.INSTANCE
      val parameterType = overload.yardMethodData.getParameterType(parameter.name)?.getType(project, null) ?: REmptyType.INSTANCE
      RTypeUtil.isSubtype(argumentType, parameterType)
    }
    // NO outranks UNSURE, and an empty mapping yields YES.
    return when {
      doesFit.contains(ThreeState.NO) -> ThreeState.NO
      doesFit.contains(ThreeState.UNSURE) -> ThreeState.UNSURE
      else -> ThreeState.YES
    }
  }
}
