/*
 * Flags string literals in client scripts under the channel client directory whose Action Cable
 * reference resolves to nothing, and offers a quick fix that opens the channel generator dialog.
 * The visitor limits its file handling to that directory, and isSuppressedFor applies the same
 * directory test to any element. Each unresolved reference yields one problem, highlighted over
 * the reference's own text range. The fix carries the channel name with a trailing "Channel"
 * removed, so the generator receives the base name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.GenerateChannelAction;

public class ActionCableChannelNotFoundInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSFile(JSFile file) {
        // The default file visit runs only for files under the channel client directory.
        if (RailsUtil.isUnderChannelClientDirectory(file)) {
          super.visitJSFile(file);
        }
      }

      @Override
      public void visitJSLiteralExpression(JSLiteralExpression node) {
        for (PsiReference ref : node.getReferences()) {
          // Only ActionCableReference instances that fail to resolve are reported; other
          // references on the same literal are ignored.
          if (ref instanceof ActionCableReference && ref.resolve() == null) {
            // The name is the literal's text cut to the reference range, so for the literal
            // 'ChatChannel' with a range covering only the content this gives ChatChannel, without
            // quotes.
            String channelName = ref.getRangeInElement().substring(node.getText());
            // The suffix test is case-sensitive: ChatChannel becomes Chat, while chat_channel or
            // Chat are passed unchanged.
            if (channelName.endsWith("Channel")) {
              channelName = channelName.substring(0, channelName.length() - "Channel".length());
            }
            CreateChannelQuickFix fix = new CreateChannelQuickFix(channelName);
            holder.registerProblem(node, ref.getRangeInElement(), RBundle.message("rails.action.cable.undefined.channel.inspection.text"), fix);
          }
        }
      }
    };
  }

  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element) {
    // Any element whose containing file lies outside the channel client directory is suppressed.
    return !RailsUtil.isUnderChannelClientDirectory(element.getContainingFile());
  }

  static private class CreateChannelQuickFix implements LocalQuickFix {
    /**
     * Base channel name handed to the generator when the fix is applied.
     */
    private final String myChannnelName;

    CreateChannelQuickFix(String channelName) {
      myChannnelName = channelName;
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("rails.action.cable.undefined.channel.inspection.qfix.name");
    }

    @Override
    public boolean startInWriteAction() {
      // Runs outside a write action because applyFix only opens the generator dialog.
      return false;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      Module module = ModuleUtilCore.findModuleForPsiElement(descriptor.getPsiElement());
      // Without a module there is nothing to generate into, so the fix does nothing.
      if (module == null) return;
      // Opens the "channel" generator with the stored name prefilled; null is passed as the
      // dialog's second argument.
      GenerateChannelAction action = new GenerateChannelAction("channel", myChannnelName);
      action.invokeDialog(module, null);
    }
  }
}
