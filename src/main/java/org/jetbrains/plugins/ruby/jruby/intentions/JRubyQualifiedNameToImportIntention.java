/*
 * Replaces a reference to a Java class under the caret with the class's short name and adds a
 * matching import call to the enclosing container unless one already exists. isAvailable only
 * checks that the nearest reference resolves to a Java class. invoke resolves it again, swaps in
 * the short name, finds the container through getClassOrModuleOfFile and searches it with
 * findImport. If no import of the qualified name is found, the new call goes after the first run
 * of import statements, after a leading include or require of java, or before the first statement.
 */
package org.jetbrains.plugins.ruby.jruby.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.psi.JRubyCallTypeProvider;
import org.jetbrains.plugins.ruby.jruby.symbols.JavaResolveUtil;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

/**
 * Intention to replace the qualified name of a java class with its short name and an import statement
 */
public class JRubyQualifiedNameToImportIntention extends AbstractRubyIntention {
  private static final String TEXT = RBundle.message("ruby.intentions.qualified.name.to.import");
  /**
   * New import statements start with this call type's command name, while findImport accepts any
   * call type that JRubyCallTypeProvider counts as an import.
   */
  private static final RubyCallType<List<FQN>> IMPORT_TYPE = JRubyCallTypeProvider.JAVA_IMPORT_CALL;

  @NotNull
  public String getText() {
    return TEXT;
  }

  @NotNull
  public String getFamilyName() {
    return TEXT;
  }

  public boolean isAvailable(@NotNull Project project, 
                             Editor editor,
                             PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }

    final RReference refElement = getReference(editor, file);
    if (refElement == null) {
      return false;
    }

