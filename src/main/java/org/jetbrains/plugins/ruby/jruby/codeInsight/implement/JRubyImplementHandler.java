/*
 * Provides the JRuby "implement methods" action. It finds the element and symbol at the caret,
 * gathers the abstract Java methods that the Ruby class does not yet define, lets the user pick
 * from them, and passes the picks to the Ruby override generator. createImplementMembers makes two
 * passes over the class members. The first pass records names that already count as implemented,
 * and the second collects abstract Java methods whose names are still unrecorded, grouped by
 * declaring class. execute shows a chooser unless in unit-test mode, then inserts the selection.
 */
package org.jetbrains.plugins.ruby.jruby.codeInsight.implement;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.PsiMethodMember;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.actions.RubyGotoSuperHandler;
import org.jetbrains.plugins.ruby.ruby.actions.override.RubyMemberChooser;
import org.jetbrains.plugins.ruby.ruby.actions.override.RubyOverrideHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;

public class JRubyImplementHandler implements LanguageCodeInsightActionHandler {

  @Override
  public boolean isValidFor(final Editor editor, final PsiFile file) {
    // The action is offered only where the caret lookup, with the same flag that invoke uses,
    // yields an element and symbol pair.
    return RubyGotoSuperHandler.findElementAndSymbol(editor, file, true) != null;
  }

  @Override
  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final Pair<PsiElement, Symbol> pair = RubyGotoSuperHandler.findElementAndSymbol(editor, file, true);
    if (pair != null) {
      execute(editor, project, pair.first, pair.second);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps invoke out of a write action, so the modal chooser can be shown before
    // anything is generated.
    return false;
  }

  /**
   * Result order is by declaring class in the order each class was first met, and within one class
   * by source offset.
   */
  public static List<ClassMember> createImplementMembers(@NotNull final Symbol classSymbol) {
    final List<ClassMember> result = new ArrayList<>();
    // Shared by both passes; the second pass also adds to it, so each method name is offered at
    // most once.
    final Set<String> seenNames = new HashSet<>();
    final TypeSet overridableTypes = OverriddenMethodGenerator.getOverridableTypes();
    final PsiElement psiContext = classSymbol.getPsiElement();

    // collect names of ruby methods and non-abstract java methods, which count as already implemented
    SymbolUtil.processMembers(classSymbol, Symbol.Filter.byTypes(overridableTypes), psiContext, symbol -> {
      final String name = symbol.getName();
      if (symbol.getType() == JavaSymbolTypes.JAVA_METHOD) {
        //do not treat it as implemented if it is java abstract method
        final PsiElement psi = symbol.getPsiElement();
        if (psi != null) {
          // isAbstract is false for invalid PSI, so an invalid Java method also counts as
          // implemented.
          if (!isAbstract((PsiMethod)psi)) {
            seenNames.add(name);
            // The second pass checks PsiMethod.getName(), so the Java name is recorded alongside
            // the symbol's name.
            seenNames.add(((NavigationItem)psi).getName());
          }
        }
      }
      else {
        seenNames.add(name);
      }
      return true;
    });

    final MultiMap<String, PsiMethod> memberToClass = new MultiMap<>();
    // Insertion-ordered, so groups come out in the order their classes were first reached.
    final Set<String> classQNames = new LinkedHashSet<>();
    SymbolUtil.processMembers(classSymbol, Symbol.Filter.byType(JavaSymbolTypes.JAVA_METHOD), psiContext, symbol -> {
      final PsiMethod psi = (PsiMethod)symbol.getPsiElement();
      assert psi != null; //see filter
      final String name = psi.getName();
      if (seenNames.contains(name)) return true;
      if (isAbstract(psi)) {
        final PsiClass aClass = psi.getContainingClass();
        // Abstract methods with no containing class are skipped and their names stay unrecorded.
        if (aClass != null) {
          final String fqn = aClass.getQualifiedName();
          classQNames.add(fqn);
          memberToClass.putValue(fqn, psi);
          // Recording the name here makes any later abstract method with the same name, such as an
          // overload or a copy from another interface, be skipped.
          seenNames.add(name);
        }
      }
      return true;
    });

    for (String fqn : classQNames) {
      final List<PsiMethod> members = (List<PsiMethod>)memberToClass.get(fqn);
      // Sorting by text offset lists a class's methods in declaration order, e.g. offsets 120, 40,
      // 300 give 40, 120, 300.
      Collections.sort(members, (o1, o2) -> o1.getTextOffset() - o2.getTextOffset());
      for (PsiMethod member : members) {
        result.add(new PsiMethodMember(member));
      }
    }

    return result;
  }

  private static boolean isAbstract(final PsiMethod member) {
    // Checking validity first means a stale method is never reported as abstract.
    return member.isValid() && member.hasModifierProperty(PsiModifier.ABSTRACT);
  }

  public static void execute(@Nullable final Editor editor, @NotNull final Project project,
                             @Nullable final PsiElement element, @Nullable final Symbol symbol) {
    final java.util.List<ClassMember> implementMembers = createImplementMembers(symbol);
    final java.util.List<ClassMember> selectedElements;
    // In tests every candidate is taken without showing a dialog.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      selectedElements = implementMembers;
    }
    else {
      final RubyMemberChooser chooser = new RubyMemberChooser(implementMembers.toArray(new ClassMember[implementMembers.size()]), project);
      chooser.setTitle(RBundle.message("refactoring.implement.java.methods.title"));
      chooser.setCopyJavadocVisible(false);
      // All candidates start selected, so the user deselects what is not wanted.
      chooser.selectElements(implementMembers.toArray(new ClassMember[implementMembers.size()]));
      // Cancelling the dialog returns before any code is inserted.
      if (!chooser.showAndGet()) return;
      selectedElements = chooser.getSelectedElements();
    }
    assert element != null;
    // The generator gets the target element and class symbol as a pair, plus the methods to stub.
    RubyOverrideHandler.generateAndInsert(project, editor, element.getContainingFile(), Pair.create(element, symbol), selectedElements);
  }
}
