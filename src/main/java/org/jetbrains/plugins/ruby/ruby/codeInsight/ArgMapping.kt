/*
 * Maps the arguments of a Ruby call onto the parameters of the method or block being called, then
 * turns that mapping into argument-count problems for an inspection. `get` first classifies each
 * argument as an IncomingType and then walks the parameter infos and the arguments with two
 * cursors. Positional arguments go to lead, optional and rest parameters, keyword associations are
 * looked up by name, unmatched hash-like arguments collect in a hash parameter, and a trailing
 * block argument goes to a block parameter. Each value in the result is a MappingRange of argument
 * indices. `getArgumentsProblems` must get a mapping built from the same argument list, because it
 * uses those indices directly into `callArgs`.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.LocalQuickFixBase
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.plugins.ruby.RBundle
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping.MappingRange.*
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfoUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgument
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier
import java.util.BitSet

/**
 * Object for getting ArgumentInfo mappings
 * Given:
 * * argumentInfos list
 * * arguments list
 * Returns:
 * Map from ArgumentInfo to the range of incoming argument indices mapped to the specific argument info
 */

object ArgMapping {
    // incoming types of normal (positional) arguments
    internal val normalIncomingTypes = listOf(IncomingType.NONE, IncomingType.ARRAY_TO_ARG)
    // incoming types which represent a hash
    private val assocLikeIncomingTypes = listOf(IncomingType.ASSOC, IncomingType.HASH_TO_ARG)

    // argument info types which take a single incoming argument
    private val singleArgArgumentInfos = listOf(ArgumentInfo.Type.SIMPLE, ArgumentInfo.Type.PREDEFINED)
    /**
     * Parameter types that `get` skips over when only the post arguments are left, and that may
     * take leftover keyword arguments when no keyword parameters exist.
     */
    internal val simpleOptionalArgumentInfos = listOf(ArgumentInfo.Type.ARRAY, ArgumentInfo.Type.PREDEFINED)
    /**
     * Parameter types that are filled by name from keyword associations instead of by position.
     */
    private val kwArgumentInfos = listOf(ArgumentInfo.Type.NAMED, ArgumentInfo.Type.KEYREQ)

    /**
     * Set of incoming argument indices bound to one parameter; `first` and `last` are bounds, and
     * `count` is how many positional slots the mapping uses.
     */
    sealed class MappingRange {
        abstract fun first(): Int
        abstract fun last(): Int
        abstract fun count(): Int
        abstract operator fun iterator(): Iterator<Int>
        data class SingleElementMapping(val index: Int) : MappingRange() {
            override fun first() = index
            override fun last() = index
            override fun count() = 1
            override fun iterator(): Iterator<Int> = listOf(index).iterator()
        }
        // Contiguous indices for a rest parameter; with EMPTY (the range 1..0) `count` is 0 and
        // `first` is greater than `last`.
        data class ArrayMapping(val range: IntRange) : MappingRange(){
            companion object {
                val EMPTY = ArrayMapping(IntRange.EMPTY)
            }

            override fun first() = range.start
            override fun last() = range.endInclusive
            override fun count() = range.endInclusive - range.start + 1
            override fun iterator(): Iterator<Int> = range.iterator()
        }
        // Indices that were folded into one hash value, which need not be contiguous; `first` is
        // -1 when no bit is set.
        data class HashMapping(val elements: BitSet) : MappingRange() {
            override fun first() = elements.nextSetBit(0)
            override fun last() = elements.length() - 1
            /**
             * Counts as 1 however many bits are set, because the whole hash fills a single
             * parameter slot.
             */
            override fun count() = 1
            override fun iterator(): Iterator<Int> = elements.stream().iterator()
        }
        // Rest parameter whose final element is a hash, for example `*args` receiving `1, 2, k: 3`
        // as array indices 0..1 plus hash index 2.
        data class ArrayWithLastHashMapping(val array: ArrayMapping, val hash: HashMapping) : MappingRange(){
            override fun first() = if(array.count() != 0) array.first() else hash.first()
            override fun last() = hash.last()
            /**
             * The hash adds one element to the array count.
             */
            override fun count() = array.count() + 1
            override fun iterator(): Iterator<Int> = ContainerUtil.concatIterators(array.iterator(), hash.iterator())
        }
    }

    /**
     * Argument-count finding that points at the PSI range from `element` to `endElement`, with
     * message text from `toString` and optional quick fixes.
     */
    sealed class Problem(open val element: PsiElement?, open val endElement: PsiElement?) {
        open val quickFixes: List<LocalQuickFix> = emptyList()

