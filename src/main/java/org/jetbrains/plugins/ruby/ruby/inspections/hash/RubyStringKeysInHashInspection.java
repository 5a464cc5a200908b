/*
 * Inspection that reports hash keys written as string literals whose content TextUtil.isCID
 * accepts, and offers a fix that replaces such a string with a symbol of the same content. Keys
 * are gathered from two places. Hash[...] calls are sorted by RubyHashUtil.checkSyntax into list,
 * association or nested-array forms, and each form has its own key walker. Association lists are
 * checked directly, except inside classes that include Mongoid or in files whose first class looks
 * like a unit test case. Every report goes through one shared fix instance.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.mongoid.MongoidUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RubyStringKeysInHashInspection extends RubyInspection {
    /**
     * A single stateless fix is shared by every reported problem; it rebuilds the key from the
     * string's content alone.
     */
    private static final RubyFix STRING_KEYS_IN_HASH_FIX = new RubyFix() {
        @Override
        protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
            // The descriptor's element is the string key passed to registerStringHashKeyProblem,
            // hence the assertion.
            PsiElement string = descriptor.getPsiElement();
            assert string instanceof RBaseString;
            RBaseString rdString = (RBaseString) string;
            PsiElement beginning = rdString.getStringBeginning();
            PsiElement ending = rdString.getStringEnding();
            // Strings without a recognised opening or closing delimiter are left unchanged.
            if (beginning == null || ending == null) {
                return;
            }
            // Example: a key "name" with content name becomes the text :name, parsed in the
            // context of the original string and swapped in its place.
            String text = ":" + rdString.getContent();
            rdString.replace(RubyElementFactory.createElementFromText(rdString, text));
        }

        @Nls
        @NotNull
        @Override
        public String getFamilyName() {
            return RBundle.message("inspection.hash.double.quoted.keys.fix");
        }
    };

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyHashKeysVisitor(holder);
    }

    private static class RubyHashKeysVisitor extends RubyInspectionVisitor {
        RubyHashKeysVisitor(ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
            // Only the list, association and array forms are walked; any other result from
            // checkSyntax, such as bad syntax or an odd number of parameters, reports nothing.
            switch (RubyHashUtil.checkSyntax(arrayIndexing)) {
                case LIST_TYPE:
                    checkList(arrayIndexing.getIndexes());
                    break;
                case ASSOC_TYPE:
                    checkAssocList(arrayIndexing.getIndexes());
                    break;
                case ARRAY_TYPE:
                    checkArray(arrayIndexing.getIndexes());
                    break;
            }
        }

        private void checkList(final List<RPsiElement> indexes) {
            // In the list form keys and values alternate, so only even positions are keys: for
            // Hash["a", 1, "b", 2] indexes 0 and 2 are checked, and 1 and 3 are skipped.
            for (int i = 0; i < indexes.size(); i += 2) {
                final RPsiElement element = indexes.get(i);
                if (element instanceof RBaseString && TextUtil.isCID(((RBaseString) element).getContent())) {
                    registerStringHashKeyProblem(element);
                }
            }
        }

        private void checkAssocList(List<RPsiElement> list) {
            for (RPsiElement element : list) {
                if (element instanceof RAssoc) {
                    RPsiElement key = (((RAssoc) element).getKey());
                    if (key instanceof RBaseString && TextUtil.isCID(((RBaseString) key).getContent())) {
                        registerStringHashKeyProblem(key);
                    }
                }
            }
        }

        private void checkArray(List<RPsiElement> indexes) {
            // Reaching here means checkSyntax found the nested arrays well formed, which the casts
            // inside collectKeysFromArray depend on. Example: Hash[[["a", 1], ["b", 2]]] yields
            // the keys "a" and "b".
            List<RPsiElement> list = RubyHashUtil.collectKeysFromArray(indexes, false);
            for (RPsiElement element : list) {
                if (element instanceof RBaseString && TextUtil.isCID(((RBaseString) element).getContent())) {
                    registerStringHashKeyProblem(element);
                }
            }
        }

        @Override
        public void visitRAssocList(RAssocList rAssocList) {
            // Returning here skips every key in this list, not just some of them.
            RContainer container = rAssocList.getParentContainer();
            if (container instanceof RClass && MongoidUtil.isMongoidIncluded((RClass) container)) {
                // Hashes inside classes that include Mongoid are not checked
                return;
            }

            for (RPsiElement element : rAssocList.getElements()) {
                if (element instanceof RAssoc) {
                    // The first-class lookup runs only once an association is found, and returning
                    // exits the whole method, so keys before it are never reported either.
                    RClass klass = RContainerUtil.getFirstClassInFile(element.getContainingFile());
                    if (klass != null && RTestUnitUtil.isUnitTestCaseLikeClass(klass)) {
                        // Files whose first class looks like a unit test case are not checked
                        return;
                    }

                    RPsiElement key = ((RAssoc) element).getKey();
                    if (key instanceof RBaseString && TextUtil.isCID(((RBaseString) key).getContent())) {
                        registerStringHashKeyProblem(key);
                    }
                }
            }
        }

        private void registerStringHashKeyProblem(RPsiElement element) {
            registerProblem(element, RBundle.message("inspection.hash.double.quoted.keys"), STRING_KEYS_IN_HASH_FIX);
        }
    }
}
