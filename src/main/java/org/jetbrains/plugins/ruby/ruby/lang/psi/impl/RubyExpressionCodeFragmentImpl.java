package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;

/**
 * A Ruby file made from an expression typed by the user (debugger watches, evaluate dialogs). It
 * is resolved in the context of the element it is evaluated at.
 */
public class RubyExpressionCodeFragmentImpl extends RFileImpl implements RubyExpressionCodeFragment {
  @Nullable private PsiElement myContext;

  public RubyExpressionCodeFragmentImpl(@NotNull final Project project, @NotNull final String name,
                                        @NotNull final CharSequence text, final boolean isPhysical) {
    // The text is held in a LightVirtualFile, not on disk; isPhysical goes to the view provider
    // unchanged.
    super(new SingleRootFileViewProvider(PsiManager.getInstance(project), new LightVirtualFile(name, RubyLanguage.INSTANCE, text), isPhysical));
  }

  /**
   * Set by whoever creates the fragment; until then getContext returns null.
   */
  public void setContext(@Nullable final PsiElement context) {
    myContext = context;
  }

  /**
   * The element that the fragment is evaluated at.
   */
  @Override
  @Nullable
  public PsiElement getContext() {
    return myContext;
  }
}
