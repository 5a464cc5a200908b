/*
 * Restricts an instruction graph to a node set: the nodes are exactly that set, and the origin's
 * in- and out-edges keep only neighbours inside it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow

import com.intellij.codeInsight.controlflow.Instruction
import com.intellij.util.graph.Graph

internal class SubGraph(val origin: Graph<Instruction>,
               val nodes: Set<Instruction>) : Graph<Instruction> {

    override fun getNodes(): Collection<Instruction> = nodes

    override fun getIn(n: Instruction): Iterator<Instruction> =
        origin.getIn(n).asSequence().filter { nodes.contains(it) }.iterator()

    override fun getOut(n: Instruction): Iterator<Instruction> =
        origin.getOut(n).asSequence().filter { nodes.contains(it) }.iterator()
}
