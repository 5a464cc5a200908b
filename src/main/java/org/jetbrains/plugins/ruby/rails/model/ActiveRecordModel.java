/*
 * Wraps a Rails model class that inherits from ActiveRecord::Base or ApplicationRecord, and works
 * out its database table name and the columns declared for that table in migrations. Factory
 * methods start from a module and file, a PSI file, a class or a model name, pass through
 * RailsModel.fromFile, and keep the result only when the class's symbol inherits from one of the
 * two base classes. The table name comes from a walk up the superclass chain: an explicit table
 * name wins, otherwise an implicit name is derived. Each instance caches the name it finds, and
 * columns are fetched from MigrationParser by that name.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsModelSymbol;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class ActiveRecordModel extends RailsModel {
  public static final String ACTIVE_RECORD_BASE = "ActiveRecord::Base";
  public static final String APPLICATION_RECORD = "ApplicationRecord";

  @Nullable
  public static ActiveRecordModel fromFile(final Module module, final VirtualFile vFile) {
    final PsiFile file = PsiManager.getInstance(module.getProject()).findFile(vFile);
    return fromFile(file);
  }

  @Nullable
  public static ActiveRecordModel fromClass(@Nullable final RClass rClass) {
    // A null class or one whose PSI is no longer valid gives no model.
    if (rClass == null || !rClass.isValid()) return null;

    final PsiFile psiFile = rClass.getContainingFile();
    if (psiFile != null) {
      // our coding convention style is
      // class UserModel  in app/models/user_model.rb file
      // so only this pairs might be treated as real model
      final VirtualFile vFile = RubyPsiUtil.getVirtualFileFromElement(psiFile);
      if (vFile == null) return null;

      final String fileName = vFile.getNameWithoutExtension();
      // A class whose name differs from the camel-cased file name is rejected, even if it inherits
      // from ActiveRecord.
      if (!rClass.getName().equals(NamingConventions.toCamelCase(fileName))) {
        return null;
      }

      final ActiveRecordModel activeRecordModel = fromFile(psiFile);
      // The file may resolve to another class as its model, so the given class is accepted only if
      // it is that very instance.
      if (activeRecordModel != null && rClass == activeRecordModel.getRClass()) {
        return activeRecordModel;
      }
    }

    return null;
  }

  @Nullable
  public static ActiveRecordModel fromFile(PsiFile file) {
    if (!(file instanceof RFile)) return null;
    return fromFile((RFile)file);
  }

  @Nullable
  public static ActiveRecordModel fromFile(RFile rFile) {
    final RailsModel model = RailsModel.fromFile(rFile);
    if (model == null) return null;
    final RailsApp app = model.getApp();
    final RClass rClass = model.getRClass();
    // RailsModel.fromFile accepts any model class; only ActiveRecord descendants are wrapped here.
    if (isActiveRecordClass(rClass)) {
      return new ActiveRecordModel(app.getModule(), rClass);
    }
    return null;
  }

  protected ActiveRecordModel(@NotNull final Module module, final RClass rClass) {
    super(module, rClass);
  }

  @Nullable
  public static ActiveRecordModel fromModelName(Module module, String modelName) {
    final VirtualFile file = getFileByModelName(module, modelName);
    return file == null ? null : fromFile(module, file);
  }

  @Nullable
  public static Collection<MigrationField> getFields(Module module, String modelName) {
    final ActiveRecordModel model = fromModelName(module, modelName);
    // Gives an empty list when no model is found, but null when a model exists and its table name
    // can't be determined.
    return model != null ? model.getDBFields() : Collections.emptyList();
  }

  @Nullable
  public static Collection<MigrationField> getFields(final Module module, final RClass rClass) {
    final ActiveRecordModel model = fromClass(rClass);
    return model != null ? model.getDBFields() : Collections.emptyList();
  }

  @NotNull
  public static Collection<? extends MigrationField> determineFieldsInternal(@NotNull Module module, @NotNull RClass rClass) {
    // Unlike getDBFields, nothing is cached and null is never returned.
    String tableName = determineRealTableName(module, rClass);
    if (tableName == null) return Collections.emptyList();
    final Collection<MigrationField> fields = MigrationParser.getInstance(module).getFieldsByTableName(tableName);
    return fields != null ? fields : Collections.emptyList();
  }

  public static boolean isActiveRecordClass(@Nullable Symbol symbol) {
    if (symbol == null) return false;
    // The check passes on inheritance from either base class, so apps with or without
    // ApplicationRecord are covered.
    return SymbolHierarchy.isInheritor(symbol, RailsModelSymbol.ACTIVE_RECORD_BASE_FQN, null) ||
           SymbolHierarchy.isInheritor(symbol, FQN.of(APPLICATION_RECORD), null);
  }

  public static boolean isActiveRecordClass(final @Nullable RClass rClass) {
    return isActiveRecordClass(SymbolUtil.getSymbolByContainer(rClass, null));
  }

  /**
   * Lazily filled by getTableName; a null result isn't stored, so a failed lookup is retried on
   * every call.
   */
  private String myTableName;

  @Nullable
  public String getTableName() {
    if (myTableName == null) {
      final RClass rClass = getRClass();
      myTableName = determineRealTableName(myModule, rClass);
    }
    return myTableName;
  }

  @Nullable
  public Collection<MigrationField> getDBFields() {
    final String tableName = getTableName();
    return tableName == null ? null : MigrationParser.getInstance(myModule).getFieldsByTableName(tableName);
  }

  @Nullable
  private static String determineRealTableName(@NotNull final Module module, @NotNull final RClass rClass) {

    // modelClass walks upward, and className is overwritten by each non-abstract class met. It
    // therefore ends as the topmost non-abstract ancestor. Example: with Admin < User <
    // ApplicationRecord, no explicit names and neither class abstract, className ends as User and
    // the table is named after User.
    RClass modelClass = rClass, className = rClass;
    do {
      // An explicit table name on the class or on any ancestor visited returns at once and skips
      // the prefix handling.
      String existingTableName = ModelsTableMappingUtil.getExplicitTableName(modelClass);
      if (existingTableName != null) {
        return existingTableName;
      }

      if (!ModelsTableMappingUtil.isAbstract(modelClass)) {
        className = modelClass;
      }

      FQN parentFQN = modelClass.getSuperClassFQN();
      // The walk stops when the direct parent is a base class, without resolving it.
      if (parentFQN == null || FQN.same(parentFQN, ACTIVE_RECORD_BASE) || FQN.same(parentFQN, APPLICATION_RECORD)) {
        break;
      }

      // Null when the superclass can't be resolved, which also ends the loop.
      modelClass = getParentModel(modelClass);
    }
    while (modelClass != null
           && !Comparing.strEqual(modelClass.getQualifiedName(), ACTIVE_RECORD_BASE)
           && !Comparing.strEqual(modelClass.getQualifiedName(), APPLICATION_RECORD));

    String prefix = ModelsTableMappingUtil.getExplicitTableNamePrefix(className);
    if (prefix != null) {
      // prefix exists - we have to use implicit name from the model's short name inside the postfix
      final FQN modelFQN = FQN.of(className.getFQN().getShortName());
      String[] parts = new String[] {prefix, ModelsTableMappingUtil.getImplicitTableName(modelFQN, module)};
        // StringUtil.joinOrNull concatenates the parts, or gives null when any part is null, such
        // as a missing implicit name.
        return StringUtil.joinOrNull(parts);
    }

    // 'prefix' in this case is 'modules + parent-model-class', or just 'modules'
    return ModelsTableMappingUtil.getImplicitTableName(className.getFQNWithNesting(), module);
  }

  @Nullable
  public static RClass getParentModel(RClass modelClass) {
    // Only the first resolved superclass is followed; an empty list ends the chain with null.
    List<RClass> superClasses = modelClass.resolveSuperClass(modelClass);
    if (superClasses.isEmpty()) {
      return null;
    }
    else {
      return superClasses.get(0);
    }

  }
}
