/*
 * Flags Ruby method definitions in two cases: a definition with arguments but no parentheses
 * around them, and a definition with parentheses but no arguments. Plain and singleton methods
 * both go through one check, which reads the token just before the argument-list child. Each
 * problem carries a quick fix. One fix copies real "(" and ")" tokens out of a parsed throwaway
 * definition and puts them around the argument list. The other fix deletes the tokens on both
 * sides of that child.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.defparentheses;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RFunctionArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class RubyDefParenthesesInspection extends RubyInspection {
    /**
     * Each visitor only reports problems to the holder it was built with and keeps no other state.
     */
    private static class DefParenthesesVisitor extends RubyInspectionVisitor {
        DefParenthesesVisitor(ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRSingletonMethod(RSingletonMethod rsMethod) {
            visitMethod(rsMethod);
        }


        @Override
        public void visitRMethod(RMethod rMethod) {
            visitMethod(rMethod);
        }

        /**
         * The singleton override and the plain override both land here, so the child-index rule
         * and the two problem checks are kept in one place.
         */
        private void visitMethod(RMethod rMethod) {
            if (rMethod == null) return;
            // Child 1 (child 2 in a singleton method, after its receiver) is taken as the argument
            // list, and its previous token is read. A single whitespace token between name and list
            // is stepped over, so "def f (a)" still counts as parenthesized.
            ASTNode node = rMethod.getChildren()[rMethod instanceof RSingletonMethod ? 2 : 1].getNode().getTreePrev();
            // Only one step back is taken, so a space plus a comment between the name and the list
            // would leave a non-"(" token here.
            if (node.getText().trim().isEmpty()) node = node.getTreePrev();
            int size = rMethod.getArguments().size();
            // par is true only when the token text is exactly "(". For "def f a, b", the token
            // before the list is a space, the step back reaches the name "f", and so par is false.
            boolean par = "(".equals(node.getText());
            // Example: "def f a, b" has size 2 and par false, so the argument list is flagged and
            // the add-parentheses fix is offered.
            if (size > 0 && !par) {
                registerProblem(rMethod.getArgumentList(), RBundle.message("inspection.def.no.parentheses"), new DefParenthesesQuickFix());
            }
            // Example: "def f()" has size 0, and its previous token is "(", so the name is
            // flagged.
            if (size == 0 && par) {
                RName name = rMethod.getMethodName();
                // When the method has no name element, nothing is reported, because the remove fix
                // relies on the problem sitting on the name.
                if (name != null) {
                    registerProblem(name , RBundle.message("inspection.def.parentheses.no.arg"),new RemoveDefParenthesesFix());
                }
            }
        }
    }

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        // A new visitor is built for each call, tied to the given holder.
        return new DefParenthesesVisitor(holder);
    }

    @NotNull
    @Override
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.WEAK_WARNING;
    }

    /**
     * Works from the name element reported by visitMethod: it goes to the enclosing method and
     * deletes the tokens around the argument child.
     */
    private static class RemoveDefParenthesesFix extends RubyFix {
        @Override
        protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
            PsiElement element = descriptor.getPsiElement();
            PsiElement parent = element.getParent();
            // Only a name whose parent is a method is handled; for any other element the fix does
            // nothing.
            if (!(parent instanceof RMethod)) return;
            // The parentheses are taken to sit right before and after child 1 (child 2 after a
            // receiver). The ")" is deleted before the "(", so that deleting one cannot move the other.
            ASTNode argumentNode = parent.getChildren()[parent instanceof RSingletonMethod ? 2 : 1].getNode();
            argumentNode.getTreeNext().getPsi().delete();
            argumentNode.getTreePrev().getPsi().delete();
        }

        @NotNull
        @Override
        public String getFamilyName() {
            return RBundle.message("inspection.def.parentheses.msg2");
        }
    }
    /**
     * Adds parentheses. It does not build tokens by hand; it parses a small definition whose
     * argument list is already wrapped and reuses those tokens.
     */
    private static class DefParenthesesQuickFix extends RubyFix {
        @Override
        protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
            PsiElement element = descriptor.getPsiElement();
            // Lists that are already RFunctionArgumentList are skipped, since the parsed check
            // below expects a parenthesized list to have that type.
            if (element instanceof RArgumentList && !(element instanceof RFunctionArgumentList)) {
                String text = element.getText();
                // Example: the argument text "a, b" becomes "def lol (a, b)\nend\n", and child 1
                // of the parsed method should be the wrapped argument list.
                PsiElement psiElement = RubyElementFactory.createElementFromText(element, String.format("def lol (%s)\nend\n", text));
                ASTNode argumentsNode = psiElement.getChildren()[1].getNode();
                PsiElement lPar = argumentsNode.getTreePrev().getPsi();
                PsiElement rPar = argumentsNode.getTreeNext().getPsi();
                // If the parsed list is not the parenthesized kind, the fix stops before anything
                // in the user's file is changed.
                if (!(argumentsNode.getPsi() instanceof RFunctionArgumentList)) return;
                PsiElement prevSibling = element.getPrevSibling();
                // Removing the space between the name and the list makes the result read "def f(a,
                // b)" and not "def f (a, b)".
                if (prevSibling instanceof PsiWhiteSpace) {
                    prevSibling.delete();
                }
                element.getParent().addBefore(lPar, element);
                element.getParent().addAfter(rPar, element);
                // Reformatting the parent tidies the spacing around the inserted tokens.
                CodeEditUtil.markToReformat(element.getParent().getNode(), true);
            }
        }

        @NotNull
        @Override
        public String getFamilyName() {
            return RBundle.message("inspection.def.parentheses.msg"); 
        }
    }

}
