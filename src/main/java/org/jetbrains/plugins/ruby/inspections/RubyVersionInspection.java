/*
 * Flags a Gemfile `ruby` version call when it does not match the version of the module's Ruby SDK,
 * or when the module has no SDK. The visitor stores the version taken from the call in the shared
 * field myGemfileVersion, compares it with the SDK version parsed by getSdkVersionNumber, and
 * attaches RubySdkQuickFix on a mismatch. The quick fix later reads the same field, so it sees
 * whichever Gemfile version the visitor recorded last. The fix never switches the SDK itself: it
 * either opens the Ruby project settings or posts a warning that no installed SDK matches.
 */
package org.jetbrains.plugins.ruby.inspections;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyVersionCallTypeProvider;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.support.UIUtil;

public class RubyVersionInspection extends RubyInspection {
  @NonNls private static final String SHORT_NAME = "RubyVersionInspection";

  /**
   * Last Gemfile Ruby version seen by any visitor of this inspection instance; null until a
   * matching call is visited, and read by RubySdkQuickFix.
   */
  private String myGemfileVersion = null;

  @Override
  @Nls
  @NotNull
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.ruby.gems.name");
  }

  @Override
  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("gems.inspection.wrong.ruby.version.description");
  }

  @Override
  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyVersionVisitor(holder);
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  private class RubyVersionVisitor extends RubyInspectionVisitor {

    RubyVersionVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRCall(RCall rCall) {
      final PsiFile file = rCall.getContainingFile();
      final VirtualFile virtualFile = file.getVirtualFile();
      // Files that exist only in memory have no VirtualFile, and the module lookup below needs
      // one, so they are skipped.
      if (virtualFile == null) return;

      if (!BundlerUtil.isGemfile(file)) return;
      if (rCall.getCallType() != RubyVersionCallTypeProvider.RUBY_CALL) return;

      // The call data is taken to be a list of strings, and its first element is used as the
      // required version, so an empty list would throw here.
      final List<String> arguments = (List<String>)rCall.getData();
      myGemfileVersion = arguments.get(0);

      final Module module = ModuleUtilCore.findModuleForFile(virtualFile, rCall.getProject());

      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (sdk != null) {
        // SDKs of any other type are ignored and no problem is reported.
        if (sdk.getSdkType() instanceof RubySdkType) {
          final String currentVersion = getSdkVersionNumber(sdk);
          // Versions are compared as exact strings: SDK "2.3.1" against Gemfile "2.3" counts as a
          // mismatch. An unparseable SDK version yields null and reports nothing.
          if (currentVersion != null && !currentVersion.equals(myGemfileVersion)) {
            registerProblem(rCall, currentVersion, myGemfileVersion);
          }
        }
      } else {
        // With no SDK, this base-class overload takes only a message, so RubySdkQuickFix is not
        // passed here.
        registerProblem(rCall, RBundle.message("gems.inspection.no.ruby.version.set", myGemfileVersion));
      }
    }

    /**
     * Builds the mismatch message from both versions and attaches RubySdkQuickFix, which is the
     * only place the fix is offered.
     */
    private void registerProblem(PsiElement element, String currentVersion, String gemfileVersion) {
      registerProblem(element, RBundle.message("gems.inspection.wrong.ruby.version", currentVersion, gemfileVersion), new RubySdkQuickFix());
    }
  }

  /**
   * Returns the second regex group. For "ruby.2.3.1 p112", group 1 is "ruby." and the result is
   * "2.3.1". For "jruby-9.1" the match fails because '-' is not a word character, so null is
   * returned.
   */
  @Nullable
  private static String getSdkVersionNumber(Sdk sdk) {
    // Takes the dotted number that follows the leading "word." prefix of the SDK version string
    final String fullVersion = sdk.getVersionString();
    if (fullVersion == null) return null;
    final Pattern pattern = Pattern.compile("^(\\w+\\.)([\\d\\.]+)(\\s)?.*");
    final Matcher matcher = pattern.matcher(fullVersion);
    if (matcher.matches()) {
      return matcher.group(2);
    }
    return null;
  }

  private class RubySdkQuickFix extends RubyFix {
    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      // Searches every SDK registered in the IDE, not just the project's, for a Ruby SDK whose
      // parsed version equals the Gemfile version.
      final Sdk[] jdks = ProjectJdkTable.getInstance().getAllJdks();
      final List<Sdk> matchingSdks = new ArrayList<Sdk>();

      for (Sdk jdk : jdks) {
        if (jdk.getSdkType() instanceof RubySdkType) {
          final String versionNumber = getSdkVersionNumber(jdk);
          if (versionNumber != null && myGemfileVersion != null && versionNumber.equals(myGemfileVersion)) {
            matchingSdks.add(jdk);
          }
        }
      }

      if (matchingSdks.isEmpty()) {
        Notifications.Bus.notify(new NoSdkMatchNotification("NoSdkNotificationId",
                                                 RBundle.message("gem.inspection.notification.no.matching.sdk", myGemfileVersion),
                                                 RBundle.message("gem.inspection.notification.no.matching.sdk.body"),
                                                 NotificationType.WARNING));
      } else {
        // Deferred to the Swing event thread, so the settings dialog opens after doFix returns.
        // The user picks one of the matching SDKs there.
        SwingUtilities.invokeLater(() -> {
          UIUtil.openRubyProjectSettings(project);
        });
      }
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("gems.inspection.ruby.version.fix.family.name");
    }

    @NotNull
    @Override
    public String getName() {
      // The label is built from the field at the time it is asked for.
      return RBundle.message("gems.inspection.ruby.version.fix", myGemfileVersion);
    }

    /**
     * Adds nothing to Notification; it only forwards the group id, title, content and type.
     */
    private class NoSdkMatchNotification extends Notification {

      NoSdkMatchNotification(@NotNull String groupDisplayId,
                             @NotNull String title,
                             @NotNull String content,
                             @NotNull NotificationType type) {
        super(groupDisplayId, title, content, type);
      }

    }

  }

}
