/*
 * Finds the instance variables of a class that lack a declaration of the handler's kind, lets a
 * selection step pick some of them, and writes attr_reader, attr_writer or attr_accessor entries
 * for the picks. collectMembers builds the candidates. performRefactoring shows an error hint when
 * there are none; otherwise it applies the selection and edits the class inside a write action.
 * Subclasses supply the title, the hint text and the property type, which drives both the
 * filtering and the keyword that is generated.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.actions.override.RubyMemberChooser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.utils.RubyPropertiesUtil;

public abstract class RubyGeneratePropertyHandler {

  public abstract String getNothingFoundMessage();

  public abstract String getTitle();

  public abstract RPropertyType getPropertyType();

  /**
   * The default accepts every class; a subclass overrides this to hide its action.
   */
  public boolean isValidFor(@NotNull Editor editor, @NotNull RClass rClass) {
    return true;
  }

  public void performRefactoring(@NotNull Project project,
                                 @NotNull Editor editor,
                                 @NotNull RClass rClass,
                                 @NotNull UnaryOperator<List<ClassMember>> select) {
    final List<ClassMember> allMembers = collectMembers(rClass);
    if (allMembers.isEmpty()) {
      HintManager.getInstance().showErrorHint(editor, getNothingFoundMessage());
      return;
    }

    // Selection happens outside the write action; the default selection opens a modal chooser.
    List<ClassMember> finalMembers = select.apply(allMembers);

    ApplicationManager.getApplication().runWriteAction(() -> {
      if (finalMembers.isEmpty()) {
        return;
      }
      for (ClassMember finalMember : finalMembers) {
        String finalMemberText = finalMember.getText();
        // The symbol argument is the member's displayed text with a colon in front.
        final String propertyInfo = ":" + finalMemberText;

        RPropertyType propertyType = getPropertyType();
        // If a writer entry for the field was removed, the reader becomes an accessor, and the
        // writer case mirrors this. So a reader for a field with an existing attr_writer ends up
        // as attr_accessor.
        if (propertyType == RPropertyType.READER) {
          if (RubyPropertiesUtil.removeProperty(finalMemberText, rClass, RPropertyType.WRITER)) {
            propertyType = RPropertyType.ACCESSOR;
          }
        }
        else if (propertyType == RPropertyType.WRITER) {
          if (RubyPropertiesUtil.removeProperty(finalMemberText, rClass, RPropertyType.READER)) {
            propertyType = RPropertyType.ACCESSOR;
          }
        }
        else {
          // An accessor covers both directions, so any separate reader and writer entries for the
          // field are dropped.
          RubyPropertiesUtil.removeProperty(finalMemberText, rClass, RPropertyType.READER);
          RubyPropertiesUtil.removeProperty(finalMemberText, rClass, RPropertyType.WRITER);
        }

        // The symbol is appended to the first existing declaration of the final kind by reparsing
        // its text plus ", :name". If there is none, a new declaration is added before the class
        // body.
        final RCall property = RubyPropertiesUtil.findFirstPropertyDeclaration(rClass, propertyType);
        final RBodyStatement body = ((RClassBase)rClass).getBody();
        final PsiElement newElement;
        if (property != null) {
          final RExpression getsDeclaration =
            RubyElementFactory.createExpressionFromText(rClass, property.getText() + ", " + propertyInfo);
          newElement = property.replace(getsDeclaration);
        }
        else {
          final RExpression next = RubyElementFactory.createExpressionFromText(rClass, propertyType + " " + propertyInfo);

          newElement = rClass.addBefore(next, body);
        }
        // Only the inserted or replaced range is reformatted.
        CodeStyleManager.getInstance(project).reformatText(newElement.getContainingFile(), newElement.getTextRange().getStartOffset(),
                                                           newElement.getTextRange().getEndOffset());
      }
    });
  }

  @NotNull
  public List<ClassMember> selectMembers(@NotNull Project project, @NotNull final List<ClassMember> members) {
    // Returns an empty list when the dialog is cancelled or gives no selection, and
    // performRefactoring then generates nothing.
    final RubyMemberChooser dialog = new RubyMemberChooser(members.toArray(ClassMember.EMPTY_ARRAY), project);
    dialog.setTitle(getTitle());
    dialog.setCopyJavadocVisible(false);
    if (!dialog.showAndGet()) {
      return Collections.emptyList();
    }

    final List<ClassMember> selectedMembers = dialog.getSelectedElements();
    if (selectedMembers != null) {
      return selectedMembers;
    }
    else {
      return Collections.emptyList();
    }
  }


  @NotNull
  protected List<ClassMember> collectMembers(RClass rClass) {
    final List<ClassMember> result = new ArrayList<>();

    List<RField> instanceVariables = rClass.getFieldsDeclarations();
    if (!instanceVariables.isEmpty()) {
      Collection<Symbol> symbols = null;
      final RPropertyType propertyType = getPropertyType();
      // getPropertyType must not return null here, because a switch on null throws
      // NullPointerException.
      switch (propertyType) {
        case READER:
          symbols = RubyPropertiesUtil.getReaders(rClass);
          break;
        case WRITER:
          symbols = RubyPropertiesUtil.getWriters(rClass);
          break;
        case ACCESSOR:
          symbols = RubyPropertiesUtil.getAccessors(rClass);
          break;
      }
      ArrayList<String> symbolList = new ArrayList<>();
      // Declared symbols are reduced to property names so they can be compared with the field
      // names below.
      for (Symbol symbol : symbols) {
        final String name = RubyPropertiesUtil.getPropertyName(symbol);
        if (name != null) {
          symbolList.add(name);
        }
      }

      for (RField field : instanceVariables) {
        final String fieldName = field.getName();
        if (fieldName != null) {
          if (!symbolList.contains(fieldName)) {
            result.add(new RubyClassMember(field));
          }
        }
      }

      return result;
    }

    return Collections.emptyList();
  }
}
