// Stand-in for the duplicates detection plug-in's com.jetbrains.clones.languagescope.common.CommonDuplicateScope.
package com.jetbrains.clones.languagescope.common

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * How the fragments of one language's light trees are indexed and compared to find duplicates: which files take part,
 * which nodes are skipped, which tokens are replaced by placeholders, and how much each node weighs.
 */
abstract class CommonDuplicateScope {
  abstract val languageName: String

  /** Raised when the scope's rules change, so that indexed fragments are built again. */
  open val indexVersion: Int get() = 0

  /** Which kinds of tokens are compared by kind only, not by text; settings keep what is set. */
  open val indexConfiguration: DuplicateIndexConfiguration = DuplicateIndexConfiguration()

  open fun acceptsFile(project: Project, file: VirtualFile): Boolean = true

  open fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean = false

  open fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean = true

  open fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean = false

  open fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean = false

  open fun weightOf(ast: LighterAST, node: LighterASTNode): Int = 1
}

class DuplicateIndexConfiguration(var anonymizeLiterals: Boolean = true,
                                  var anonymizeIdentifiers: Boolean = true,
                                  var anonymizeFunctions: Boolean = false)
