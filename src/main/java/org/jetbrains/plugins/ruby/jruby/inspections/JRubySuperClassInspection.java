/*
 * Flags a Ruby class whose superclass resolves to a Java interface and offers a fix that turns
 * `class A < Iface` into a class that includes `Iface` instead. The visitor resolves each class's
 * superclass symbol against the inspected file. It reports a problem on the superclass reference
 * only for Java class symbols whose element is an interface. The fix keeps a smart pointer to the
 * class and does all tree edits inside one write action. It removes the `< Iface` tokens and then
 * inserts an `include` statement as the first statement of the class body.
 */
package org.jetbrains.plugins.ruby.jruby.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassImpl;

public class JRubySuperClassInspection extends RubyInspection {
    @NonNls
    private static final String SHORT_NAME = "JRubySuperClassMustBeAClassInspection"; //$NON-NLS-1$

    @NotNull
    @Nls
    public String getGroupDisplayName() {
        return RBundle.message("inspection.group.jruby.name");
    }

    @NotNull
    @Nls
    public String getDisplayName() {
        return RBundle.message("inspection.super.class.must.be.a.class.name");
    }

    @NotNull
    @NonNls
    public String getShortName() {
        return SHORT_NAME;
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
        // Checks for cancellation before the visitor is built, so a cancelled inspection pass
        // stops here.
        ProgressManager.checkCanceled();
        return new JRubySuperclassMustBeAClassVisitor(holder);
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }

    private static class JRubySuperclassMustBeAClassVisitor extends RubyInspectionVisitor {
        JRubySuperclassMustBeAClassVisitor(@NotNull final ProblemsHolder holder) {
            super(holder);
        }

        public void visitRClass(RClass rClass) {
            // A symbol that is not a Java class symbol (including null, when resolution fails)
            // means a Ruby superclass, which this inspection ignores.
            final Symbol superClassSymbol = rClass.resolveSuperClassSymbol(myHolder.getFile());
            if (!(superClassSymbol instanceof RJavaClassSymbol)) {
                return;
            }

            final RJavaClassSymbol javaClassSymbol = (RJavaClassSymbol) superClassSymbol;
            if (javaClassSymbol.getPsiElement().isInterface()) {
                // The problem is placed on the superclass reference rather than the whole class,
                // and the fix is given the class itself.
                registerProblem(rClass.getPsiSuperClass(),
                        RBundle.message("inspection.super.class.must.be.a.class.message"),
                        new JRubySuperClassMustBeAClassFix(rClass));
            }
        }
    }

    private static class JRubySuperClassMustBeAClassFix implements LocalQuickFix {
        /**
         * The `%s` receives the superclass text as written, e.g. "include Runnable".
         */
        public static final String INCLUDE_TEMPLATE = "include %s";
        JRubySuperClassMustBeAClassFix(RClass clazz) {
            // A smart pointer is kept instead of the element because the file may be reparsed
            // between highlighting and applying the fix; `getElement` then returns null if the
            // class no longer exists.
            myClassPointer = SmartPointerManager.createPointer(clazz);
        }

        @NotNull
        public String getName() {
            return RBundle.message("inspection.super.class.must.be.a.class.fix.name");
        }

        @NotNull
        public String getFamilyName() {
            return RBundle.message("inspection.group.jruby.name");
        }

        public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
            final RClass clazz = myClassPointer.getElement();
            if (clazz == null) {
                return;
            }

            final RSuperClass superClassPsiElement = clazz.getPsiSuperClass();
            // The superclass may already have been removed by an edit made after the problem was
            // reported.
            if (superClassPsiElement == null) {
                return;
            }
            
            // PSI changes must run in a write action.
            ApplicationManager.getApplication().runWriteAction(() -> {
                // remove "< SuperClass"
                PsiElement whitespace = superClassPsiElement.getPrevSibling();
                // Walks back over preceding siblings until the "<" token, so the operator and any
                // whitespace before the superclass are removed with it; if there is no "<",
                // nothing is changed.
                while (whitespace != null && !whitespace.getText().equals("<")) {
                   whitespace = whitespace.getPrevSibling();
                }

                if (whitespace == null) {
                    return;
                }

                // Uses the reference text exactly as written, so a short name stays short in the
                // include; it is read before the superclass leaves the tree.
                final String fqn = superClassPsiElement.getText();
                // Removes the elements from the "<" token through the superclass reference,
                // leaving `class Foo` without a superclass.
                RubyPsiUtil.removeElements(whitespace, superClassPsiElement);
                final PsiElement imp = RubyElementFactory.createElementFromText(clazz, String.format(INCLUDE_TEMPLATE, fqn));
                // The cast assumes the class element is an `RClassImpl`.
                final RCompoundStatement compoundStatement = ((RClassImpl) clazz).getBody().getCompoundStatement();
                // Inserting before the first child makes the include the first statement of the
                // body, e.g. `class Foo < Runnable; def run; end; end` gets `include Runnable`
                // ahead of `def run`; an empty body takes it through `add`.
                if (compoundStatement.getChildren().length > 0) {
                    compoundStatement.addBefore(imp, compoundStatement.getChildren()[0]);
                } else {
                    compoundStatement.add(imp);
                }
            });
        }

        private final SmartPsiElementPointer<RClass> myClassPointer;
    }
}
