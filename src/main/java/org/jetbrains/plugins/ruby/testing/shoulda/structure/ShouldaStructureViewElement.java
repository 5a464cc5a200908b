/*
 * Extends the Test::Unit structure-view node for Shoulda. A block call whose call is a group call
 * opens into the statements of its block body. Each child is first offered to the Test::Unit
 * rules; if they decline it, the child is kept only when it is a should, group, or setup/teardown
 * call. Children are created as this same class, so these rules apply at every depth. Kept calls
 * are labelled with their command and first argument and given an icon by kind.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.structure;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.structure.RTUnitStructureViewElement;

/**
 * Tree node of the Shoulda structure view: a context block lists its statements, and the should,
 * context, setup and teardown calls are shown with the description they are given.
 */
public class ShouldaStructureViewElement extends RTUnitStructureViewElement {
  public ShouldaStructureViewElement(RPsiElement element, boolean inherited) {
    super(element, inherited);
  }

  @Override
  protected boolean canElementHaveChildren() {
    return isContextBlock(getValue()) || super.canElementHaveChildren();
  }

  @Override
  protected List<? extends RPsiElement> getElementPsiChildren() {
    final RPsiElement value = getValue();
    if (isContextBlock(value)) {
      // The cast holds because isContextBlock only accepts RBlockCall. A body without a compound
      // statement gives an empty child list rather than null.
      final RCompoundStatement body = ((RBlockCall)value).getBlock().getCompoundStatement();
      return body != null ? body.getStatements() : Collections.<RPsiElement>emptyList();
    }
    return super.getElementPsiChildren();
  }

  @Override
  protected boolean processPsiChild(@NotNull final RPsiElement child, @NotNull final Collection<RPsiElement> elements) {
    // The Test::Unit rules get the first chance; a true result means the child was already
    // handled, so it is not checked or added again here.
    if (super.processPsiChild(child, elements)) return true;
    if (child instanceof RPossibleCall && isShouldaCall((RPossibleCall)child)) {
      elements.add(child);
      return true;
    }
    return false;
  }

  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull final RPsiElement psiElement, final boolean inherited) {
    return new ShouldaStructureViewElement(psiElement, inherited);
  }

  @Override
  @NotNull
  public ItemPresentation getPresentation() {
    final RPsiElement value = getValue();
    // isValid is checked before the call is examined, so a node whose element is no longer valid
    // falls back to the default presentation.
    if (value instanceof RPossibleCall && value.isValid() && isShouldaCall((RPossibleCall)value)) {
      final RPossibleCall call = (RPossibleCall)value;
      final Icon icon;
      // Examples get the test icon and groups get the class icon. The remaining Shoulda calls,
      // setup and teardown, get the method icon.
      if (ShouldaUtil.isExampleCall(call)) {
        icon = AllIcons.Nodes.Test;
      }
      else if (ShouldaUtil.isExampleGroupCall(call)) {
        icon = AllIcons.Nodes.Class;
      }
      else {
        icon = AllIcons.Nodes.Method;
      }
      return new PresentationData(getCallText(call), null, icon, null);
    }
    return super.getPresentation();
  }

  /**
   * The command followed by the text of its first argument: should "be valid".
   */
  @NotNull
  private static String getCallText(@NotNull final RPossibleCall call) {
    final String command = StringUtil.notNullize(call.getCommand());
    final List<RPsiElement> arguments = call.getArguments();
    // Only the first argument is shown, so should "be valid", :slow is displayed as should "be
    // valid". A null command becomes an empty string.
    return arguments.isEmpty() ? command : command + " " + arguments.get(0).getText();
  }

  private static boolean isShouldaCall(@NotNull final RPossibleCall call) {
    return ShouldaUtil.isExampleCall(call) || ShouldaUtil.isExampleGroupCall(call) || ShouldaUtil.isContextBeforeAfterCall(call);
  }

  private static boolean isContextBlock(final RPsiElement element) {
    return element instanceof RBlockCall && ShouldaUtil.isExampleGroupCall(((RBlockCall)element).getCall());
  }
}
