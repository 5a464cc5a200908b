/*
 * Specializes view references for partials: file names gain a leading underscore, and only
 * underscore-prefixed files count as views. It also uses its own warning message, built through
 * the inherited buildWarningInspection.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public final class PartialRefParam extends ViewRefParam {

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    String pattern = RBundle.message("inspection.paramdef.partial.warning", ParamDef.getTextPresentationForPsiElement(element));
    return buildWarningInspection(context, element, pattern);
  }

  @NotNull
  @Override
  protected String getFileName(@NotNull String viewPath) {
    // Prepends an underscore to whatever name the inherited mapping produces, so a partial
    // referenced as "form" maps to a "_"-prefixed file name.
    return "_" + super.getFileName(viewPath);
  }

  @Nullable
  protected String getViewName(@NotNull String filePath) {
    // coalesce falls back to the whole path when no file name can be extracted, and to the whole
    // name when it has no dot.
    String fileName = ObjectUtils.coalesce(VfsUtil.extractFileName(filePath), filePath);
    String nameWithoutExtension = ObjectUtils.coalesce(StringUtil.substringBefore(fileName, "."), fileName);

    if (nameWithoutExtension.startsWith("_")) {
      return StringUtil.trimStart(nameWithoutExtension, "_");
    }
    return null;
  }
}
