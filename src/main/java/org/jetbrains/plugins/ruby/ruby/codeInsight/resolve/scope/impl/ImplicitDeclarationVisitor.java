/*
 * Collects, for each scope element, the first declaration or parameter identifier of each name, so
 * that names introduced without an explicit declaration can be resolved later. The visitor walks a
 * holder's children and checks each identifier that UsageAnalyzer marks as a declaration or
 * parameter. It asks ScopeUtil whether that name is already found in the map built so far, and
 * registers the identifier only when it is not. The result therefore depends on visiting order,
 * and the earliest identifier wins. Nothing nested in classes, modules or methods is visited.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class ImplicitDeclarationVisitor extends RubyRecursiveElementVisitor {
  /**
   * Keyed first by the element from ScopeUtil.getScopeElement, then by name. The map grows during
   * the walk and is read back through declarationVisible, so each lookup sees only identifiers
   * registered earlier.
   */
  private final Map<RPsiElement, Map<String, RIdentifier>> myDeclarationsMap = new HashMap<>();
  private final ScopeHolder myHolder;

  public ImplicitDeclarationVisitor(ScopeHolder scopeHolder) {
    myHolder = scopeHolder;
  }

  @Override
  public void visitRIdentifier(RIdentifier rIdentifier) {
    if (UsageAnalyzer.isDeclaration(rIdentifier) || UsageAnalyzer.isParameter(rIdentifier)) {
      String name = rIdentifier.getName();
      // If ScopeUtil already finds the name, it is not registered again, so for x = 1 followed by
      // x = 2 only the first x is kept.
      if (!declarationVisible(rIdentifier, name)) {
        RPsiElement scope = ScopeUtil.getScopeElement(rIdentifier);
        registerDeclaration(scope, name, rIdentifier);
      }
    }
  }

  private boolean declarationVisible(RPsiElement element, final String name) {
    return ScopeUtil.getImplicitDeclaration(myHolder, myDeclarationsMap, element, name) != null;
  }

  /**
   * Creates the inner map the first time a scope is seen. put would overwrite, but
   * visitRIdentifier only calls this when the name was not found.
   */
  private void registerDeclaration(RPsiElement scope, String name, RIdentifier identifier) {
    Map<String, RIdentifier> map = myDeclarationsMap.get(scope);
    if (map == null) {
      map = new HashMap<>();
      myDeclarationsMap.put(scope, map);
    }
    map.put(name, identifier);
  }

  /**
   * The empty body has no super call, so nothing inside a class is visited; the three overrides
   * below do the same for modules and methods.
   */
  @Override
  public void visitRClass(RClass rClass) {

  }

  @Override
  public void visitRModule(RModule rModule) {

  }

  @Override
  public void visitRMethod(RMethod rMethod) {

  }

  @Override
  public void visitRSingletonMethod(RSingletonMethod rsMethod) {

  }

  /**
   * Returns the live map, not a copy; ScopeImpl caches it as its implicit declarations.
   */
  public Map<RPsiElement, Map<String, RIdentifier>> getDeclarationsMap() {
    return myDeclarationsMap;
  }
}
