/*
 * Builds an Extract Module refactoring for the class or module at the caret. invoke lists the
 * container's methods, the dialog collects the chosen ones and a module name, and
 * ExtractModuleProcessor moves them. Its getTargets creates the empty module in the file right
 * before the container, and the inherited move logic fills it. afterMove then adds an include of
 * the new module to the container's body.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractModule;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersDialog;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMoveMembersProcessor;

/**
 * Creates a module right before the class or module at the caret, with the chosen methods, and
 * includes it there.
 */
public class RubyExtractModuleHandler extends RubyMembersHandlerBase {

  @Override
  protected void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull RContainer container) {
    List<RMethod> members = getMembers(container);
    // An empty list stops the refactoring with an error before any dialog opens.
    if (members.isEmpty()) {
      showError(project, editor, "The " + container.getName() + " has no methods to extract");
      return;
    }
    // The proposed module name is the container's name with "Methods" appended, so a class Foo
    // suggests FooMethods.
    new RubyMembersDialog(project, getTitle(), getHelpId(), members, null, container.getName() + "Methods") {
      @NotNull
      @Override
      protected BaseRefactoringProcessor createProcessor() {
        return new ExtractModuleProcessor(project, RubyExtractModuleHandler.this.getTitle(), container, getSelectedMembers(), getNewName());
      }
    }.show();
  }

  @NotNull
  @Override
  protected String getTitle() {
    return "Extract Module";
  }

  @NotNull
  @Override
  protected String getHelpId() {
    return "refactoring.extractModule";
  }

  private static class ExtractModuleProcessor extends RubyMoveMembersProcessor {
    private final RContainer myContainer;
    private final String myName;

    ExtractModuleProcessor(@NotNull Project project, @NotNull String commandName, @NotNull RContainer container,
                           @NotNull List<RMethod> members, @NotNull String name) {
      // Only the chosen methods are handed to the move; the fourth argument is an empty list.
      super(project, commandName, members, Collections.emptyList());
      myContainer = container;
      myName = name;
    }

    /**
     * The new module.
     */
    @NotNull
    @Override
    protected List<? extends RContainer> getTargets() {
      // The module is parsed from text in the container's context, and its name is whatever the
      // dialog returned.
      PsiElement module = RubyElementFactory.createElementFromText(myContainer, "module " + myName + "\nend");
      PsiElement parent = myContainer.getParent();
      // Two line breaks go before the container, and the module then goes before the first of
      // them. This gives module, break, break, container, so a blank line separates the new module
      // from the old one.
      PsiElement lineEnd = parent.addBefore(RubyElementFactory.createNewLine(myContainer), myContainer);
      parent.addBefore(RubyElementFactory.createNewLine(myContainer), myContainer);
      // addBefore returns the element actually inserted in the tree, so the variable takes that
      // element before it is returned as the move target.
      module = parent.addBefore(module, lineEnd);
      return Collections.singletonList((RModule)module);
    }

    /**
     * The class or module includes the new module first thing.
     */
    @Override
    protected void afterMove() {
      RCompoundStatement body = myContainer.getCompoundStatement();
      PsiElement include = RubyElementFactory.createElementFromText(myContainer, "include " + myName);
      List<RPsiElement> statements = body.getStatements();
      // With no statements, the include is framed by line breaks on both sides, so it sits on a
      // line of its own inside the body.
      if (statements.isEmpty()) {
        body.add(RubyElementFactory.createNewLine(myContainer));
        body.add(include);
        body.add(RubyElementFactory.createNewLine(myContainer));
      }
      else {
        // Otherwise a line break goes before the first statement and the include goes before that
        // break, giving include, break, first statement.
        PsiElement lineEnd = body.addBefore(RubyElementFactory.createNewLine(myContainer), statements.get(0));
        body.addBefore(include, lineEnd);
      }
    }
  }
}
