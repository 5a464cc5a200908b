/*
 * Describes one entry of a model's property list in the diagram: a DB column, a Mongo field or an
 * association, with a name, a display type and a category derived from the name and its source.
 */
package com.intellij.diagram.rails.associations;

import com.intellij.openapi.module.Module;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.mongoid.MongoField;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class AssociationProperty {
  private final Module myModule;
  private final String myName;
  /**
   * True only for the name-only constructor used for associations. It is part of equality, so an
   * association and a column of the same name stay distinct.
   */
  private boolean myAssociatedType;
  private String myDataType;

  /**
   * The data type is not taken from the field here; callers set it afterwards.
   */
  public AssociationProperty(Module module, final MigrationField migrationField) {
    myModule = module;
    myName = migrationField.getName();
    myAssociatedType = false;
  }

  public AssociationProperty(Module module, final String name) {
    myModule = module;
    myName = name;
    myAssociatedType = true;
  }

  /**
   * Leaves myAssociatedType false, so a Mongo field is categorized as a migration field and equals
   * a DB column of the same name.
   */
  public AssociationProperty(Module module, MongoField field) {
    myModule = module;
    myName = field.getName();
    myDataType = field.getDataType();
  }

  @NotNull
  public MigrationFiledType getMigrationFiledType() {
    // System columns take priority over the association flag.
    if (isSystemDBFiled()) {
      return MigrationFiledType.SYSTEM_DB;
    }

    return myAssociatedType ? MigrationFiledType.ASSOCIATION : MigrationFiledType.MIGRATION;
  }

  private boolean isSystemDBFiled() {
    return "created_at".equals(myName) || "updated_at".equals(myName) || "id".equals(myName) || isDBKey();
  }

  private boolean isDBKey() {
    // The pattern must match the whole name. For "author_id" the prefix "author" is camel-cased
    // and looked up as a model, and the name counts as a key only if that model exists.
    Pattern pattern = Pattern.compile("(\\S+)_id");

    if(myName != null){
      Matcher matcher = pattern.matcher(myName);

      if(matcher.matches()){
        final String modelName = matcher.group(1);
        final RailsModel model = RailsModel.fromModelName(myModule, NamingConventions.toCamelCase(modelName));

        return model != null;
      }
    }

    return false;
  }

  public String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AssociationProperty that = (AssociationProperty)o;

    if (myAssociatedType != that.myAssociatedType) return false;
    if (myName != null ? !myName.equals(that.myName) : that.myName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName != null ? myName.hashCode() : 0;
    result = 31 * result + (myAssociatedType ? 1 : 0);
    return result;
  }

  public String getDataType() {
    return myDataType;
  }

  public void setDataType(@NotNull final String dataType) {
    myDataType = dataType;
  }
}
