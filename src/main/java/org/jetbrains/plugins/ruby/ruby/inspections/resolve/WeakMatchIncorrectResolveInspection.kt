/*
 * Accepts a resolve when the IDE found at least one target and at least one of them also appears
 * in the runtime set. Reported keys live in a companion set shared by every instance.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve

import org.jetbrains.plugins.ruby.ruby.inspections.RubyIncorrectResolveInspection

class WeakMatchIncorrectResolveInspection : RubyIncorrectResolveInspection() {
  companion object {
    private val myReported: HashSet<String> = HashSet()
  }

  override fun isCorrectResolve(rubyMineResolve: Set<RMethodPositionDescription>,
                                runtimeResolve: Set<RMethodPositionDescription>): Boolean {
    return rubyMineResolve.size != 0 && intersectIsNotEmpty(runtimeResolve, rubyMineResolve)
  }

  private fun <T> intersectIsNotEmpty(first: Set<T>, second: Set<T>): Boolean {
    // Stops at the first element found in both sets.
    return first.any { second.contains(it) }
  }

  override fun getReported(): MutableSet<String> = myReported
}
