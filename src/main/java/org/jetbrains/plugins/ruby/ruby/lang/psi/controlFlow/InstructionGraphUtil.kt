/*
 * Builds a control-flow holder's instruction graph. For a code block inside another holder, it
 * prepends the part of the enclosing graph that leads to the block's call. getInstructionGraph
 * recurses outward through enclosing holders. concat cuts the outer graph down to the call's
 * predecessors and links it to the block's entry through ConcatGraph.
 */
@file:JvmName("InstructionGraphUtil")

package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow

import com.intellij.codeInsight.controlflow.Instruction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.Stack
import com.intellij.util.graph.DFSTBuilder
import com.intellij.util.graph.Graph

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock

internal fun ControlFlowHolder.getInstructionGraph(): Graph<Instruction> {
    val controlFlow = controlFlow
    val elementGraph = RControlFlowUtil.getGraphWithoutRBlockCall(controlFlow.instructions)
    return if (this is RCodeBlock) {
        val parentOfType = PsiTreeUtil.getParentOfType(this, ControlFlowHolder::class.java, true)
        if (parentOfType != null) {
            val parentHolder = parentOfType
            val blockCall = blockCall
            if (blockCall != null) {
                // The recursion gives a block nested in blocks the prefix of each enclosing
                // holder's graph.
                concat(parentHolder.getInstructionGraph(), elementGraph, blockCall)
            } else {
                elementGraph
            }
        } else {
            elementGraph
        }
    } else {
        elementGraph
    }
}

/**
 * Finds the graph entry: the instruction that has no predecessors and whose [Instruction.num] is zero.
 */
internal val Graph<Instruction>.entry: Instruction
    get() = nodes.first { it.num() == 0 && !getIn(it).hasNext() }

// Collects the nodes leading to start, ignoring back edges of the DFS tree.
private fun collectBackWOBackEdges(graph: Graph<Instruction>,
                                   start: Instruction): Set<Instruction> {
    val result = HashSet<Instruction>()
    val stack = Stack<Instruction>()

    result += start
    stack.push(start)
    // The DFS tree is rooted at the entry, so the graph needs an instruction with num 0 and no
    // predecessors, or first throws.
    val dfstBuilder = DFSTBuilder(graph, graph.entry)
    val comparator = dfstBuilder.comparator(true)

    while (!stack.empty()) {
        val currentNode = stack.pop()
        // Only predecessors that the DFS comparator orders before the current node are followed,
        // and result.add keeps each node from being pushed twice.
        for (predecessor in graph.getIn(currentNode)) if (comparator.compare(predecessor, currentNode) < 0) {
            if (result.add(predecessor)) {
                stack.push(predecessor)
            }
        }
    }
    return result
}

private fun concat(firstGraph: Graph<Instruction>, secondGraph: Graph<Instruction>, exitElement: PsiElement): Graph<Instruction> {
    // If no outer instruction belongs to the call element, the block's graph is returned alone.
    val to = firstGraph.nodes.firstOrNull{ it.element == exitElement }
    return if (to != null) {
        val firstExit = to
        val graphBefore = SubGraph(firstGraph, collectBackWOBackEdges(firstGraph, firstExit))

        val secondEntry = secondGraph.entry

        ConcatGraph(graphBefore, secondGraph, firstExit, secondEntry)
    } else {
        secondGraph
    }
}