    final Symbol symbol =
      ResolveUtil.resolveToSymbolWithCaching(refElement.getReference());
    return symbol != null && symbol.getType() == JavaSymbolTypes.JAVA_CLASS;
  }

  public void invoke(@NotNull Project project,
                     Editor editor,
                     PsiFile file) throws IncorrectOperationException {
    PsiElement refElement = getReference(editor, file);
    if (refElement == null) {
      return;
    }
    
    final Symbol symbol =
      ResolveUtil.resolveToSymbolWithCaching(refElement.getReference());
    // Here the symbol must also be an RJavaClassSymbol, because its PsiClass is needed later for
    // the qualified name.
    if (!(symbol instanceof RJavaClassSymbol)) {
      return;
    }

    final String className = symbol.getName();
    final PsiElement element =
            className != null ? RubyElementFactory.createElementFromText(
                    refElement, className) : null;
    if (element == null) {
      return;
    }

    // replace returns the element now in the tree; reassigning keeps the later container lookup
    // and element creation on that node rather than on the detached original.
    refElement = refElement.replace(element);
    final RContainer container = getClassOrModuleOfFile(refElement);
    if (container == null) {
      return;
    }

    // The reference is already shortened at this point, so finding an existing import only ends
    // the method; the short name stays either way.
    if (findImport(container, (RJavaClassSymbol) symbol)) {
      return;
    }


    final PsiClass javaClass = ((RJavaClassSymbol) symbol).getPsiElement();
    final String fqn = javaClass.getQualifiedName();
    if (fqn == null) {
      return;
    }

    // When isClassInsideTopLevelPackage holds, the qualified name is written bare; otherwise it is
    // wrapped in single quotes.
    final boolean isInsideTopLevelPackage = JavaResolveUtil.isClassInsideTopLevelPackage(javaClass);
    final String commandText = IMPORT_TYPE.getCommandName() +
            " " +
            (isInsideTopLevelPackage
                    ? fqn
                    : ("'" + fqn +  "'"));
    final RPsiElement newImportCall = RubyElementFactory.createElementFromText(
            refElement, commandText);

    final List<RPsiElement> stmnts = container.getStatements();
    if (!stmnts.isEmpty()) {
      boolean hasImports = false;
      RPsiElement psiElement = null;
      // hasImports turns true at the first import, and psiElement holds the statement before the
      // current one, so the first non-import after that block gets the new call after the block's
      // last import. For [require java, import a, import b, puts x] it lands after import b.
      for (RPsiElement element1 : stmnts) {
        final boolean importStatement = isImportStatement(element1);
        if (hasImports && !importStatement) {
          psiElement.getParent().addAfter(newImportCall, psiElement);
          break;
        }
        if (!hasImports) {
          hasImports = importStatement;
        }
        psiElement = element1;
      }
      // Imports that run to the last statement get the new one after the last of them.
      if (hasImports && psiElement == stmnts.get(stmnts.size() - 1)) {
        psiElement.getParent().addAfter(newImportCall, psiElement);
      }

      // With no imports at all, a leading include or require of java stays first and the import
      // follows it; otherwise the import becomes the first statement.
      if (!hasImports) {
        final RPsiElement firstElement = stmnts.get(0);

        final PsiElement parent = firstElement.getParent();
        if (isIncludeJavaStatement(firstElement)) {
          parent.addAfter(newImportCall, firstElement);
        } else {
          parent.addBefore(newImportCall, firstElement);
        }
      }
    } else {
      // An empty container gets the import just before its compound statement, as a sibling under
      // the same parent.
      final RCompoundStatement compound = container.getCompoundStatement();
      compound.getParent().addBefore(newImportCall, compound);
    }
  }

  /**
   * Visits every call in the container, nested ones included, looking for an import call with
   * exactly one argument whose string content, or raw text when unquoted, equals the qualified
   * name, so both forms that invoke writes are matched.
   */
  private static boolean findImport(@NotNull RContainer container,
                                    @NotNull final RJavaClassSymbol second) {
    // A Ref holds the result because the anonymous visitor cannot assign a local variable; once
    // set to true it stays true.
    final Ref<Boolean> found = new Ref<Boolean>(false);
    final String className = second.getPsiElement().getQualifiedName();
    if (className == null) {
      return false;
    }

    final RubyRecursiveElementVisitor visitor = new RubyRecursiveElementVisitor() {
      @Override
      public void visitRCall(RCall call) {
        if (!JRubyCallTypeProvider.isJrubyImportCallType(call.getCallType())) {
          return;
        }

        final List<RPsiElement> list = call.getArguments();
        if (list.size() != 1) {
          return;
        }
        final RPsiElement element = list.get(0);

        String name;
        if (element instanceof RBaseString) {
          name = ((RBaseString) element).getContent();
        } else {
          name = element.getText();
        }
        if (className.equals(name)) {
          found.set(true);    
        }
      }
    };
    container.accept(visitor);

    return found.get();
  }

  @Nullable
  private static RReference getReference(@NotNull Editor editor, @NotNull PsiFile file) {
    final PsiElement element = file.findElementAt(editor.getCaretModel()
                                                        .getOffset());
    // This takes the nearest enclosing reference, so the innermost reference around the caret is
    // the one resolved.
    return PsiTreeUtil.getParentOfType(element, RReference.class);
  }

  private static boolean isImportStatement(@NotNull RPsiElement statement) {
    // A modifier statement is judged by the command it wraps, with nested modifiers unwrapped
    // recursively.
    if (statement instanceof RModifierStatement) {
      statement = ((RModifierStatement)statement).getCommand();
      return isImportStatement(statement);
    }
    
    return (statement instanceof RCall) &&
            JRubyCallTypeProvider.isJrubyImportCallType(((RCall) statement)
                    .getCallType());
  }

  private static boolean isIncludeJavaStatement(RPsiElement statement) {
    if (statement instanceof RModifierStatement) {
      final RPsiElement cmd = ((RModifierStatement) statement).getCommand();
      return isIncludeJavaStatement(cmd);
    }
    
    final RubyCallType<?> type = statement instanceof RCall
            ? ((RCall) statement).getCallType()
            :null;
    
    // The argument text, with any quotes taken off, is compared case-insensitively with "java",
    // so both "java" and "Java" match, with include or require, quoted or not.
    return statement instanceof RCall &&
            "java".equals(StringUtil.toLowerCase(
                    StringUtil.unquoteString(((RCall) statement).getCallArguments().getText()))) &&
            (type == RubyIncludeExtendCallTypes.INCLUDE_CALL
                    || type == RubyCallTypes.REQUIRE_CALL);
  }

  @Nullable
  private static RContainer getClassOrModuleOfFile(PsiElement refElement) {
    final PsiElement parent = refElement.getParent();
    // When the reference sits in an RSuperClass node, the search starts two levels above that node
    // rather than at the reference.
    if (parent instanceof RSuperClass) {
      refElement = parent.getParent().getParent();
    }

    // The element counts itself if it is a container; otherwise the nearest enclosing container is
    // taken.
    RContainer result = refElement instanceof RContainer
            ? (RContainer)refElement
            : PsiTreeUtil.getParentOfType(refElement, RContainer.class);
    // Method containers are skipped by climbing to their parent containers, so the import is never
    // placed inside a method body.
    while (result instanceof RMethod) {
      result =  result.getParentContainer();
    }

    return result;
  }

  public boolean startInWriteAction() {
    return true;
  }
}
