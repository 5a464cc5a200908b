/*
 * Describes a call argument that names a database table. Completion offers every table known to
 * the module's MigrationParser as a symbol. Navigation resolves the argument text to that parser's
 * table definition. The warning for an unknown name suggests an existing table as an example. All
 * three need a module; without one they offer nothing, resolve to null, or warn without an
 * example.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class TableNameRefParam extends ParamDefBase {
  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    final Module module = context.getModule();
    if (module == null) {
      return;
    }

    for (String tableName : MigrationParser.getInstance(module).getAllTables()) {
      elementsConsumer.consume(createLookupItem(context, tableName, LookupItemType.Symbol, AllIcons.Nodes.DataSchema));
    }
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    final Module module = context.getModule();
    if (module == null) {
      return null;
    }

    final String name = elementText(context);
    return MigrationParser.getInstance(module).getTableDef(name);
  }

  @Override
  public InspectionResult warningInspection(final RubyCallArgumentContext context, final RPsiElement element) {
    final Module module = context.getModule();
    String tableExampleName = null;
    if (module != null) {
      final String[] tables = MigrationParser.getInstance(module).getAllTables();
      // Sorting makes the example the alphabetically first table, so users and posts give posts,
      // and the suggestion does not depend on parser order.
      Arrays.sort(tables);
      tableExampleName = tables.length == 0 ? null : tables[0];
    }
    // With no tables the example part is an empty string, and the message is built without it.
    String egText = tableExampleName == null ? "" : RBundle.message("inspection.paramdef.warning.eg.singular", tableExampleName);
    final String message = RBundle.message("inspection.paramdef.table_name.warning", ParamDef.getTextPresentationForPsiElement(element), egText);
    return InspectionResult.createWarningResult(element, message);
  }
}
