/*
 * Represents a Ruby class that includes Mongoid as a symbol whose implicit includes and implicit
 * extends both resolve to the top-level Mongoid module. This makes the module's members visible on
 * the class and on its instances. Each getter builds a new list and looks the module up through
 * the project on every call.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class MongoDocumentSymbol extends ClassModuleSymbolWithMixins {
  public MongoDocumentSymbol(@NotNull RContainer container) {
    super(container, null);
  }

  /**
   * Adds nothing when no Mongoid module is found.
   */
  protected static void includeMongoidModule(final Project project, Collection<? super Symbol> result) {
    // The search is for a constant of kind MODULE with the fully qualified name Mongoid, so a
    // class with that name does not match.
    ContainerUtil.addIfNotNull(result, SymbolUtil.findConstantByFQN(project, Type.MODULE, "Mongoid", null));
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    final Collection<Symbol> result = new ArrayList<>();
    includeMongoidModule(getProject(), result);
    return result;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitExtends() {
    final Collection<Symbol> result = new ArrayList<>();
    includeMongoidModule(getProject(), result);
    return result;
  }

  @Override
  public String toString() {
    return "Mongo document " + getName();
  }
}
