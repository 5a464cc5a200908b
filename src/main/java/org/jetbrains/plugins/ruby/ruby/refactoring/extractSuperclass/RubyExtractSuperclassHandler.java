/*
 * Builds an Extract Superclass refactoring. invoke accepts only a class that has methods, and the
 * dialog gathers the chosen methods and a name for ExtractSuperclassProcessor. Its getTargets
 * creates the new class before the old one, inheriting from the old superclass, and the inherited
 * move fills it. afterMove then rewrites the old class's header so that it inherits from the new
 * class.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractSuperclass;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersDialog;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMoveMembersProcessor;

/**
 * Creates a class right before the class at the caret, with the chosen methods, between the
 * class and its old superclass.
 */
public class RubyExtractSuperclassHandler extends RubyMembersHandlerBase {

  @Override
  protected void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull RContainer container) {
    // Modules and other containers are turned away here, since only a class has a superclass to
    // put a new class in front of.
    if (!(container instanceof RClass)) {
      showError(project, editor, "A superclass can be extracted from a class only");
      return;
    }
    List<RMethod> members = getMembers(container);
    if (members.isEmpty()) {
      showError(project, editor, "The " + container.getName() + " has no methods to extract");
      return;
    }
    RClass rClass = (RClass)container;
    // The proposed name puts Base before the class name, so Foo suggests BaseFoo.
    new RubyMembersDialog(project, getTitle(), getHelpId(), members, null, "Base" + rClass.getName()) {
      @NotNull
      @Override
      protected BaseRefactoringProcessor createProcessor() {
        return new ExtractSuperclassProcessor(project, RubyExtractSuperclassHandler.this.getTitle(), rClass, getSelectedMembers(), getNewName());
      }
    }.show();
  }

  @NotNull
  @Override
  protected String getTitle() {
    return RefactoringBundle.message("extract.superclass.title");
  }

  @NotNull
  @Override
  protected String getHelpId() {
    return "refactoring.extractSuperclass";
  }

  private static class ExtractSuperclassProcessor extends RubyMoveMembersProcessor {
    private final RClass myClass;
    private final String myName;

    ExtractSuperclassProcessor(@NotNull Project project, @NotNull String commandName, @NotNull RClass rClass,
                               @NotNull List<RMethod> members, @NotNull String name) {
      super(project, commandName, members, Collections.emptyList());
      myClass = rClass;
      myName = name;
    }

    /**
     * The new class, inheriting from the old superclass.
     */
    @NotNull
    @Override
    protected List<? extends RContainer> getTargets() {
      RSuperClass oldSuperClass = myClass.getPsiSuperClass();
      // The superclass element's text may begin with the < sign. The leading < and any spaces are
      // stripped and " < " is put back, so "< Bar" becomes " < Bar". With no superclass this is an
      // empty string, and the new class has no parent.
      String superClassText = oldSuperClass == null ? "" : " < " + oldSuperClass.getText().replaceFirst("^<\\s*", "");
      PsiElement newClass = RubyElementFactory.createElementFromText(myClass, "class " + myName + superClassText + "\nend");
      PsiElement parent = myClass.getParent();
      // Two line breaks go before the class and the new class before the first of them, leaving
      // one blank line between the two classes.
      PsiElement lineEnd = parent.addBefore(RubyElementFactory.createNewLine(myClass), myClass);
      parent.addBefore(RubyElementFactory.createNewLine(myClass), myClass);
      // The element inserted into the tree, not the parsed copy, becomes the move target.
      newClass = parent.addBefore(newClass, lineEnd);
      return Collections.singletonList((RClass)newClass);
    }

    /**
     * The class now inherits from the new class: the name takes the place of the old superclass.
     */
    @Override
    protected void afterMove() {
      RSuperClass oldSuperClass = myClass.getPsiSuperClass();
      // Offsets are taken relative to the class start so that they index into the class's own
      // text.
      int start = myClass.getTextRange().getStartOffset();
      String text = myClass.getText();
      int nameEnd = myClass.getClassName().getTextRange().getEndOffset() - start;
      // Without an old superclass the cut ends right after the name, so nothing is dropped.
      // Otherwise it ends after the old superclass text, which is removed.
      int superEnd = oldSuperClass == null ? nameEnd : oldSuperClass.getTextRange().getEndOffset() - start;
      // For "class Foo < Bar" and the name BaseFoo this gives "class Foo < BaseFoo" followed by
      // the rest of the text. The whole class is then reparsed and replaced.
      String newText = text.substring(0, nameEnd) + " < " + myName + text.substring(superEnd);
      myClass.replace(RubyElementFactory.createElementFromText(myClass, newText));
    }
  }
}
