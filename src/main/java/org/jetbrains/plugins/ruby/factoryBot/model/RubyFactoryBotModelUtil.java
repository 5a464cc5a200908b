/*
 * Walks the factory, sequence and trait name stub indexes and turns each indexed name into model
 * objects for a caller's processor. Every walk runs StubIndex.processAllKeys and looks each key up
 * again within the optional search scope, and a processor returning false ends the walk. Factories
 * and sequences come as one model per name, while traits come as one model per declaration. The
 * name-only variants reuse these walks and forward just the names.
 */
package org.jetbrains.plugins.ruby.factoryBot.model;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.CommonProcessors;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotFactoryNameIndex;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotSequenceNameIndex;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotTraitNameIndex;

public final class RubyFactoryBotModelUtil {

  private RubyFactoryBotModelUtil() {
  }

  public static void processFactories(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull Processor<? super RubyFactoryBotFactory> processor
  ) {
    // Keys come from the index for the whole project, so a name may have no declarations inside
    // searchScope. Such a model is skipped by returning true, which keeps the walk going instead
    // of ending it.
    StubIndex.getInstance().processAllKeys(
      RubyFactoryBotFactoryNameIndex.KEY,
      project,
      name -> {
        RubyFactoryBotFactory factory = RubyFactoryBotFactory.findByName(project, name, searchScope);
        if (factory.getDeclarations().isEmpty()) {
          return true;
        }
        // The processor's answer is returned as is, so false stops processAllKeys after this
        // factory.
        return processor.process(factory);
      }
    );
  }

  public static void processFactoryNames(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull Processor<? super String> processor
  ) {
    processFactories(project, searchScope, factory -> processor.process(factory.getName()));
  }

  public static void processSequences(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull Processor<? super RubyFactoryBotSequence> processor
  ) {
    StubIndex.getInstance().processAllKeys(
      RubyFactoryBotSequenceNameIndex.KEY,
      project,
      name -> {
        RubyFactoryBotSequence sequence = RubyFactoryBotSequence.findByName(project, name, searchScope);
        if (sequence.getDeclarations().isEmpty()) {
          return true;
        }
        return processor.process(sequence);
      }
    );
  }

  public static void processSequenceNames(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull Processor<? super String> processor
  ) {
    processSequences(project, searchScope, sequence -> processor.process(sequence.getName()));
  }

  public static void processTraits(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull Processor<? super RubyFactoryBotTrait> processor
  ) {
    StubIndex.getInstance().processAllKeys(
      RubyFactoryBotTraitNameIndex.KEY,
      project,
      name -> {
        // A trait name declared in several places yields several traits. The inner loop hands over
        // each one and ends the whole walk as soon as the processor returns false.
        for (RubyFactoryBotTrait trait : RubyFactoryBotTrait.findAllByName(project, name, searchScope)) {
          if (!processor.process(trait)) {
            return false;
          }
        }
        return true;
      }
    );
  }

  public static boolean processTraitsByName(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull PairProcessor<? super String, ? super List<RubyFactoryBotTrait>> processor
  ) {
    // Unlike the other walks, this returns the result of processAllKeys, which is false when the
    // processor stopped early.
    return StubIndex.getInstance().processAllKeys(
      RubyFactoryBotTraitNameIndex.KEY,
      project,
      name -> {
        List<RubyFactoryBotTrait> traits = RubyFactoryBotTrait.findAllByName(project, name, searchScope);
        // If no declaration of a name falls inside the scope, the list is empty and the processor
        // is not called for it. Otherwise the processor gets the name together with every trait
        // declared under it.
        if (!traits.isEmpty() && !processor.process(name, traits)) {
          return false;
        }
        return true;
      }
    );
  }

  public static void processTraitNames(
    @NotNull Project project,
    @Nullable GlobalSearchScope searchScope,
    @NotNull Processor<? super String> processor
  ) {
    // processTraits emits one trait per declaration, so a name declared twice would reach the
    // processor twice. UniqueProcessor passes each distinct name on only once.
    CommonProcessors.UniqueProcessor<String> wrapper = new CommonProcessors.UniqueProcessor<>(processor);
    processTraits(project, searchScope, trait -> wrapper.process(trait.getName()));
  }

}
