/*
 * Builds structure-view nodes for Test::Unit files on top of the generic Ruby nodes. Besides the
 * children the base class collects, each node also lists calls that TestUnitUtil marks as test
 * closures or as their setup/teardown. Child nodes are created as this same class, so the rule
 * applies at every depth. Presentation uses a test icon for test closures and for public unit test
 * methods and a method icon for setup/teardown calls, keeping the element's own text; everything
 * else uses the base presentation.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewElement extends RubyStructureViewElement {

  private static final Logger LOG = Logger.getInstance(RTUnitStructureViewElement.class);

  public RTUnitStructureViewElement(RPsiElement element, boolean inherited) {
    super(element, inherited);
  }

  protected List<? extends RPsiElement> getElementPsiChildren() {
    // Assumes the node's value is an RContainer; any other value makes the cast throw
    // ClassCastException. Its statements are the candidate children.
    return ((RContainer)getValue()).getStatements();
  }

  @Override
  protected boolean processPsiChild(@NotNull final RPsiElement child, @NotNull final Collection<RPsiElement> elements) {
    // The base handling runs first; a child it reports as handled is not examined again, so it is
    // not added a second time here.
    if (super.processPsiChild(child, elements)) return true;
    // Only plain calls and block calls are checked; they are cast to RPossibleCall so TestUnitUtil
    // can judge whether each is a test closure or a setup/teardown call.
    if ((child instanceof RCall || child instanceof RBlockCall)) {
      final RPossibleCall possibleCall = (RPossibleCall)child;
      if (TestUnitUtil.isTestClosureCall(possibleCall) ||
          TestUnitUtil.isTestClosureSetupTeardownCall(possibleCall)) {
        elements.add(child);
        return true;
      }
    }
    // Returning false tells the caller this node did not take the child, so it stays out of the
    // tree.
    return false;
  }

  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull final RPsiElement psiElement, final boolean inherited) {
    // Overridden so nested nodes are also RTUnitStructureViewElement instances and keep the
    // test-closure rules at every level.
    return new RTUnitStructureViewElement(psiElement, inherited);
  }

  @Override
  @NotNull
  public ItemPresentation getPresentation() {
    final RPsiElement value = getValue();
    if (value instanceof RPossibleCall) {
      final RPossibleCall possibleCall = (RPossibleCall)value;
      // The pair holds opened and closed icons; both are set to the same icon, and only the second
      // is used below.
      final Pair<Icon, Icon> openedAndCloseIcons;
      if (TestUnitUtil.isTestClosureCall(possibleCall)) {
        openedAndCloseIcons = Pair.<Icon, Icon>create(AllIcons.Nodes.Test, AllIcons.Nodes.Test);
      } else if (TestUnitUtil.isTestClosureSetupTeardownCall(possibleCall)) {
        openedAndCloseIcons = Pair.<Icon, Icon>create(AllIcons.Nodes.Method, AllIcons.Nodes.Method);
      } else {
        // Null means the call is neither kind, so it falls through to the base presentation.
        openedAndCloseIcons = null;
      }
      if (openedAndCloseIcons != null) {
        final ItemPresentation presentation = getPresentation(value);
        // Keeps the element's own presentable text but passes no location string and no text
        // attributes.
        return new PresentationData(presentation.getPresentableText(), null, openedAndCloseIcons.second, null);
      }
    } else if (value instanceof RMethod) {
      final RMethod rMethod = (RMethod)value;
      // A method that TestUnitUtil accepts as a unit test method gets the test icon only when it
      // is public; a private or protected one keeps the base presentation.
      if (TestUnitUtil.isUnitTestMethod(rMethod) && rMethod.getVisibility() == Visibility.PUBLIC) {
        final ItemPresentation presentation = getPresentation(value);
        final Icon icon = AllIcons.Nodes.Test;
        return new PresentationData(presentation.getPresentableText(), null, icon, null);
      }
    }
    return super.getPresentation();
  }

  /**
   * Fetches the PSI element's own presentation and, when there is none, logs an error with the
   * element's class name and source text before returning the result unchanged.
   */
  private ItemPresentation getPresentation(RPsiElement value) {
    ItemPresentation presentation = value.getPresentation();
    if (presentation == null) {
      LOG.error("Presentation isn't defined for " + value.getClass().getName() + ".\n" + value.getText());
    }
    return presentation;
  }
}
