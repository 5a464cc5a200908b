/*
 * Gives completion, resolution and a warning for a call argument that names a Rails model.
 * Completion passes each file that processFiles yields for modelRoot(context) to createItem, which
 * offers the pluralized file name. The call's own file is skipped. Resolution goes the other way:
 * it singularizes the argument text with the module's inflector, camel-cases it and looks the
 * class up through AssociationsUtil. For example, "users" becomes "user" before the model lookup.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class ModelRefParam extends ParamDefBase {

  public ModelRefParam() {
  }

  public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
    // Files for which createItem returns null are dropped, so the consumer sees only names from
    // files other than the one being edited.
    processFiles(context.getProject(), modelRoot(context), file -> {
      LookupElement item = createItem(context, file);
      if (item != null) {
        elementsConsumer.consume(item);
      }
    });
  }

  @Nullable
  public PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
    Module mod = context.getModule();
    // Without a module or an available inflector the argument cannot be singularized, so nothing
    // resolves. The two branches never fall back to matching the raw text.
    if (mod != null && InflectorService.getInstance(mod).isInflectorAvailable()) {
      // Singularizing undoes the pluralization in getItemName, so a name picked from completion
      // resolves back to the model it came from.
      String modelName = InflectorService.getInstance(mod).singularize(elementText(context));
      return findModel(context, modelName);
    }
    else {
      return null;
    }
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    String pattern = RBundle.message("inspection.paramdef.model.warning", ParamDef.getTextPresentationForPsiElement(element));
    return InspectionResult.createWarningResult(element, pattern);
  }

  @Nullable
  protected static RClass findModel(@NotNull RubyCallArgumentContext context, @Nullable String classOrModelName) {
    Module module = context.getModule();
    if (module == null) {
      return null;
    }
    else {
      FQN modelFqn = FQN.of(NamingConventions.toCamelCase(classOrModelName));
      return AssociationsUtil.findModel(modelFqn, module);
    }
  }

  /**
   * Receives the file name without extension from createItem and ignores the context; subclasses
   * can override it to name items differently, e.g. "user" becomes "users" here.
   */
  protected String getItemName(RubyCallArgumentContext context, String extension) {
    return StringUtil.pluralize(extension);
  }

  @Nullable
  protected LookupElement createItem(RubyCallArgumentContext context, VirtualFile file) {
    String modelName = getItemName(context, file.getNameWithoutExtension());
    // Compares the candidate file with the file holding the call, so the model currently being
    // edited is not suggested as its own reference.
    boolean differentFromCurrent = !Comparing.equal(file, context.getCall().getContainingFile().getVirtualFile());
    return differentFromCurrent
           ? createLookupItem(context, modelName, LookupItemType.Symbol, RailsIcons.RAILS_MODEL_NODE)
           : null;
  }
}
