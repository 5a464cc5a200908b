/*
 * Checks the @param tags of each Ruby method against its real argument names. Problems are
 * reported as weak warnings on the tag's parent element, and each one carries a fix that removes
 * the tag. A tag is flagged when its name is not an argument, or when an earlier tag already named
 * the same argument.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class YARDVisitor extends RubyInspectionVisitor {
  public YARDVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRMethod(RMethod rMethod) {
    List<YARDTag> yardTags = rMethod.getYARDTags();
    // Methods without YARD tags are skipped before their argument list is even read.
    if (yardTags.isEmpty()) {
      return;
    }
    final Set<String> paramNames = new HashSet<String>();
    for (ArgumentInfo info : rMethod.getArgumentInfos()) {
      paramNames.add(info.getName());
    }
    // Maps each name to the last @param tag seen for it, so a later tag with the same name counts
    // as a repeat.
    Map<String, YARDTag> paramsDeclarations = new HashMap<String, YARDTag>();
    for (YARDTag tag : yardTags) {
      if (!(tag instanceof YARDParamTag)) {
        continue;
      }
      YARDParamTag paramTag = (YARDParamTag) tag;
      String name = paramTag.getName();
      // An unknown name gets only the wrong-parameter report, even when it repeats; the
      // several-tags report needs a name that exists in the argument list.
      if (!paramNames.contains(name)) {
        reportErrorWithQuickFix(paramTag, RBundle.message("inspection.yard.wrong.param", name));
      } else {
        YARDTag yardTag = paramsDeclarations.get(name);
        if (yardTag != null) {
          reportErrorWithQuickFix(paramTag, RBundle.message("inspection.yard.several.param.tags", name));
        }
      }
      // The put runs for both branches, so the map also records names that are not arguments.
      paramsDeclarations.put(name, tag);
    }
  }

  private void reportErrorWithQuickFix(YARDParamTag tag, String message) {
    RangeInDocumentFakePsiElement element = tag.getTagElement();
    // A tag without a tag element is not reported at all.
    if (element != null) {
      PsiElement reportElement = element.getParent();
      // The problem range must be relative to the report element, so the element's range is
      // shifted left by the parent's start: a tag at 40 to 52 under a parent starting at 30
      // becomes 10 to 22.
      final TextRange reportRange = element.getTextRange().shiftRight(-reportElement.getTextRange().getStartOffset());
      myHolder.registerProblem(reportElement, message, ProblemHighlightType.WEAK_WARNING, reportRange,
          new RemoveTagQuickfix(element));
    }
  }
}
