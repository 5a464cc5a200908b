/*
 * Counts a resolve as correct only when the IDE-resolved set equals the runtime set exactly.
 * Reported keys live in a companion set shared by every instance of this class.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve

import org.jetbrains.plugins.ruby.ruby.inspections.RubyIncorrectResolveInspection

class ExactMatchIncorrectResolveInspection : RubyIncorrectResolveInspection() {
  companion object {
    private val myReported: HashSet<String> = HashSet()
  }

  override fun isCorrectResolve(rubyMineResolve: Set<RMethodPositionDescription>,
                                runtimeResolve: Set<RMethodPositionDescription>): Boolean = rubyMineResolve == runtimeResolve

  override fun getReported(): MutableSet<String> = myReported
}
