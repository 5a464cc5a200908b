/*
 * Completes, resolves and inspects a call argument that names a database column, using the fields
 * MigrationParser records for a table. The table comes from the table-name dependency's element
 * text when that dependency is set, otherwise from the ActiveRecord model of a target class found
 * through the model-class dependency or from the call's receiver or enclosing class. getFields
 * returns null when there is no module or no table name, and then completion and resolution
 * produce nothing. The warning suggests example column names, and the inspection is turned off
 * when a dependency is set but the parser does not know its table.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordAttributeSymbol;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public class MigrationFieldRefParam extends ParamDefBase {

  /**
   * Supplies the model class whose name is used when no table-name dependency is set.
   */
  protected ParamDependency<PsiElement> modelClassRefDependency;

  /**
   * When set, this alone decides the table name and the model class plays no part in it.
   */
  protected ParamDependency<PsiElement> tableNameDependency;

  public MigrationFieldRefParam(@Nullable ParamDependency<PsiElement> modelClassRefDependency,
                                @Nullable ParamDependency<PsiElement> tableNameDependency) {
    this.modelClassRefDependency = modelClassRefDependency;
    this.tableNameDependency = tableNameDependency;
  }

  public MigrationFieldRefParam(ParamDependency<PsiElement> modelClassRefDependency) {
    this(modelClassRefDependency, null);
  }

  public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {

    final Collection<MigrationField> fields = getFields(context);
    if (fields == null) {
      return;
    }

    for (MigrationField field : fields) {
      // The "id" column is left out of completion by exact, case-sensitive match.
      if (!"id".equals(field.getName())) {
        elementsConsumer.consume(createTypedLookupItem(context, field.getName(), field.getDataType(), LookupItemType.Symbol,
                                                       RailsIcons.EXPLICIT_ICON_DB_FIELD));
      }
    }
  }

  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    String name = elementText(context);

    final Collection<MigrationField> fields = getFields(context);

    if (fields == null) {
      return null;
    }

    for (MigrationField field : fields) {
      // The first field with this exact name and a non-null attribute reader declaration wins; a
      // match without a declaration is passed over and the search goes on.
      if (name.equals(field.getName())) {
        final PsiElement decl = RailsActiveRecordAttributeSymbol.getAttributeReaderDeclaration(field);
        if (decl != null) {
          return decl;
        }
      }
    }

    return null;
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    String message;

    String tableName = determineTableName(context);
    // Without a table name the message names the target class instead, which may itself be null.
    if (tableName == null) {
      message = RBundle.message("inspection.paramdef.migration.warning.undefined.db", getTargetClassName(context), ParamDef.getTextPresentationForPsiElement(element));
    } else {
      Collection<MigrationField> fieldsCollection = getFields(context);
      String egText = "";

      if (fieldsCollection != null && !fieldsCollection.isEmpty()) {
        Iterator<MigrationField> iterator = fieldsCollection.iterator();
        ArrayList<String> someFields = new ArrayList<String>();
        // Only the first three fields are read and "id" in any case counts toward the three, so
        // fields id, name, email give ":name or :email", and id, x, y, z give ":x or :y".
        for (int count = 0; count < 3 && iterator.hasNext(); count++) {
          String nextField = iterator.next().getName();
          if (nextField != null && !"id".equals(StringUtil.toLowerCase(nextField))) {
            someFields.add(nextField);
          }
        }
        String s = null;
        if (!someFields.isEmpty()) {
          String s0 = someFields.get(0);
          if (s0 != null) {
            s = ":" + s0;
            if (someFields.size() != 1 && someFields.get(1) != null) {
              s += " or :" + someFields.get(1);
            }
          }
          // egText stays empty, so the message has no example part, when no non-id name was found.
          if (s != null) {
            egText = " " + RBundle.message("inspection.paramdef.warning.eg.singular", s);
          }
        }
      }


      message = RBundle.message("inspection.paramdef.migration.warning",
                                tableName,
                                ParamDef.getTextPresentationForPsiElement(element),
                                egText);
    }

    return InspectionResult.createWarningResult(element, message);
  }

  protected boolean inspectionEnabledFor(RubyCallArgumentContext context) {
    final Module module = context.getModule();
    // Without a module the inspection is off.
    if (module == null) {
      return false;
    }

    final MigrationParser parser = MigrationParser.getInstance(module);
    final String name = determineTableName(context);


    // Either dependency being set makes an unknown table turn the inspection off; with neither
    // set, table existence is not checked here.
    if (tableNameDependency != null && !parser.containsTable(name)) {
      return false;
    }

    if (modelClassRefDependency != null && !parser.containsTable(name)) {
      return false;
    }

    return super.inspectionEnabledFor(context);
  }

  @Nullable
  protected Collection<MigrationField> getFields(RubyCallArgumentContext context) {
    final Module module = context.getModule();
    if (module == null) {
      return null;
    }

    final String tableName = determineTableName(context);
    // Null when the table cannot be determined; otherwise whatever the parser holds for that table
    // name.
    return tableName != null ? MigrationParser.getInstance(module).getFieldsByTableName(tableName) : null;
  }

  @Nullable
  protected String determineTableName(RubyCallArgumentContext context) {
    if (tableNameDependency != null) {
      final Module module = context.getModule();
      if (module == null) {
        return null;
      }

      final PsiElement tableNameElement = tableNameDependency.getValue(context);
      // The table name is the dependency element's text as RubyPsiUtil gives it; a null element
      // gives no table.
      return tableNameElement != null ? RubyPsiUtil.getElementText(tableNameElement) : null;
    }

    String modelClassName = getTargetClassName(context);

    // The model is looked up by the target class name; no model means no table name.
    ActiveRecordModel activeRecordModel = ActiveRecordModel.fromModelName(context.getModule(), modelClassName);

    return activeRecordModel != null ? activeRecordModel.getTableName() : null;
  }

  @Nullable
  protected String getTargetClassName(RubyCallArgumentContext context) {
    if (modelClassRefDependency != null) {
      PsiElement value = modelClassRefDependency.getValue(context);
      return value instanceof RPsiElement ? ((RPsiElement)value).getName() : null;
    }
    // without a dependency, use the class of the call's innermost receiver or the enclosing class
    final RCall call = context.getCall();
    final PsiElement command = call.getPsiCommand();

    PsiElement clazz = null;

    RPsiElement receiver = null;
    PsiElement current = command;
    // For a chained call such as a.b.c the loop follows receivers down to a, the innermost
    // receiver.
    while (current instanceof RDotReference) {
      receiver = ((RDotReference)current).getReceiver();
      current = receiver;
    }

    if (receiver != null) {
      final PsiReference ref = receiver.getReference();
      // An unresolved receiver, or a call without one, leaves clazz null and falls back to the
      // enclosing class.
      clazz = ref != null ? ref.resolve() : null;
    }

    if (clazz == null) {
      clazz = PsiTreeUtil.getParentOfType(call, RClass.class);
    }

    // A receiver that resolves to something other than an RClass gives null, even when the call
    // sits inside a class, because the fallback runs only for null.
    if (!(clazz instanceof RClass)) {
      return null;
    }

    final Symbol symbol = SymbolUtil.getSymbolByContainer((RClass)clazz);
    if (symbol == null) {
      return null;
    }

    // The full path of the class's nested fully qualified name is what determineTableName passes
    // to the model lookup.
    return symbol.getFQNWithNesting().getFullPath();
  }
}
