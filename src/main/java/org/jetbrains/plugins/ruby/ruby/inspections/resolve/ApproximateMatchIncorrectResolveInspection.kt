/*
 * Treats a resolve as correct when the shared targets make up at least 80% of both the IDE set and
 * the runtime set. Reported keys sit in one companion set that all instances share.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve

import org.jetbrains.plugins.ruby.ruby.inspections.RubyIncorrectResolveInspection

class ApproximateMatchIncorrectResolveInspection : RubyIncorrectResolveInspection() {
  companion object {
    private val myReported: HashSet<String> = HashSet()
  }
  override fun isCorrectResolve(rubyMineResolve: Set<RMethodPositionDescription>,
                                runtimeResolve: Set<RMethodPositionDescription>): Boolean {
    val intersectCount = rubyMineResolve.count { runtimeResolve.contains(it) }
    // Example: 4 IDE targets, 5 runtime targets, 4 shared gives 1.0 and 0.8, so it passes. An
    // empty set gives 0/0, which is NaN and fails.
    return intersectCount * 1.0 / rubyMineResolve.size >= 0.8 &&
           intersectCount * 1.0 / runtimeResolve.size >= 0.8
  }

  override fun getReported(): MutableSet<String> = myReported
}
