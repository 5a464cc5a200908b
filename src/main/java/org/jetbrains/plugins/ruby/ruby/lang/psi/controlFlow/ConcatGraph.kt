/*
 * Presents two instruction graphs as one, joined by a single edge from `from` to `to`. Its nodes
 * are the union of both node sets, and each node's edges come from the first graph if it holds the
 * node, else from the second, except at the two ends of the joint.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow

import com.intellij.codeInsight.controlflow.Instruction
import com.intellij.util.graph.Graph

/**
 * This is just virtual graph joining two other graphs. It can only insert one from -> to edge between provided graphs.
 */
internal class ConcatGraph(val firstGraph: Graph<Instruction>,
                           val secondGraph: Graph<Instruction>,
                           val from: Instruction,
                           val to: Instruction) : Graph<Instruction> {

    val firstNodes = firstGraph.nodes.toSet()
    val secondNodes = secondGraph.nodes.toSet()
    val allNodes = firstNodes union secondNodes

    override fun getNodes(): Collection<Instruction> = allNodes

    override fun getIn(n: Instruction): Iterator<Instruction> =
        when (n) {
            // These ends report only the joint in this direction: `to` has `from` as its sole
            // predecessor and `from` has `to` as its sole successor.
            to -> listOf(from).iterator()
            in firstNodes -> firstGraph.getIn(n)
            else -> secondGraph.getIn(n)
        }

    override fun getOut(n: Instruction): Iterator<Instruction> =
        when (n) {
            from -> listOf(to).iterator()
            in firstNodes -> firstGraph.getOut(n)
            else -> secondGraph.getOut(n)
        }
}
