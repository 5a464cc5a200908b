package com.intellij.diagram.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;

/**
 * The placeholder class from which a gem models diagram starts: it stands for a gem of a module
 * rather than for a class in a file, so it has neither a tree nor a stub. It bears the gem's name
 * and stays valid while its module is open.
 */
class GemsUmlDummyModel extends RClassImpl implements RClass {
  private final Module myModule;
  private final GemInfo myGem;
  /**
   * This stays empty until setDependencies is called. The set passed in is kept as given.
   */
  private Set<GemInfo> myDependencies = Collections.emptySet();

  GemsUmlDummyModel(@NotNull Module module, @NotNull GemInfo gem) {
    // There is no stub and no tree. So the name, project, FQN and parent are answered from the
    // module and gem below.
    super((RClassStub)null);
    myModule = module;
    myGem = gem;
  }

  public @NotNull Module getModule() {
    return myModule;
  }

  public @NotNull GemInfo getGem() {
    return myGem;
  }

  /** The module's gems that the gem depends on. */
  public @NotNull Set<GemInfo> getDependencies() {
    return myDependencies;
  }

  public void setDependencies(@NotNull Set<GemInfo> dependencies) {
    // Replaces the whole set, so later changes to the old set are no longer seen here.
    myDependencies = dependencies;
  }

  @Override
  public String getName() {
    return myGem.getName();
  }

  @Override
  public boolean isValid() {
    // Validity follows the module alone: once the module is disposed, the placeholder is invalid.
    return !myModule.isDisposed();
  }

  @Override
  public @NotNull Project getProject() {
    return myModule.getProject();
  }

  /** The gem's name: the placeholder is nested in nothing. */
  @Override
  public @NotNull FQN getFQN() {
    return FQN.of(myGem.getName());
  }

  @Override
  public @NotNull FQN getFQNWithNesting() {
    return getFQN();
  }

  @Override
  public PsiElement getParent() {
    // No parent, because the placeholder sits in no file.
    return null;
  }

  @Override
  public String toString() {
    return myGem.getName();
  }
}
