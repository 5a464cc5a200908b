/*
 * Reports Ruby method arguments whose names match no existing YARD @param tag, and offers quick
 * fixes that type the missing tags in as a live template. The order setting is chosen with the
 * radio buttons in the options panel. It is copied into each visitor when the visitor is built,
 * and from there into every quick fix, so it decides whether a generated line puts the name or the
 * type first. For each method, the visitor reports each untagged argument that declares a
 * parameter, plus one informational problem on the method that covers all untagged arguments. The
 * fix finds the method and an open editor, then types the tag lines in front of the method's first
 * child.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

public class MissingYardParamTagInspection extends RubyInspection {

    public enum NameTypeOrder {
        NAME_TYPE, TYPE_NAME
    }

    /**
     * Defaults to TYPE_NAME. It is read each time buildVisitor runs, so a change made in the panel
     * only affects visitors built afterwards.
     */
    public NameTypeOrder myOrder = NameTypeOrder.TYPE_NAME;

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                          final boolean isOnTheFly) {
        return new MissingYardParamTagInspection.Visitor(holder, isOnTheFly, myOrder);
    }

    @Override
    @Nullable
    public JComponent createOptionsPanel() {
        // Each button's action command is an enum constant's toString(). NAME_TYPE's string
        // selects NAME_TYPE, and any other command falls back to TYPE_NAME.
        ActionListener listener = it -> myOrder = NameTypeOrder.NAME_TYPE.toString().equals(it.getActionCommand())
                                                  ? NameTypeOrder.NAME_TYPE
                                                  : NameTypeOrder.TYPE_NAME;

        Box box = Box.createVerticalBox();
        box.setBorder(JBUI.Borders.empty(12));

        JLabel label = new JLabel(RBundle.message("inspection.missing.yard.param.tag.syntax.format"));
        label.setBorder(JBUI.Borders.emptyBottom(4));
        box.add(label);

        // Buttons and orders are paired by index, so the first button must stay the name-type
        // choice; both the loop below and the setSelected call rely on that position.
        final List<JBRadioButton> radioButtons = Arrays.asList(new JBRadioButton(RBundle.message("inspection.missing.yard.param.tag.name.type")),
                                                               new JBRadioButton(RBundle.message("inspection.missing.yard.param.tag.type.name")));
        final List<NameTypeOrder> orders = Arrays.asList(NameTypeOrder.NAME_TYPE, NameTypeOrder.TYPE_NAME);
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < radioButtons.size(); ++i) {
            JBRadioButton button = radioButtons.get(i);
            button.addActionListener(listener);
            button.setActionCommand(orders.get(i).toString());
            button.setBorder(JBUI.Borders.emptyBottom(4));
            box.add(button);
            group.add(button);
        }
        // Pre-selects the button matching the stored order, so the panel opens showing the current
        // setting.
        group.setSelected(myOrder == NameTypeOrder.NAME_TYPE
                          ? radioButtons.get(0).getModel()
                          : radioButtons.get(1).getModel(),
                          true);
        return box;
    }

    private static class Visitor extends RubyInspectionVisitor {
        private final MissingYardParamTagInspection.NameTypeOrder myOrder;

        private Visitor(@NotNull final ProblemsHolder holder, final boolean onTheFly,
                        MissingYardParamTagInspection.NameTypeOrder order) {
            super(holder, onTheFly);
            myOrder = order;
        }

        @Override
        public void visitRSingletonMethod(RSingletonMethod method) {
            visitRMethod(method);
        }

        @Override
        public void visitRMethod(RMethod method) {
            // Arguments without a same-named @param tag. When every argument is already tagged, or
            // the method has none, nothing is reported.
            List<RArgument> toAnnotate = getParamsToAnnotate(method);
            if (toAnnotate.isEmpty()) {
                return;
            }
            for (RArgument parameter : toAnnotate) {
                // only arguments whose identifier declares a method parameter get their own problem
                if (Optional.ofNullable(parameter.getIdentifier()).map(it -> !it.isMethodParameterDeclaration()).orElse(true)) {
                    continue;
                }
                registerProblem(parameter,
                                RBundle.message("inspection.missing.yard.param.tag.parameter.not.annotated"),
                                new AddYARDParamTagAnnotationQuickFix(parameter, myOrder, false));
            }
            // Registered whenever some argument lacks a tag, even if every per-argument problem
            // above was skipped. It sits on the method name, or on the method itself when the name
            // is null. It is INFORMATION-level and carries one fix for all untagged arguments.
            registerProblem(ObjectUtils.coalesce(method.getMethodName(), method),
                            RBundle.message("inspection.missing.yard.param.tag.method.params.not.annotated"),
                            ProblemHighlightType.INFORMATION,
                            new AddYARDParamTagAnnotationQuickFix(toAnnotate, myOrder, true));
        }

        @NotNull
        private static List<RArgument> getParamsToAnnotate(@NotNull final RMethod method) {
            Set<String> alreadyAnnotated = method.getYARDTags().stream()
                                                 .filter(it -> it instanceof YARDParamTag)
                                                 .map(it -> ((YARDParamTag)it).getName())
                                                 .collect(Collectors.toSet());
            return ContainerUtil.filter(method.getArguments(), it -> !alreadyAnnotated.contains(it.getName()));
        }
    }

    /**
     * The invokedOnMethod flag only chooses which family-name text is shown; the argument list and
     * the order decide what gets inserted.
     */
    private static class AddYARDParamTagAnnotationQuickFix implements LocalQuickFix {
        private final List<RArgument> myParamsToAnnotate;
        private final MissingYardParamTagInspection.NameTypeOrder myOrder;

        private final boolean myInvokedOnMethod;

        AddYARDParamTagAnnotationQuickFix(@NotNull List<RArgument> paramsToAnnotate, NameTypeOrder order, boolean invokedOnMethod) {
            myParamsToAnnotate = paramsToAnnotate;
            myOrder = order;
            myInvokedOnMethod = invokedOnMethod;
        }

        AddYARDParamTagAnnotationQuickFix(@NotNull RArgument parameter, NameTypeOrder order, boolean invokedOnMethod) {
            this(Collections.singletonList(parameter), order, invokedOnMethod);
        }


        @Override
        @Nls(capitalization = Nls.Capitalization.Sentence)
        @NotNull
        public String getFamilyName() {
            return myInvokedOnMethod
                          ? RBundle.message("inspection.missing.yard.param.tag.quickfix.name.for.method")
                          : RBundle.message("inspection.missing.yard.param.tag.quickfix.name");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
            // The fix quietly does nothing when the problem element is outside a method, its file
            // has no document, or no editor in the project shows that document. The template can
            // only be started in an editor; when several editors are open, the first one is used.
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
            addParameterDescription(project, method, myParamsToAnnotate, editorOptional.get());
        }

        private void addParameterDescription(@NotNull final Project project,
                                             @NotNull final RMethod method,
                                             @NotNull final List<RArgument> params,
                                             @NotNull final Editor editor) {
            // Recomputed from the current method as a guard, so if every argument has meanwhile
            // gained a tag, nothing is inserted. Otherwise the arguments captured when the problem
            // was built are used.
            List<RArgument> toAnnotate = Visitor.getParamsToAnnotate(method);
            if (toAnnotate.isEmpty()) {
                return;
            }

            final List<String> paramsTypes = ContainerUtil.map(params, it -> YARDUtil.transformParameterTypeToYardPresentableString(it));

            // One template collects a line per argument, and each line's type is its only editable
            // part.
            Template template = TemplateManager.getInstance(project).createTemplate("", "");
            for (int i = 0; i < params.size(); ++i) {
                // For an argument named count whose presentable type came out as Integer,
                // NAME_TYPE yields the parts "# @param count [", "Integer", "]". TYPE_NAME yields
                // "# @param [", "Integer", "] count".
                List<String> newCommentParts = myOrder == NameTypeOrder.NAME_TYPE
                                               ? Arrays.asList("# @param " + params.get(i).getName() + " [",
                                                               paramsTypes.get(i),
                                                               "]")
                                               : Arrays.asList("# @param [", paramsTypes.get(i), "] " + params.get(i).getName());
                template.addTextSegment(newCommentParts.get(0));
                // The middle part becomes a variable prefilled with the computed type, and the
                // true flag makes the template always stop there so each type can be edited in
                // turn.
                template.addVariable(new ConstantNode(newCommentParts.get(1)), true);
                template.addTextSegment(newCommentParts.get(2));
                template.addTextSegment("\n");
            }
            // Caret moving and template start run inside a write action, because starting the
            // template inserts text. The caret goes to the start of the method's first child, so
            // the tag lines, each ending in a newline, land directly before it.
            ApplicationManager.getApplication().runWriteAction(() -> {
                editor.getCaretModel().moveToOffset(method.getFirstChild().getTextOffset());
                TemplateManager.getInstance(project).startTemplate(editor, template);
            });
        }
    }
}
