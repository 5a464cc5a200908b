/*
 * Leaf structure-view node for an injected Ruby fragment, shown as "ruby:" followed by the code.
 */
package org.jetbrains.plugins.haml.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.haml.ruby.psi.HAMLRubyInjection;

public class HAMLRubyCodeNode extends PsiTreeElementBase<HAMLRubyInjection> {

  public static final String RUBY_PREFIX = "ruby:";

  public HAMLRubyCodeNode(HAMLRubyInjection psiElement) {
    super(psiElement);
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // Ruby fragments show no children in the structure view.
    return Collections.emptyList();
  }

  @NonNls
  @Override
  public String getPresentableText() {
    return RUBY_PREFIX;
  }

  @Override
  public String getLocationString() {
    final HAMLRubyInjection element = getElement();
    // If the element is gone, it returns an empty string, and otherwise the fragment text with
    // surrounding whitespace trimmed.
    return element != null ? element.getText().trim() : "";
  }
}
