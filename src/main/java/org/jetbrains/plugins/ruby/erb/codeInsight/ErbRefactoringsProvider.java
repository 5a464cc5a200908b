/*
 * Registers a refactoring support provider for ERB whose behaviour is wholly inherited from the
 * base class.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.lang.refactoring.RefactoringSupportProvider;

public class ErbRefactoringsProvider extends RefactoringSupportProvider {
}
