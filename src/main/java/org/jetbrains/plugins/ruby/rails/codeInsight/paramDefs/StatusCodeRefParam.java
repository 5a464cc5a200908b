/*
 * Completes and resolves HTTP status arguments, which may be written as an integer code, a string
 * starting with the code, or a symbol form of the status text. Completion reads every status
 * descriptor from StatusCodeRefParamService for the module and offers only the forms that suit the
 * kind of literal being typed. Resolution finds the matching descriptor in the module's status
 * file. It returns a fake element over that descriptor's text range, so navigation lands on the
 * definition.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Consumer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class StatusCodeRefParam extends ParamDefBase {

  /**
   * Takes the first line that starts with three digits, after optional blanks; in "404 Not Found"
   * group 1 is "404". MULTILINE lets ^ match at any line start.
   */
  private final static Pattern myStringLiteralPattern = Pattern.compile("^\\s*(\\d\\d\\d).*$", Pattern.MULTILINE);

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    final StatusCodeRefParamService codeService = StatusCodeRefParamService.getInstance(context.getProject());
    final List<StatusCodeRefParamService.StatusDescriptor> descriptorList = codeService.getAllDescriptors(context.getModule());
    final RPsiElement element = context.getArgumentElement();
    // The literal kind picks the item forms: inside a symbol only symbol items, inside a string
    // only "code status" strings, and elsewhere both a bare code and a symbol.
    final boolean isInSymbol = element instanceof RSymbol;
    final boolean isInString = element instanceof RStringLiteral;
    for (final StatusCodeRefParamService.StatusDescriptor statusDescriptor : descriptorList) {
      final Icon icon = AllIcons.Nodes.Constant;
      // The shown type text pairs status and code, for example "Not Found (404)".
      final String source = statusDescriptor.getStatus() + " (" + statusDescriptor.getCode() + ")";
      if (!isInSymbol) {
        if (!isInString) {
          elementsConsumer.consume(createTypedLookupItem(context, statusDescriptor.getCode(), source, LookupItemType.None, icon));
        } else {
          // The string form puts the code first, so resolveReference can read it back with the
          // pattern above.
          elementsConsumer.consume(createTypedLookupItem(context, statusDescriptor.getCode() + " " + statusDescriptor.getStatus(), source, LookupItemType.String, icon));
        }
      }
      final String statusSymbol = statusToSymbol(statusDescriptor.getStatus());
      if (!isInString) {
        elementsConsumer.consume(createTypedLookupItem(context, statusSymbol, source, LookupItemType.Symbol, icon));
      }
    }
  }

  @Nullable
  @Override
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    final Module module = context.getModule();
    // A missing or disposed module has no status file to resolve against.
    if (module == null || module.isDisposed()) return null;
    final Project project = module.getProject();
    final StatusCodeRefParamService service = StatusCodeRefParamService.getInstance(project);
    final StatusCodeRefParamService.StatusFileDescriptor fileDescriptor = service.getStatusFileDescriptor(module);
    if (fileDescriptor == null) return null;
    final RPsiElement argumentElement = context.getArgumentElement();
    if (argumentElement instanceof RIntegerConstant) {
      // An integer's source text is used directly as the code key, for example "404".
      final String code = argumentElement.getText();
      return createFakeElement(project, fileDescriptor, fileDescriptor.getDescriptorByCode(code));
    }
    if (argumentElement instanceof RStringLiteral) {
      final String statusWithCode = TextUtil.removeQuoting(argumentElement.getText());
      final Matcher matcher = myStringLiteralPattern.matcher(statusWithCode);
      // A string that does not start with three digits resolves to nothing; the symbol branch is
      // not tried for it.
      if (matcher.find()) {
        final String code = matcher.group(1);
        return createFakeElement(project, fileDescriptor, fileDescriptor.getDescriptorByCode(code));
      }
    }
    else if (argumentElement instanceof RSymbol) {
      final RSymbol symbol = (RSymbol) argumentElement;
      // The symbol's content without the colon is the status key, for example not_found.
      final String status = symbol.getContent().getText();
      return createFakeElement(project, fileDescriptor, fileDescriptor.getDescriptorByStatus(status));
    }
    return null;
  }

  @Nullable
  private static PsiElement createFakeElement(@NotNull Project project,
                                              @NotNull StatusCodeRefParamService.StatusFileDescriptor fileDescriptor,
                                              @Nullable StatusCodeRefParamService.StatusDescriptor codeDescriptor) {
    final VirtualFile file = fileDescriptor.getVirtualFile();
    // An unknown code or status, or a status file that is no longer valid, resolves to nothing.
    if (codeDescriptor == null || !file.isValid()) return null;
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // The fake element covers only the descriptor's range, so navigation selects that entry
    // instead of the whole file.
    return psiFile == null ? null : new RangeInDocumentFakePsiElement(psiFile, codeDescriptor.getRange());
  }

  public static String statusToSymbol(String status) {
    // Spaces are removed before underscore-casing, so "Not Found" becomes "NotFound" and then the
    // symbol text, which the symbol branch of resolveReference looks up again.
    return NamingConventions.toUnderscoreCase(status.replace(" ", ""));
  }
}
