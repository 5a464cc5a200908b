/*
 * Models a factory sequence as one name holding all of its declaring calls, built by looking that
 * name up in the sequence name stub index.
 */
package org.jetbrains.plugins.ruby.factoryBot.model;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotSequenceNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotSequence extends RubyFactoryBotModelBase {

  private RubyFactoryBotSequence(@NotNull String name, @NotNull Collection<RCall> declarations) {
    super(name, declarations);
  }

  @NotNull
  public static RubyFactoryBotSequence findByName(
      @NotNull Project project,
      @NotNull String name,
      @Nullable GlobalSearchScope searchScope
  ) {
    // Every RCall stored under this name within the scope goes into a single model. For example, a
    // sequence declared in three places gives one model with three declarations.
    Collection<RCall> declarations = StubIndex.getElements(RubyFactoryBotSequenceNameIndex.KEY,
                                                           name,
                                                           project,
                                                           searchScope,
                                                           RCall.class);
    // A model is returned even when nothing matches. Callers such as processSequences check
    // getDeclarations() for emptiness instead.
    return new RubyFactoryBotSequence(name, declarations);
  }

}