        data class MissingArgumentsProblem(
                override val element: PsiElement?,
                val argumentInfos: List<ArgumentInfo>,
                val missingArguments: List<ArgumentInfo>,
                val minRequiredArgumentNumber: Int,
                val maxRequiredArgumentNumber: Int): Problem(element, element) {

            // The required-count sentence is added only when no missing argument passes the
            // closure test; for min 1 and max 3 it reads "required at least 1", followed by the
            // parameter list because min > 0.
            override fun toString(): String {
                val builder = StringBuilder()
                val argsPresentation = "'" + RCommandArgumentListImpl.getPresentableName(argumentInfos) + "'"
                val argumentsList = missingArguments.joinToString(separator = "', '", prefix = "'", postfix = "'",
                        transform = ArgMappingProblemMissingArgumentsProblemToStringArgumentsListClosure)
                if (missingArguments.size == 1) {
                    builder.append(RBundle.message("inspection.argcount.missing.argument", argumentsList))
                } else {
                    builder.append(RBundle.message("inspection.argcount.missing.arguments", argumentsList))
                }
                if (missingArguments.stream().noneMatch(ArgMappingProblemMissingArgumentsProblemToStringClosure)) {
                    if (minRequiredArgumentNumber != maxRequiredArgumentNumber) {
                        builder.append(". ").append(RBundle.message("inspection.argcount.required.at.least", minRequiredArgumentNumber))
                    } else {
                        builder.append(". ").append(RBundle.message("inspection.argcount.required", maxRequiredArgumentNumber))
                    }
                    if (minRequiredArgumentNumber > 0) {
                        builder.append(", ").append(argsPresentation)
                    }
                }
                return builder.toString()
            }
        }

        data class UnknownKeywordProblem(override val element: PsiElement): Problem(element, element) {
            /**
             * The reported element is a keyword key, so the fix deletes its parent association or
             * named argument, which removes the whole `key: value` pair.
             */
            override val quickFixes: List<LocalQuickFix> = listOf(object : LocalQuickFixBase(RBundle.message("inspection.argcount.unknown.keyword.fix")) {
                override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                    val parent = element.parent
                    if(parent is RAssoc || parent is RNamedArgument) {
                        parent.delete()
                    }
                }

            })

            override fun toString(): String {
                return RBundle.message("inspection.argcount.unknown.keyword", element.text)
            }
        }

