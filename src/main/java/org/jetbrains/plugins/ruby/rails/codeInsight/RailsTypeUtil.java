/*
 * Builds Ruby type objects for Rails-specific code: ActiveRecord finder and calculation results,
 * relations and associations, mailer classes, ActiveSupport::StringInquirer values, the
 * application class, and types that depend on the Rails version. Every helper is static and keeps
 * no state. Each takes symbols or PSI elements and returns an RType, built with RTypeFactory or by
 * wrapping a symbol type. A null result or REmptyType means no Rails-specific type applies, so
 * callers can fall back. The nested computable picks a type name from the Rails version of the
 * project's Rails-enabled modules.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.MailerSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordAssociationSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordRelationSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsModelSymbol;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class RailsTypeUtil {
  private RailsTypeUtil() {
  }

  /**
   * Decides whether a finder call returns one model instance or an array of them. For example,
   * find(1) counts one value and gives a single instance, find(1, 2) gives an array, find(:all)
   * gives an array and find(:first) gives a single instance. find() with an empty argument list
   * counts zero values and so gives an array.
   */
  public static RType getActiveRecordFinderReturnType(
      final Symbol modelSymbol,
      final String methodName,
      final List<? extends RPsiElement> arguments
  ) {
    final RType itemType = RTypeFactory.createTypeBySymbol(modelSymbol);
    int valueCount = 0;
    boolean forceSingle = false;
    boolean forceArray = false;

    // Callers must pass a name from ACTIVE_RECORD_FINDERS. Only "find" and "all" get special
    // handling; every other finder is treated as single.
    assert RailsTypeProvider.ACTIVE_RECORD_FINDERS.contains(methodName);
    if (methodName.equals("find")) {
      // Null arguments give a single instance at once, without counting anything.
      if (arguments == null) {
        return itemType;
      }

      for (final RPsiElement argument : arguments) {
        // The scan stops at the first hash-style argument, so option pairs and anything after them
        // do not count as values.
        if (argument instanceof RAssoc) {
          break;
        }

        // Only :all, :first and :last change the mode; any other symbol is skipped and not
        // counted.
        if (argument instanceof RSymbol) {
          final String text = argument.getText();
          if (text.equals(":all")) {
            forceArray = true;
          } else if (text.equals(":first") || text.equals(":last")) {
            forceSingle = true;
          }
        } else {
          valueCount++;
        }
      }
    } else if (methodName.equals("all")) {
      if (arguments != null) {
        valueCount = arguments.size();
      }

      // For all, the count has no effect, because forceArray always leads to the array branch.
      forceArray = true;
    } else {
      if (arguments != null) {
        valueCount = arguments.size();
      }

      // Other finders always return a single instance, since forceArray stays false here.
      forceSingle = true;
    }

    // forceArray wins over forceSingle, so find(:first, :all) gives an array.
    if ((forceSingle || valueCount == 1) && !forceArray) {
      return itemType;
    } else {
      return RTypeFactory.createArrayType(modelSymbol.getProject(), itemType);
    }
  }

  /**
   * Returns a StringInquirerType only when the symbol's nested FQN is
   * ActiveSupport::StringInquirer; otherwise it returns null.
   */
  @Nullable
  public static RType createStringInquirerType(@NotNull final Symbol symbol) {
    final FQN typeName = symbol.getFQNWithNesting();
    if (FQN.same(typeName, "ActiveSupport::StringInquirer")) {
      return new StringInquirerType(symbol);
    }

    return null;
  }

  @Nullable
  public static RType createActionMailerType(@NotNull final Symbol symbol) {
    // The cast below assumes a mailer class symbol is a ClassModuleSymbol. A symbol that is not a
    // model symbol is rebuilt as a MailerSymbol bound to the RailsApp that owns the class.
    if (RailsMailer.isActionMailerClass(symbol)) {
      ClassModuleSymbol classSymbol = (ClassModuleSymbol)symbol;
      if (!(classSymbol instanceof RailsModelSymbol)) {
        final RClass jetClass = (RClass)classSymbol.getPsiElement();
        final RailsApp railsApp = RailsApp.fromPsiElement(jetClass);
        // The result is null when the class belongs to no Rails application.
        if (railsApp == null) {
          return null;
        }

        classSymbol = new MailerSymbol(railsApp, jetClass);
      }
      return new RSymbolTypeImpl(classSymbol);
    }
    return null;
  }

  /**
   * ActiveRecord relation type
   *
   * @return relation type
   */
  public static @NotNull RType createActiveRecordRelationType(@NotNull final Symbol symbol, @Nullable final PsiElement invocationPoint) {
    // Derives the model symbol, then the relation symbol as seen from the invocation point. When
    // the model has an ActiveRecordType, the relation becomes a collection whose elements are
    // model instances. getName is overridden so the result keeps the relation's own name.
    final Symbol modelSymbol = RailsModelSymbol.createModelSymbol(symbol);
    final Symbol relationSymbol = RailsActiveRecordRelationSymbol.createRelationSymbolOf(symbol.getProject(), modelSymbol, invocationPoint);
    if (relationSymbol == null) {
      return REmptyType.INSTANCE;
    }

    final RType relationType = new RSymbolTypeImpl(relationSymbol);
    final ActiveRecordType instanceType = ActiveRecordType.createActiveRecordType(modelSymbol);
    if (instanceType == null) {
      return relationType;
    }

    return new RCollectionTypeImpl(relationType, instanceType) {
      @Override
      @Nullable
      public String getName() {
        return myOriginalType.getName();
      }};
  }

  @NotNull
  public static RType createActiveRecordAssociationType(
      @NotNull final Symbol symbol,
      @NotNull final RCall associationCall,
      @Nullable final PsiElement invocationPoint
  ) {
    // Resolves the model the association call refers to. The association kind and that model then
    // build the association symbol.
    final Symbol associationModelSymbol = SymbolUtil.getSymbolByContainer(AssociationsUtil.resolveToModel(associationCall));
    final Symbol associationSymbol = RailsActiveRecordAssociationSymbol.createAssociationSymbolOf(
        symbol.getProject(),
        AssociationsUtil.getAssociationType(associationCall),
        associationModelSymbol,
        invocationPoint
    );

    if (associationSymbol == null) {
      return REmptyType.INSTANCE;
    }

    final RSymbolType associationType = new RSymbolTypeImpl(associationSymbol);
    final ActiveRecordType instanceType = ActiveRecordType.createActiveRecordType(associationModelSymbol);
    if (instanceType == null) {
      return associationType;
    }

    // Singular associations wrap the association type and keep its name; plural ones become a
    // collection of model instances, as relations do.
    if (AssociationsUtil.isSingularAssociation(associationCall)) {
      return new RDelegatedType(associationType) {
        @Override
        @Nullable
        public String getName() {
          return myOriginalType.getName();
        }

        @Override
        @NotNull
        public String getPresentableName() {
          // If the association presents as "A" and the model instance as "M", the displayed name
          // is "A<M>".
          return String.format(
              "%s<%s>",
              myOriginalType.getPresentableName(),
              instanceType.getPresentableName()
          );
        }
      };
    } else {
      return new RCollectionTypeImpl(associationType, instanceType) {
        @Override
        @Nullable
        public String getName() {
          return myOriginalType.getName();
        }};
    }
  }

  @Nullable
  static RType createApplicationType(@NotNull final Project project, @Nullable final String projectName, @Nullable final String typeName) {
    // Matches only the name made of the project name, the tCOLON2 token's string and
    // "Application". When Rails::Application::Configurable is found, the result is the union of
    // both types; otherwise it is the application type alone.
    if (projectName != null && typeName != null && typeName.equals(projectName + RubyTokenTypes.tCOLON2.toString() + "Application")) {
      final Symbol symbol = SymbolUtil.findConstantByFQN(project, typeName);
      if (symbol == null) {
        return null;
      }

      final RSymbolTypeImpl application = new RSymbolTypeImpl(symbol);
      final Symbol configurable = SymbolUtil.findConstantByFQN(project, "Rails::Application::Configurable");
      final RType configurableType = configurable != null ? new RSymbolTypeImpl(configurable) : null;
      return (configurableType != null) ? RTypeUtil.union(application, configurableType) : application;
    } else {
      return null;
    }
  }

  @Nullable
  public static RType getActiveCalculationType(String methodName, RExpression expression, Symbol container) {
    // The column or operation names are read from the call that covers the expression, not from
    // the expression itself.
    RCall call = RubyPsiUtil.getCoveringRCall(expression);
    if(call == null) {
      return null;
    }
    List<RPsiElement> args = call.getArguments();
    boolean isCalculate = "calculate".equals(methodName);
    // && binds tighter than ||, so this rejects calls with no arguments, and calculate calls with
    // fewer than two.
    if(args.size() == 0 || isCalculate && args.size() < 2) {
      return null;
    }
    final String columnName;
    if(isCalculate) {
      // For calculate, the operation is taken from the first argument's text and then matched
      // against "count" and "average" below; the second argument names the column.
      methodName = RubyPsiUtil.getElementText(args.get(0));
      columnName = RubyPsiUtil.getElementText(args.get(1));
    } else {
      columnName = RubyPsiUtil.getElementText(args.get(0));
    }
    Project project = container.getProject();
    if("count".equals(methodName)) {
      // count and average have fixed result types and never look at the column, so the column
      // check comes after them.
      return ActiveRecordType.createTypeByDataType(project, "integer");
    }

    if("average".equals(methodName)) {
      return RTypeFactory.createTypeByFQN(project, "BigDecimal");
    }

    if(columnName == null) {
      return null;
    }

    // Other operations take the type of the container's field reader named after the column, as
    // visible from the expression; the result is null when there is no such reader.
    final Symbol child = Symbol.getSymbolByFilter(
        container,
        Symbol.Filter.byName(columnName).and(Symbol.Filter.byType(Type.FIELD_READER)),
        expression
    );
    return child != null ? RTypeFactory.createTypeBySymbol(child) : null;
  }

  /**
   * The call type is ignored; the schema type is always the "string" data type.
   */
  static RType getActiveResourceSchemaType(final Project project, final RubyCallType<?> callType) {
    return ActiveRecordType.createTypeByDataType(project, "string");
  }

  /**
   * Holds one type FQN per Rails version band, any of which may be null.
   */
  public static class RailsVersionDependentTypeComputable implements RSymbolBasedTypeComputable {
    private final String myRails22Type;
    private final String myRails23Type;
    private final String myRails30Type;
    private final String myRails31Type;
    private final String myRails42Type;

    public RailsVersionDependentTypeComputable(String rails22Type, String rails23Type, String rails30Type, String rails31Type, String rails42Type) {
      myRails22Type = rails22Type;
      myRails23Type = rails23Type;
      myRails30Type = rails30Type;
      myRails31Type = rails31Type;
      myRails42Type = rails42Type;
    }

    @NotNull
    @Override
    public RType getType(@NotNull Symbol symbol) {
      // Scans every module in the project, not only the symbol's own module; the first
      // Rails-enabled module that yields a non-null FQN decides the type.
      final Module[] modules = ModuleManager.getInstance(symbol.getProject()).getModules();
      for (Module module : modules) {
        if (RailsFacetUtil.hasRailsSupport(module)) {
          // Versions are tested newest first, so a 3.2 module matches the 3.1 test and gets
          // rails31Type; anything below 2.3 uses the 2.2 slot.
          String fqn = RailsUtil.isRails42OrHigher(module) ? myRails42Type :
                       RailsUtil.isRails31OrHigher(module) ? myRails31Type :
                       RailsUtil.isAttachedRails_3_0_OrHigher(module) ? myRails30Type :
                       RailsUtil.isAttachedRails_2_3_OrHigher(module) ? myRails23Type : myRails22Type;
          // A null slot does not fall back to an older slot; the scan just moves on to the next
          // module.
          if (fqn != null) {
            return RTypeFactory.createTypeByFQN(symbol.getProject(), fqn);
          }
        }
      }

      // Returned when no Rails-enabled module yields a type name.
      return REmptyType.INSTANCE;
    }
  }
}
