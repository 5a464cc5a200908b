/*
 * Shared logic for intentions that rewrite Ruby hash pairs between the `key => value` form and the
 * `key: value` form. Subclasses choose the key PSI type to match and supply buildText, which wraps
 * one converted pair in a hash literal. availableList and replaceElementsInList act on every
 * matching pair in the RAssocList around the caret. available and replaceElement act on the single
 * RAssoc around it. Each replacement parses the built text at the pair's language level and swaps
 * the old RAssoc for the first pair of the parsed hash.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.hashrocket;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

abstract class AbstractRubyConvertHashRocketIntention extends AbstractRubyIntention {
    /**
     * True when the caret is inside an RAssocList whose language level is not RUBY18, that is
     * non-empty, and that holds at least one RAssoc with a keyType key, non-null key text and a
     * value. This is the same filter replaceElementsInList applies.
     */
    public static boolean availableList(final Editor editor, final PsiFile file, Class keyType) {
        @Nullable
        final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
        final RAssocList assocList = PsiTreeUtil.getParentOfType(element, RAssocList.class);
        if (assocList == null) {
            return false;
        }
        boolean good = false;
        for (RPsiElement e : assocList.getElements()) {
            if (e instanceof RAssoc && keyType.isInstance(((RAssoc) e).getKey())
                    && ((RAssoc) e).getKeyText() != null && ((RAssoc) e).getValue() != null) {
                good = true;
                break;
            }
        }
        return assocList.getLanguageLevel() != LanguageLevel.RUBY18 && !assocList.getElements().isEmpty() && good;
    }

    /**
     * The single-pair variant: the nearest RAssoc around the caret must pass the same level, key
     * type, key text and value checks, and its key text must also survive the parse probe below.
     */
    public static boolean available(final Editor editor, final PsiFile file, Class keyType) {
        @Nullable
        final RAssoc assoc = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RAssoc.class);
        if (assoc == null) {
            return false;
        }
        return assoc.getLanguageLevel() != LanguageLevel.RUBY18
                && keyType.isInstance(assoc.getKey())
                && assoc.getKeyText() != null
                && assoc.getValue() != null
                && canCreateValidAssocKey(file, assoc.getKeyText());
    }

    /**
     * Parses "{" + key + ": 1}" as a probe; for key text "foo" that is "{foo: 1}". Keys that do not
     * come back as an RAssocList whose first element is an RAssoc are rejected.
     */
    private static boolean canCreateValidAssocKey(PsiFile context, String assocKeyText) {
        final RPsiElement newAssocList = RubyElementFactory.createElementFromText(context, '{' + assocKeyText + ": 1}");
        if (!(newAssocList instanceof RAssocList)) return false;
        final List<RPsiElement> newAssoc = ((RAssocList) newAssocList).getElements();
        return !(newAssoc.size() == 0 || !(newAssoc.get(0) instanceof RAssoc));
    }

    /**
     * The pair is null when the caret is outside any pair; the overload below then does nothing.
     */
    public void replaceElement(final Project project, final Editor editor, final PsiFile file) {
        @Nullable
        final RAssoc assoc = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RAssoc.class);
        replaceElement(project, assoc);
    }

    /**
     * Wrapping the pair in braces makes the parser read it as a hash, and the pair is then taken
     * back out as its first element. For example, with key text foo and value 1,
     * HashRocketToNewStyleIntention builds "{ foo: 1 }", and that first pair replaces the old one.
     * The file is left unchanged if the assoc, its key text, its value or its level is null, or if
     * the parse does not yield an RAssocList starting with an RAssoc.
     */
    public void replaceElement(final Project project, final RAssoc assoc) {
        if (assoc != null &&
                assoc.getKeyText() != null &&
                assoc.getValue() != null) {
            final String text = buildText(assoc);
            final LanguageLevel languageLevel = assoc.getLanguageLevel();
            if (languageLevel == null) return;
            final List<RPsiElement> generatedList = RubyElementFactory.getNotEmptyTopLevelElements(project, text, languageLevel);
            if (!(generatedList.get(0) instanceof RAssocList)) return;
            final List<RPsiElement> generatedElements = ((RAssocList) generatedList.get(0)).getElements();
            if (generatedElements.isEmpty()) return;
            final RPsiElement generated = generatedElements.get(0);
            if (generated instanceof RAssoc) {
                assoc.replace(generated);
            }
        }
    }

    public void replaceElementsInList(final Project project, final Editor editor, final PsiFile file, Class keyType) {
        @Nullable
        final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
        final RAssocList assocList = PsiTreeUtil.getParentOfType(element, RAssocList.class);
        if (assocList == null) {
            return;
        }

        // Pairs with another key type, or lacking key text or value, are left as they are.
        for (RPsiElement e : assocList.getElements()) {
            if (e instanceof RAssoc && keyType.isInstance(((RAssoc) e).getKey())
                    && ((RAssoc) e).getKeyText() != null && ((RAssoc) e).getValue() != null) {
                replaceElement(project, (RAssoc) e);
            }
        }
    }

    /**
     * Must return hash-literal text whose first element is the converted pair; otherwise
     * replaceElement drops the result.
     */
    public abstract String buildText(@NotNull RAssoc assoc);
}