        data class ExtraArgumentProblem(override val element: PsiElement,
                                        override val endElement: PsiElement,
                                        private val argumentInfos: List<ArgumentInfo>,
                                        private val minRequiredArgumentNumber: Int,
                                        private val maxRequiredArgumentNumber: Int) : Problem(element, endElement) {

            /**
             * A run of several extra arguments is plural; a single one starts and ends on the same
             * element.
             */
            private val isPlural = element != endElement
            override val quickFixes: List<LocalQuickFix> = listOf(object : LocalQuickFixBase(if(isPlural)RBundle.message("inspection.argcount.extra.arguments.fix") else RBundle.message("inspection.argcount.extra.argument.fix")) {
                override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                    // Deletes the sibling range from the first to the last extra argument inside
                    // their common parent.
                    element.parent?.deleteChildRange(element, endElement)
                }
            })
            override fun toString(): String {
                val builder = StringBuilder()
                val argsPresentation = "'" + RCommandArgumentListImpl.getPresentableName(argumentInfos) + "'"
                if (isPlural){
                    builder.append(RBundle.message("inspection.argcount.extra.arguments"))
                } else {
                    builder.append(RBundle.message("inspection.argcount.extra.argument"))
                }
                // Says "at most" when the parameter count can vary, otherwise the exact count.
                if (minRequiredArgumentNumber != maxRequiredArgumentNumber) {
                    builder.append(". ").append(RBundle.message("inspection.argcount.required.max", maxRequiredArgumentNumber))
                } else {
                    builder.append(". ").append(RBundle.message("inspection.argcount.required", maxRequiredArgumentNumber))
                }
                if (maxRequiredArgumentNumber > 0) {
                    builder.append(", ").append(argsPresentation)
                }
                return builder.toString()
            }
        }
    }

    /**
     * @param argumentInfos - list of argument infos of the target method/block
     * @param arguments     - list of incoming arguments
     * @return map where key - argument info, value - range of the incoming arguments (indices starting from 0)
     *  mapped to the ArgumentInfo; null if the mapping can't be computed
     */
    @JvmStatic
    @Suppress("RedundantExplicitType")
    fun get(argumentInfos: List<ArgumentInfo>, arguments: List<RPsiElement>): Map<ArgumentInfo, MappingRange>? {
        val incomingTypes = arguments.map {arg ->
            getIncomingType(arg)
        }
        // Names are asked for only at indices typed ASSOC, which `getIncomingType` gives only to
        // RAssoc, so the cast holds.
        return get(argumentInfos, {index -> (arguments[index] as RAssoc).keyText}, incomingTypes)
    }

    @JvmStatic
    fun getIncomingType(argument: RPsiElement): IncomingType {
        return when (argument) {
            is RAssoc -> IncomingType.ASSOC
            is RHashToArguments -> IncomingType.HASH_TO_ARG
            is RArrayToArguments -> IncomingType.ARRAY_TO_ARG
            is RArgumentToBlock -> IncomingType.BLOCK
            else -> IncomingType.NONE
        }
    }

    /**
     * Returns the first entry, in map order, whose bounds contain the index; for a HashMapping
     * with bits {1, 3}, index 2 also matches because only `first` and `last` are compared.
     */
    @JvmStatic
    fun getArgumentInfoByIncomingArgumentNo(mapping: Map<ArgumentInfo, MappingRange>, argumentNo: Int): ArgumentInfo? {
        return mapping.entries.firstOrNull{it.value.first() <= argumentNo && argumentNo <= it.value.last()}?.key
    }

    /**
     * Maps the parameters passed on to a super call, using the caller's own parameter infos as the
     * incoming arguments, each given the IncomingType of its parameter kind.
     */
    @JvmStatic
    fun getSuper(argumentInfos: List<ArgumentInfo>, arguments: List<ArgumentInfo>): Map<ArgumentInfo, MappingRange>? {
        val incomingTypes = arguments.map { argumentInfo: ArgumentInfo ->
            when (argumentInfo.type) {
                ArgumentInfo.Type.KEYREQ,
                ArgumentInfo.Type.NAMED -> IncomingType.ASSOC
                ArgumentInfo.Type.HASH -> IncomingType.HASH_TO_ARG
                ArgumentInfo.Type.ARRAY -> IncomingType.ARRAY_TO_ARG
                ArgumentInfo.Type.BLOCK -> IncomingType.BLOCK
                else -> IncomingType.NONE
            }
        }
        return get(argumentInfos, {arguments[it].name}, incomingTypes)
    }

    @JvmStatic
    fun get(argumentInfos: List<ArgumentInfo>,
            argumentNames: (Int) -> String,
            arguments: List<IncomingType>): Map<ArgumentInfo, MappingRange>? {
        // Empty input gives an empty map, so no block mapping is added either; any splat argument
        // makes the result null.
        if (argumentInfos.isEmpty() || arguments.isEmpty()) return emptyMap()
        // splat arguments are not supported
        if (arguments.any {it == IncomingType.ARRAY_TO_ARG}) return null
        var infoIndex = 0
        var argIndex = 0
        // `firstFailing` from 0 returns the count of leading infos that pass the test.
        val leadNumber = argumentInfos.firstFailing(predicate = ArgMappingGetLeadNumberClosure)
        // Index of the last info in the first passing run; when no info passes, or the run reaches
        // the end, this is the list size.
        val restPosition = argumentInfos.lastInSeries(predicate = ArgMappingGetRestPositionClosure)
        // Length of the run after `restPosition`: for 4 infos with restPosition 1 and the run
        // ending at index 4 this is 4 - 1 - 1 = 2; when restPosition is the size, the raw value is
        // -1 and is raised to 0.
        val postNumber = Math.max(0, argumentInfos.firstFailing(restPosition + 1, ArgMappingGetPostNumberClosure) - restPosition - 1)

        val result = LinkedHashMap<ArgumentInfo, MappingRange>()
        // Keyword parameters by name; with a duplicate name the later info wins.
        val knownKeys = argumentInfos.filter{kwArgumentInfos.contains(it.type)}
                .map { it.name to it }.toMap()
        val hasHashRest = argumentInfos.any { it.type == ArgumentInfo.Type.HASH }
        val noneKwDefs = knownKeys.isEmpty() && !hasHashRest
        val hasHashArgs = arguments.any{ assocLikeIncomingTypes.contains(it) }
        // count consecutive normal arguments at head
        val argsWoHash = arguments.firstFailing(predicate = ArgMappingGetNormalArgsClosure)
        // the first hash-like argument is taken as a positional one when there are no keyword parameters
        // or the lead and post parameters can take it
        val normalArgs = if (hasHashArgs && (noneKwDefs || leadNumber + postNumber >= argsWoHash + 1)) {
            // Example: lead 2, post 0, and one plain argument before `k: 1` gives 2 >= 2, so the
            // hash is bound to the second positional parameter.
            argsWoHash + 1
        } else argsWoHash
        val argsWithoHash = arguments.size
        // Filled by the keyword loop; `nonMatchedKw` holds the indices that go to a hash or rest
        // parameter afterwards.
        val matchedKw = BitSet()
        val nonMatchedKw = BitSet()

        // Map positional arguments
        while (infoIndex < argumentInfos.size &&
                argIndex < normalArgs) {
            // only the post arguments are left: skip the optional parameters
            if (argIndex + postNumber >= normalArgs) {
                // Optional and rest parameters get nothing once the remaining arguments are
                // exactly enough for the post parameters.
                while (infoIndex < argumentInfos.size && simpleOptionalArgumentInfos.contains(argumentInfos[infoIndex].type)) {
                    ++infoIndex
                }
                if (infoIndex >= argumentInfos.size) break
            }
            val argumentInfo = argumentInfos[infoIndex]
            // The rest parameter takes every argument up to the post ones in a single step.
            if (argumentInfo.type == ArgumentInfo.Type.ARRAY) {
                assert(argIndex < normalArgs - postNumber) { "The previous while() should guarantee that" }
                // With no post parameters, a trailing hash-like argument becomes the final hash
                // element of the rest array.
                if (postNumber == 0 && assocLikeIncomingTypes.contains(arguments[normalArgs - postNumber - 1])) {
                    val nextArgument = arguments.firstFailing(start = normalArgs - postNumber - 1, predicate = ArgMappingGetNextArgumentClosure)
                    // the array part and the trailing hash part
                    result[argumentInfo] = ArrayWithLastHashMapping(
                            ArrayMapping(argIndex until normalArgs - postNumber - 1),
                            HashMapping((normalArgs - postNumber - 1 until (nextArgument))
                                    .let { rangeToBitSet(it) }))
                    argIndex = nextArgument
                } else {
                    // For 5 positional arguments, argIndex 1 and postNumber 2, the rest gets 1..2
                    // and argIndex jumps to 3.
                    result[argumentInfo] = ArrayMapping(argIndex until normalArgs - postNumber)
                    argIndex = normalArgs - postNumber
                }
                // With no keyword parameters infoIndex stays on the rest parameter, so the final
                // block can append unmatched keyword arguments to it; the skip before the keyword
                // loop is turned off in the same case for this reason.
                if (noneKwDefs && postNumber == 0) {
                    // keep the rest parameter for the remaining arguments
                    continue
                }
                // `continue` also bypasses the `++argIndex` at the bottom, since argIndex was
                // already moved past the rest.
                ++infoIndex
                continue
            } else if (singleArgArgumentInfos.contains(argumentInfo.type)) {
                // When an equal key named "_" is already mapped, the index is added to the
                // existing mapping instead of replacing it.
                if (argumentInfo.name == "_" && result.containsKey(argumentInfo)) {
                    result[argumentInfo] = appendArgument(result[argumentInfo]!!, argIndex)
                } else if (assocLikeIncomingTypes.contains(arguments[argIndex])) {
                    // A hash-like argument and the hash-like ones following it are bound together
                    // as one hash value.
                    val nextArgument = arguments.firstFailing(start = argIndex, predicate = ArgMappingGetNextArgumentClosure2)
                    result[argumentInfo] = HashMapping(rangeToBitSet(argIndex until nextArgument))
                    argIndex = nextArgument
                } else {
                    result[argumentInfo] = SingleElementMapping(argIndex)
                }
                ++infoIndex
            }
            // Parameter types not handled above leave infoIndex unchanged, so only the argument
            // cursor moves on and that argument stays unmapped.
            ++argIndex
        }
        // skip the optional parameters before the keyword ones
        if (!noneKwDefs || postNumber != 0) {
            while (infoIndex < argumentInfos.size &&
                    simpleOptionalArgumentInfos.contains(argumentInfos[infoIndex].type)) {
                ++infoIndex
            }
        }
        // Map keyword arguments
        while (argIndex < argsWithoHash) {
            val arg = arguments[argIndex]
            // Keywords are matched by name, whatever their order; the loop stops at the first
            // argument that is neither an association nor a double splat.
            if (arg == IncomingType.ASSOC) {
                val info = knownKeys[argumentNames(argIndex)]
                if (info != null) {
                    result[info] = SingleElementMapping(argIndex)
                    matchedKw.set(argIndex)
                } else {
                    nonMatchedKw.set(argIndex)
                }
            } else if (arg == IncomingType.HASH_TO_ARG) {
                // A double-splatted hash cannot be matched by name, so it always counts as
                // unmatched.
                nonMatchedKw.set(argIndex)
            } else {
                break
            }
            ++argIndex
        }
        // skip keyword parameters
        while (infoIndex < argumentInfos.size &&
                kwArgumentInfos.contains(argumentInfos[infoIndex].type) ) {
            // Keyword parameters were filled by name, so the cursor moves past them to whatever
            // follows.
            ++infoIndex
        }
        if (infoIndex < argumentInfos.size) {
            val argumentInfo = argumentInfos[infoIndex]
            // Unmatched keywords go to a `**` hash parameter, or, when no keyword parameters
            // exist, to a trailing optional or rest parameter.
            if (!nonMatchedKw.isEmpty && (
                    argumentInfo.type == ArgumentInfo.Type.HASH
                            || (simpleOptionalArgumentInfos.contains(argumentInfo.type) && noneKwDefs))) {
                val range: MappingRange = if (argumentInfo.type == ArgumentInfo.Type.HASH) {
                    HashMapping(nonMatchedKw)
                } else {
                    // non-matched keyword arguments go to the trailing hash of the optional parameter
                    val mapping = result[argumentInfo] as? ArrayMapping ?: ArrayMapping.EMPTY
                    // Any existing mapping that is not a plain ArrayMapping is replaced by an
                    // empty array part.
                    ArrayWithLastHashMapping(mapping, HashMapping(nonMatchedKw))
                }
                result[argumentInfo] = range
            }
        }
        // Added last so the block entry follows the others in the LinkedHashMap.
        addBlockMapping(arguments, argumentInfos, result)
        return result
    }

    /**
     * Adds one more index to a "_" parameter: a set is updated in place, a single index becomes a
     * two-bit set, and any other mapping is replaced by the new index alone.
     */
    private fun appendArgument(currentMapping: MappingRange, argIndex: Int): MappingRange {
        return when (currentMapping) {
            is HashMapping -> {
                currentMapping.elements[argIndex] = true
                currentMapping
            }
            is SingleElementMapping -> {
                val set = BitSet()
                set[currentMapping.index] = true
                set[argIndex] = true
                HashMapping(set)
            }
            else -> SingleElementMapping(argIndex)
        }
    }

    private fun addBlockMapping(arguments: List<IncomingType>, argumentInfos: List<ArgumentInfo>, result: LinkedHashMap<ArgumentInfo, MappingRange>) {
        // Only a block argument in the last position counts, and only a block parameter in the
        // last position takes it; the callers reach here only with non-empty lists.
        if (arguments.last() == IncomingType.BLOCK) {
            if (argumentInfos.last().type == ArgumentInfo.Type.BLOCK) {
                result[argumentInfos.last()] = SingleElementMapping(arguments.size - 1)
            }
        }
    }

    private fun rangeToBitSet(range: IntRange): BitSet {
        // The constructor argument is only a size hint; the bits set come from the loop below.
        val result = BitSet(range.endInclusive)
        range.forEach { result[it] = true }
        return result
    }

    /**
     * @param start
     * @param predicate
     * @return the last element index in the series of the elements which match the predicate, started with the 'start' index,
     *         or the list size if the series isn't followed by a failing element.
     */
    private fun <T> List<T>.lastInSeries(start: Int = 0, predicate: (T) -> Boolean): Int {
        // Returns at the first failure that follows a match, so failures before the run are passed
        // over: for tests [F, T, T, F] the result is 2.
        var started = false
        for(i in start..lastIndex) {
            val matches = predicate(this[i])
            if (matches) {
                started = true
            } else if (started) {
                return i - 1
            }
        }
        // Also reached when nothing matched, for example [F, F] gives 2.
        return size
    }

    /**
     * @param start
     * @param predicate
     * @return the first failing by the predicate element index starting with the start index or the list size if all of them match.
     */
    private fun <T> List<T>.firstFailing(start: Int = 0, predicate: (T) -> Boolean): Int {
        // A start past the last index gives an empty loop and returns the size; for tests [T, T,
        // F] from 0 the result is 2.
        for(i in start..lastIndex) {
            if (!predicate(this[i])) {
                return i
            }
        }
        return size
    }


    @JvmStatic
    @JvmOverloads
    fun getArgumentsProblems(parameterInfos: List<ArgumentInfo>,
                             callArgs: List<RPsiElement>,
                             mapping: Map<ArgumentInfo, MappingRange>,
                             rootElement: PsiElement? = null): List<Problem> {
        // Bounds for the number of simple arguments, used only in the problem messages.
        val min = ArgumentInfoUtil.getMinNumberOfSimpleArguments(parameterInfos)
        val max = ArgumentInfoUtil.getMaxNumberOfSimpleArguments(parameterInfos)

        // Check for missing arguments
        val missingArguments = SmartList<ArgumentInfo>()
        val ans = SmartList<Problem>()

        // When the last non-block argument could be a hash at run time, missing required keyword
        // parameters are not reported.
        val checkKWArgs = getLastArgumentIfPossiblyImplicitHashType(callArgs) == null

        for (argumentInfo in parameterInfos) {
            // Every required parameter without an entry in the mapping counts as missing.
            if (!argumentInfo.type.isOptional && !mapping.containsKey(argumentInfo)
                    && (checkKWArgs || argumentInfo.type != ArgumentInfo.Type.KEYREQ)) {
                missingArguments.add(argumentInfo)
            }
        }

        // Missing arguments are the only problem reported; extra arguments and unknown keywords
        // are checked only when none are missing.
        if (missingArguments.isNotEmpty()) {
            ans.add(Problem.MissingArgumentsProblem(rootElement, parameterInfos, missingArguments, min, max))
            return ans
        }

        // Check for extra args and keywords
        val usedArguments = BooleanArray(callArgs.size)

        // Marks each index taken by any mapping; the mapping's indices must fall within
        // `callArgs`.
        mapping.forEach { _, element -> element.iterator().forEachRemaining {usedArguments[it] = true  }  }
        var firstExtraArgument: RPsiElement? = null
        var lastExtraArgument: RPsiElement? = null
        // Becomes true at the first association or named argument, even a used one, so later
        // unused positional arguments are no longer reported as extra.
        var hashArgumentSeen = false
        for (i in usedArguments.indices) {
            val argument = callArgs[i]
            if (argument is RAssoc || argument is RNamedArgument)
                hashArgumentSeen = true
            if (usedArguments[i])
                continue

            // An unused association or named argument is reported by its key, one problem per key;
            // a null key is skipped.
            if (argument is RAssoc || argument is RNamedArgument) {
                val key = if(argument is RAssoc) argument.key else (argument as RNamedArgument).value
                key?.apply { ans.add(Problem.UnknownKeywordProblem(key)) }
            } else if (!hashArgumentSeen && argument !is RArgumentToBlock &&
                (!hasKwArgs(parameterInfos) || argument !== getLastArgumentIfPossiblyImplicitHashType(callArgs))) {
                // Extra positional arguments are gathered into one span from the first to the last
                // of them.
                firstExtraArgument = firstExtraArgument ?: argument
                lastExtraArgument = argument
            }
        }

        if (firstExtraArgument != null) {
            ans.add(Problem.ExtraArgumentProblem(firstExtraArgument, lastExtraArgument!!, parameterInfos, min, max))
        }

        return ans
    }

    private fun hasKwArgs(infos: List<ArgumentInfo>) = infos.stream().anyMatch(ArgMappingHasKwArgsClosure)

    /**
     * Returns the last argument, or the one before it when the last is a block argument; null when
     * there is none.
     */
    private fun getLastNonBlockArgument(args: List<RPsiElement>): RPsiElement? {
        if (args.isEmpty()) {
            return null
        }

        var candidate = args[args.size - 1]
        if (candidate is RArgumentToBlock || candidate is RBlockArgument) {
            if (args.size < 2) {
                return null
            }
            candidate = args[args.size - 2]
        }
        return candidate
    }

    private fun getLastArgumentIfPossiblyImplicitHashType(args: List<RPsiElement>): RPsiElement? {
        val candidate = getLastNonBlockArgument(args)
        // A double splat, an association list or a plain identifier could evaluate to a hash, so
        // such a last argument may stand in for keyword arguments.
        return if (candidate is RHashToArguments || candidate is RAssocList || candidate is RIdentifier) {
            candidate
        } else {
            null
        }
    }

}
