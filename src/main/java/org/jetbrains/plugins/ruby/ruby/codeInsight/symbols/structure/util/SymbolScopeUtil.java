/*
 * Deprecated empty subclass of SymbolHierarchy that adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import org.jetbrains.annotations.ApiStatus;

@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
public class SymbolScopeUtil extends SymbolHierarchy {
}
