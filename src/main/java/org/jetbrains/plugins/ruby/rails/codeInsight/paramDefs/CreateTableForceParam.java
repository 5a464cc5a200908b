/*
 * Defines the accepted values for a create_table force option. Completion always offers true and
 * false, and also offers :cascade when the file has no module or the module is on Rails 4.2 or
 * higher. The inspection gives an OK result only for the exact symbol :cascade under that same
 * version rule, and an empty result for everything else. The private constructor makes INSTANCE
 * the only instance. Both methods assert read access first.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.BoolParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefImplUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class CreateTableForceParam extends ParamDef {
  public final static CreateTableForceParam INSTANCE = new CreateTableForceParam();
  public static final String CASCADE_PARAM_TEXT = ":cascade";

  private CreateTableForceParam() {
  }

  @NotNull
  @Override
  public InspectionResult inspectReference(@NotNull final RubyCallArgumentContext context) {
    // Fails the platform's read-access assertion when called outside a read action.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // Only the :cascade symbol is accepted, and only for Rails 4.2+ (or when no module is known)
    if (context.getArgumentElement() instanceof RSymbol) {
      final Module module = ModuleUtilCore.findModuleForFile(context.getRFile());
      if (module == null || RailsUtil.isRails42OrHigher(module)) {
        // The match is exact text, so any other symbol falls through to the empty result.
        if (context.getArgumentElement().getText().equals(CASCADE_PARAM_TEXT)) {
          return InspectionResult.createOkResult(context.getArgumentElement());
        }
      }
    }

    // Also returned for arguments that are not symbols, such as true or false, and for :cascade on
    // Rails versions before 4.2.
    return InspectionResult.createEmptyResult(context.getArgumentElement());
  }

  @Override
  public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    elementsConsumer.consume(BoolParam.createLookupItemTrue(context));
    elementsConsumer.consume(BoolParam.createLookupItemFalse(context));

    // Uses the same module and version test as inspectReference, so completion offers :cascade
    // exactly when the inspection would accept it.
    final Module module = ModuleUtilCore.findModuleForFile(context.getRFile());
    if (module == null || RailsUtil.isRails42OrHigher(module)) {
      elementsConsumer.consume(ParamDefImplUtil.createSimpleLookupItem(CASCADE_PARAM_TEXT, LookupItemType.None, context.getArgumentElement(), null));
    }
  }
}
