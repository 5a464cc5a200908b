/*
 * Reports Ruby methods, singleton methods included, that carry no YARD @return tag, and offers a
 * quick fix that types a "# @return [Type]" line in front of the method. The visitor puts the
 * problem on the method name. The fix finds the containing method and an open editor, infers a
 * return type, and starts a live template whose type part is editable. There is no options panel,
 * so the line format is fixed.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;

import java.util.Optional;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDReturnTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class MissingYardReturnTagInspection extends RubyInspection {

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                          final boolean isOnTheFly) {
        return new MissingYardReturnTagInspection.Visitor(holder);
    }

    private static class Visitor extends RubyInspectionVisitor {
        private Visitor(@NotNull final ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRSingletonMethod(RSingletonMethod method) {
            visitRMethod(method);
        }

        @Override
        public void visitRMethod(RMethod method) {
            // Any existing @return tag, whatever it contains, satisfies the check.
            if (method.getYARDTags().stream().anyMatch(it -> it instanceof YARDReturnTag)) {
                return;
            }
            RName methodName = method.getMethodName();
            // The problem is anchored on the name, so methods with a null or empty name are not
            // reported.
            if (methodName == null || methodName.getTextLength() == 0) {
                return;
            }
            // The fix holds no state, because it finds the method again from the problem element.
            myHolder.registerProblem(methodName,
                                     RBundle.message("inspection.missing.yard.return.tag.method.not.annotated"),
                                     new AddYardReturnTagAnnotationQuickFix());
        }
    }

    private static class AddYardReturnTagAnnotationQuickFix implements LocalQuickFix {
        @Override
        @Nls(capitalization = Nls.Capitalization.Sentence)
        @NotNull
        public String getFamilyName() {
            return RBundle.message("inspection.missing.yard.return.tag.quickfix.name");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
            // Returns quietly when the element is outside a method, the file has no document, or
            // no editor in the project shows it; otherwise the first editor found is used.
            RMethod method = RubyPsiUtil.getContainingRMethod(descriptor.getPsiElement());
            if (method == null) {
                return;
            }
            Document document = descriptor.getPsiElement()
                                          .getContainingFile()
                                          .getViewProvider()
                                          .getDocument();
            if (document == null) {
                return;
            }
            Optional<Editor> editorOptional = StreamEx.of(EditorFactory.getInstance().getEditors(document, project))
                                                      .findFirst();
            if (!editorOptional.isPresent()) {
                return;
            }
            Editor editor = editorOptional.get();

            // The method's documentation is tried first; only when that gives null or an empty
            // type is the type inferred from the method body instead.
            RType returnType = RTypeUtil.inferRMethodTypeByDoc(method);
            if (RTypeUtil.isNullOrEmpty(returnType)) {
                returnType = RTypeUtil.inferRMethodTypeByMethodBody(method);
            }

            String methodReturnType = YARDUtil.transformRTypeToYardPresentableString(returnType);

            Template template = TemplateManager.getInstance(project).createTemplate("", "");
            template.addTextSegment("# @return [");
            // The type is an always-stop variable prefilled with the inferred type, so the caret
            // lands on it for editing. The closing text ends the line, so the method stays on the
            // next line.
            template.addVariable(new ConstantNode(methodReturnType), true);
            template.addTextSegment("]\n");

            // Runs in a write action because starting the template inserts text. The caret is
            // placed at the method's first child, so the tag line is typed right before it.
            ApplicationManager.getApplication().runWriteAction(() -> {
                editor.getCaretModel().moveToOffset(method.getFirstChild().getTextOffset());
                TemplateManager.getInstance(project).startTemplate(editor, template);
            });
        }
    }
}
