package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

/**
 * Wraps another parameter definition and rejects Ruby symbol arguments. For a symbol argument,
 * completion adds nothing, resolution returns null and the inspection gives a warning. For any
 * other argument, each call is passed to the wrapped definition, and completion items whose lookup
 * string starts with ':' are dropped.
 */
public class ExcludeRSymbolsFilter extends ParamDefBase {
  /**
   * Warning text for symbol arguments; a null constructor argument falls back to the
   * forbidden-rsymbol bundle message.
   */
  protected String inspectionMessage;
  protected ParamDef realParamDefRef;

  public ExcludeRSymbolsFilter(ParamDef realParamDef, @Nullable String inspectionMessage) {
    this.inspectionMessage = inspectionMessage == null ? rBundleMsg("inspection.paramdef.warning.forbidden.rsymbol.usage") : inspectionMessage;
    this.realParamDefRef = realParamDef;
  }

  public ExcludeRSymbolsFilter(ParamDef realParamDef) {
    this(realParamDef, null);
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    if (!rSymbol(context)) {
      // The wrapped definition may still offer symbol-looking items, so each item is checked by
      // its first character before it is passed on.
      realParamDefRef.processAllVariants(context, (item) ->{
        if (!StringUtil.startsWithChar(item.getLookupString(),':')) {
          elementsConsumer.consume(item);
        }
      });
    }
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    return !rSymbol(context) ? realParamDefRef.resolveReference(context) : null;
  }

  @NotNull
  @Override
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    // Symbol arguments always get the warning without consulting the wrapped definition; other
    // arguments get its verdict unchanged.
    return (rSymbol(context)) ?
      InspectionResult.createWarningResult(context.getArgumentElement(), inspectionMessage) :
      realParamDefRef.inspectReference(context);
  }

  /**
   * The check is by PSI type only: a string literal whose text starts with ':' is not a symbol
   * here.
   */
  protected static boolean rSymbol(final RubyCallArgumentContext context) {
    return context.getArgumentElement() instanceof RSymbol;
  }

}
