/*
 * Implements the override-methods action for Ruby classes. invoke finds the element and class
 * symbol at the caret and builds the overridable members with doCreateOverrideMembers. It lets the
 * user pick some in a RubyMemberChooser or an injected chooser function, then hands the picks to
 * generateAndInsert. That method builds the new method elements first and inserts them in one
 * write command. It then puts the caret, or a one-field live template, on the first
 * pseudo-constant in the first inserted method's body.
 */
package org.jetbrains.plugins.ruby.ruby.actions.override;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.RubyGotoSuperHandler;
import org.jetbrains.plugins.ruby.ruby.actions.generate.RubyClassMember;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyOverrideHandler implements LanguageCodeInsightActionHandler {
    /**
     * Optional replacement for the dialog: when set, invoke passes it the full candidate list and
     * uses its return value as the selection.
     */
    private Function<List<ClassMember>, List<ClassMember>> myChooser;

    void setMemberChooser(Function<List<ClassMember>, List<ClassMember>> chooser) {
        myChooser = chooser;
    }

    public static List<ClassMember> createOverrideMembers(@NotNull final Symbol classSymbol, @NotNull final PsiElement element) {
        return doCreateOverrideMembers(classSymbol, element);
    }

    static List<ClassMember> doCreateOverrideMembers(@NotNull final Symbol classSymbol, @NotNull final PsiElement element) {
        final List<ClassMember> result = new ArrayList<ClassMember>();

        final TypeSet overridableTypes = OverriddenMethodGenerator.getOverridableTypes();
        // Names that getSymbolsByFilter returns for the class are seeded first, so processMembers
        // candidates with those names are skipped. After that, the first candidate of each name
        // wins.
        final Set<String> seenNames = new HashSet<String>();
        for (Symbol methodSymbol : Symbol.getSymbolsByFilter(classSymbol, Symbol.Filter.byTypes(overridableTypes), element)) {
            seenNames.add(methodSymbol.getName());
        }
        SymbolUtil.processMembers(classSymbol, Symbol.Filter.byTypes(overridableTypes), element, new Processor<Symbol>() {
            @Override
            public boolean process(Symbol candidate) {
                final Symbol methodSymbol = candidate;
                final String symbolName = methodSymbol.getName();
                if (seenNames.contains(symbolName)) return true;

                final ClassMember member = OverriddenMethodGenerator.createMember(methodSymbol);
                if (member != null) {
                    final String name = member.getText();
                    // A generator-built member is also filtered by its display text, and members
                    // named new or initialize are never offered through this branch.
                    if (!seenNames.contains(name) && !"new".equals(name) && !"initialize".equals(name)) {
                        seenNames.add(name);
                        result.add(member);
                    }
                } else {
                    // Without a generator member, the symbol's PSI element is wrapped directly,
                    // but only if it is a Ruby PSI element; otherwise the candidate is dropped.
                    final PsiElement psiElement = methodSymbol.getPsiElement();
                    if (psiElement instanceof RPsiElement) {
                        result.add(new RubyClassMember(psiElement));
                    }
                }
                // Recorded even when the member's text differs from the symbol name, so later
                // candidates with this symbol name are skipped.
                seenNames.add(symbolName);
                return true;
            }
        });

        // Case-sensitive ordering by member name, since the third argument false turns off case
        // folding; a member of an unsupported class makes getMemberName throw and aborts the whole
        // list.
        Collections.sort(result, (o1, o2) -> {
            String m1 = getMemberName(o1);
            String m2 = getMemberName(o2);
            return StringUtil.compare(m1, m2, false);
        });

        return result;
    }

    /**
     * PSI-backed members are named by their element, which must be a NavigationItem for the cast
     * to succeed; other base chooser objects use their display text.
     */
    private static String getMemberName(ClassMember m) {
        if (m instanceof PsiElementMemberChooserObject) {
            return ((NavigationItem) ((PsiElementMemberChooserObject) m).getPsiElement()).getName();
        } else if (m instanceof MemberChooserObjectBase) {
            return m.getText();
        } else {
            throw new IllegalArgumentException(m.getClass().getName());
        }
    }

    /**
     * Uses the same caret lookup as invoke, so the action is enabled only where invoke will find
     * an element and class symbol.
     */
    public boolean isValidFor(Editor editor, PsiFile file) {
        return RubyGotoSuperHandler.findElementAndSymbol(editor, file, true) != null;
    }

    public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        final Pair<PsiElement, Symbol> elementAndSymbol = RubyGotoSuperHandler.findElementAndSymbol(editor, file, true);
        if (elementAndSymbol == null) {
            return;
        }

        final List<ClassMember> overrideMembers = doCreateOverrideMembers(elementAndSymbol.second, elementAndSymbol.first);

        final List<ClassMember> selectedMembers;
        if (myChooser != null) {
            selectedMembers = myChooser.fun(overrideMembers);
        } else {
            final RubyMemberChooser chooser = new RubyMemberChooser(overrideMembers.toArray(ClassMember.EMPTY_ARRAY), project);
            chooser.setTitle(RBundle.message("refactoring.override.methods.title"));
            chooser.setCopyJavadocVisible(false);
            // Cancelling the dialog ends the action without changes.
            if (!chooser.showAndGet()) {
                return;
            }
            selectedMembers = chooser.getSelectedElements();
        }
        assert selectedMembers != null;

        generateAndInsert(project, editor, file, elementAndSymbol, selectedMembers);
    }

    public static void generateAndInsert(@NotNull final Project project,
                                         final Editor editor,
                                         final PsiFile file,
                                         final Pair<PsiElement, Symbol> elementAndSymbol,
                                         final List<? extends ClassMember> selectedMembers) {
        // Method elements are created before the write command opens; members for which the
        // factory returns null are skipped, and if none remain nothing is written.
        final LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(file);
        final List<PsiElement> newMethods = new ArrayList<PsiElement>();
        for (final ClassMember selectedMember : selectedMembers) {
            final PsiElement newMethod = RubyElementFactory.createMethodByElement(selectedMember, project, languageLevel);
            if (newMethod != null) {
                newMethods.add(newMethod);
            }
        }
        if (newMethods.isEmpty()) return;

        WriteCommandAction.writeCommandAction(project, file).run(() -> {
            final List<? extends PsiElement> elements = RefactoringPsiHelper.insertElements(elementAndSymbol.first, newMethods);
            final PsiElement first = elements.get(0);
            PsiElement superrr = findSuper(first);

            if (superrr == null) {
                return;
            }

            // Post-processing can replace the element, so the restored element is used for the
            // later offset and template.
            superrr = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(superrr);
            // With exactly one new method outside unit-test mode, the element becomes an editable
            // template field prefilled with its current text; otherwise the caret just moves to
            // it.
            if (elements.size() == 1 && !ApplicationManager.getApplication().isUnitTestMode()) {
                TemplateBuilder builder = TemplateBuilderFactory.getInstance().createTemplateBuilder(superrr);
                builder.replaceElement(superrr, superrr.getText());
                builder.run(editor, false);
            } else {
                editor.getCaretModel().moveToOffset(superrr.getTextOffset());
            }
        });
    }

    /**
     * First PSEUDO_CONSTANT child of the method body, or null when the element is not an RMethod,
     * in which case no caret placement happens.
     */
    private static PsiElement findSuper(PsiElement first) {
        return first instanceof RMethod
            ? RubyPsiUtil.getChildByFilter(((RMethod) first).getCompoundStatement(), RubyElementTypes.PSEUDO_CONSTANT, 0)
            : null;
    }

    /**
     * False because invoke shows a modal dialog before any change and opens its own write command
     * in generateAndInsert.
     */
    public boolean startInWriteAction() {
        return false;
    }
}
