/*
 * Pairs a debugger step variant with the PSI element it maps to, for the smart-step popup. The
 * popup text comes from the variant, the icon from its location type and the highlight from the
 * element's text range. The id is copied at construction and sent back to the process when
 * stepping starts.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.rubyforge.debugcommons.model.RubyStepVariant;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;

public class RubySmartStepIntoVariant extends XSmartStepIntoVariant {

  @Nullable
  public Icon getIcon() {
    // A BLOCK location gets the generic function icon, and every other type gets the action-method
    // icon.
    return (myVariant.getType() == RubySuspensionLocation.Type.BLOCK) ? AllIcons.Nodes.Function : RubyIcons.Rails.ProjectView.Action_method;
  }

  @NotNull private final RubyStepVariant myVariant;
  @NotNull private final PsiElement myElement;
  private final int myId;

  public RubySmartStepIntoVariant(@NotNull RubyStepVariant variant, @NotNull PsiElement element) {
    myVariant = variant;
    myId = variant.getId();
    myElement = element;
  }

  @NotNull
  @Override
  public String getText() {
    return myVariant.getText();
  }

  @Override
  @Nullable
  public TextRange getHighlightRange() {
    return myElement.getTextRange();
  }

  public int getId() {
    return myId;
  }
}
