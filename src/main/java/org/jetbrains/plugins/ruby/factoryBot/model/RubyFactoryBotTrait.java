/*
 * Models factory traits, looked up by name in the trait name stub index, with one model for each
 * declaring call rather than one for each name.
 */
package org.jetbrains.plugins.ruby.factoryBot.model;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotTraitNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotTrait extends RubyFactoryBotModelBase {

  private RubyFactoryBotTrait(@NotNull String name, @NotNull Collection<RCall> declarations) {
    super(name, declarations);
  }

  @NotNull
  public static List<RubyFactoryBotTrait> findAllByName(
      @NotNull Project project,
      @NotNull String name,
      @Nullable GlobalSearchScope searchScope
  ) {
    Collection<RCall> declarations = StubIndex.getElements(RubyFactoryBotTraitNameIndex.KEY,
                                                           name,
                                                           project,
                                                           searchScope,
                                                           RCall.class);
    // Each RCall found becomes its own trait, holding a one-element declaration collection. Two
    // calls declaring the trait admin therefore give a list of two traits, both named admin. No
    // matches give an empty list.
    return ContainerUtil.map(
        declarations,
        call -> new RubyFactoryBotTrait(name, Collections.singleton(call))
    );
  }

}
