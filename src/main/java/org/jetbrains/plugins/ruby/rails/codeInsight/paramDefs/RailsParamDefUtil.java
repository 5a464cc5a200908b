/*
 * Collects static factories that build parameter definitions for Rails call arguments: references
 * to actions, controllers, models, associations, files, assets, views and status codes, plus
 * option hashes for render, url_for, finders, validations, callbacks and associations. Simple
 * factories construct one definition object, and their overloads fill in default arguments.
 * Dependent factories take the name or index of another argument and wrap it in a
 * ResolvingParamDependency or an ArgumentValueParamDependency. Hash factories reuse each other
 * through chained add and merge calls, so editing a shared hash changes every hash that merges it.
 * associationSourceRef is the one factory whose dependency runs its own lookup against the call
 * context.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.AnyParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ArgumentValueParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ResolvingParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefComplexString;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider.*;

/**
 * Every member is static and the class holds no fields, so the factories can be called in any
 * order.
 */
public class RailsParamDefUtil {
  /**
   * Delegates with a null controller name, so no ResolvingParamDependency is created and the
   * action reference has nothing to resolve against.
   */
  public static ParamDefExpressionConvertable actionRef(){
    return actionRef(null);
  }

  @NotNull
  public static ParamDefExpressionConvertable actionRef(String controllerName) {
    // A null name gives a null dependency, not a dependency on a null name; routesGenerateOptions
    // passes "controller", the key that sits beside action in its hash.
    return new ActionMethodRefParam(
        controllerName != null ?
      new ResolvingParamDependency(controllerName) :
      null
    );
  }

  @NotNull
  public static ParamDefExpressionConvertable actionWithChildrenRef() {
    return actionWithChildrenRef(null);
  }

  /**
   * Follows the same null-means-no-dependency rule as actionRef but builds
   * ActionWithChildrenRefParam; the filter hashes wrap it in array(...) for only and except.
   */
  @NotNull
  public static ParamDefExpressionConvertable actionWithChildrenRef(String controllerName) {
    return new ActionWithChildrenRefParam(
      controllerName != null ?
        new ResolvingParamDependency(controllerName) :
        null
    );
  }

  /**
   * Accepts any value through AnyParamDef, wrapped in excludeRSymbolsFilter with the bundle key
   * for the forbidden-symbol warning.
   */
  @NotNull
  public static ParamDefExpressionConvertable associationsJoinTable(){
    return NewBaseParamDefProvider.excludeRSymbolsFilter(
      AnyParamDef.getInstance(),
      RBundle.message("inspection.paramdef.warning.forbidden.rsymbol.in.assoc.class_name")
    );

  }

  @NotNull
  public static ParamDefExpressionConvertable associationRef() {
    return new AssociationRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable associationAsRef() {
    return new AssociationAsRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable associationSourceRef() {
    // The dependency is evaluated per call context and yields association symbols reached through
    // the through option; each early exit returns an empty list, so the definition simply has
    // nothing to offer.
    return new RailsModelAssociationRefParam(new ParamDependency<List<? extends Symbol>>() {
      @Override
      @NotNull
      public List<? extends Symbol> getValue(@NotNull RubyCallArgumentContext context) {
        RPsiElement element = context.getArgumentElement();
        // Without a scope symbol for the argument there is nothing to search associations on.
        Symbol contextSymbol = SymbolUtil.getScopeContextWithCaching(element);
        if(contextSymbol == null) return Collections.emptyList();

        // The source option only has meaning beside through; for has_many :tags, through:
        // :taggings, source: :tag the value of through is read here.
        RAssoc assoc = context.getArgument("through");
        if(assoc == null) return Collections.emptyList();
        // The value is evaluated as a string or symbol element, so :taggings gives taggings;
        // StringUtil.isEmpty below covers both a null and an empty result.
        String associationName = RubyInterpretUtil.evaluateStringOrSymbolElement(assoc.getValue());

        if(StringUtil.isEmpty(associationName)) return Collections.emptyList();
        
        // Each resolved element is mapped to its symbol, and mapNotNull drops elements without
        // one, so the list can be shorter than the resolved elements.
        List<? extends Symbol> associationSymbols =
          ContainerUtil.mapNotNull(AssociationsUtil.findAndResolveAssociation(contextSymbol, associationName, element),
                          new Function<RElementWithFQN, Symbol>() {
                            public Symbol fun(RElementWithFQN el) {
                              return SymbolUtil.getSymbolByContainer(el);
                            }
                          });

        return associationSymbols;
      }
    });
  }

  @NotNull
  public static ParamDefExpressionConvertable attributeRef(){
    return new AttributeRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable controllerPublicMethodRef(boolean showRailsActionsWarning) {
    return new ControllerMethodRefParam(Visibility.PUBLIC, showRailsActionsWarning);
  }

  @NotNull
  public static ParamDefExpressionConvertable controllerRef() {
    // Defaults the lookup item type to LookupItemType.String.
    return controllerRef(LookupItemType.String);
  }

  @NotNull
  public static ParamDefExpressionConvertable controllerRef(LookupItemType type) {
    return new ControllerRefParam(type);
  }

  @NotNull
  public static ParamDefExpressionConvertable controllerWithActionRef(){
    // Combines a controller reference and an action reference, the latter with no controller
    // dependency, into one complex string definition.
    return new ParamDefComplexString(
      controllerRef(),
      actionRef()
    );
  }

  @NotNull
  public static ParamDefExpressionConvertable fileRef(){
    // The overloads add defaults one step at a time, so fileRef() ends as new FileRefParam(true,
    // null, false): global only, no root method, directory false.
    return fileRef(true);
  }

  @NotNull
  public static ParamDefExpressionConvertable fileRef(boolean globalOnly){
    return fileRef(globalOnly, null);
  }

  @NotNull
  public static ParamDefExpressionConvertable fileRef(boolean globalOnly, String rootMethod) {
    return fileRef(globalOnly, rootMethod, false);
  }

  @NotNull
  public static ParamDefExpressionConvertable fileRef(boolean globalOnly, String rootMethod, boolean directory) {
    return new FileRefParam(globalOnly, rootMethod, directory);
  }

  @NotNull
  public static ParamDefExpressionConvertable helperRef() {
    // Defaults includeOnlyRealFiles to false.
    return helperRef(false);
  }

  @NotNull
  public static ParamDefExpressionConvertable helperRef(boolean includeOnlyRealFiles) {
    return new HelperRefParam(includeOnlyRealFiles);
  }

  @NotNull
  public static ParamDefExpressionConvertable imageRef(){
    // Unlike scriptRef and stylesheetRef, this passes a fourth argument, false; the two strings
    // are a method name and a bundle message key, passed as they stand.
    return new AssetRefParam(
      "getImagesRootURL",
      "inspection.paramdef.image.warning",
      AssetsGroup.IMAGES,
      false
    );
  }

  @NotNull
  public static ParamDefExpressionConvertable inverseAssocRef(){
    return new InverseOfRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable joinFieldRef(int modelRef){
    // modelRef is an argument index handed directly to ResolvingParamDependency.
    return new JoinFieldRefParam(new ResolvingParamDependency(modelRef));
  }

  @NotNull
  public static ParamDefExpressionConvertable layoutRef(){
    return new LayoutRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable mailboxRef() {
    return new MailboxRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable migrationRef() {
    // Passes -1 twice, which the overload below turns into two null dependencies.
    return migrationRef(-1, -1);
  }

  @NotNull
  public static ParamDefExpressionConvertable migrationRef(int modelRef, int tableName) {
    // A negative index means no dependency; hasOneManyCommonHashParams calls migrationRef(0, -1),
    // which resolves the model from index 0 and leaves the table name unset.
    return new MigrationFieldRefParam(
      modelRef >= 0 ? new ResolvingParamDependency(modelRef) : null,
      tableName >= 0 ? new ArgumentValueParamDependency(tableName) : null
    );
  }

  @NotNull
  public static ParamDefExpressionConvertable modelRef(){
    return new ModelRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable modelClassRef() {
    // Filters the shared RailsModelClassRefParam.INSTANCE through excludeRSymbolsFilter with no
    // custom message, unlike associationsJoinTable.
    return NewBaseParamDefProvider.excludeRSymbolsFilter(RailsModelClassRefParam.INSTANCE);
  }

  @NotNull
  public static ParamDefExpressionConvertable modelMethodRef(){
    // Method references are looked up against ActiveRecord::Base; the primary_key option in
    // hasOneManyCommonHashParams uses this factory.
    return NewBaseParamDefProvider.methodRef("ActiveRecord::Base");
  }

  @NotNull
  public static ParamDefExpressionConvertable partialRef(){
    return new PartialRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable relRef(){
    // Restricts the value to this fixed list of plain strings.
    return NewBaseParamDefProvider.oneOf(
      "alternate", "stylesheet", "start", "next", "prev", "contents",
      "index", "glossary", "copyright", "chapter", "section", "subsection",
      "appendix", "help", "bookmark", "tag"
    );
  }

  @NotNull
  public static ParamDefExpressionConvertable scriptRef(){
    return new AssetRefParam("getJavascriptsRootURL", "inspection.paramdef.script.warning", AssetsGroup.JAVASCRIPTS);
  }

  @NotNull
  public static ParamDefExpressionConvertable statusCodeRef(){
    return new StatusCodeRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable stylesheetRef(){
    return new AssetRefParam("getStylesheetsRootURL", "inspection.paramdef.stylesheet.warning", AssetsGroup.STYLESHEETS);
  }

  @NotNull
  public static ParamDefExpressionConvertable tableColumnTypeRef() {
    // Each name in ActiveRecordType.COLUMN_TYPES is passed through s and collected into an Object
    // array, so adding a column type there extends the accepted values here.
    return NewBaseParamDefProvider.oneOfStringsOrSymbols(ContainerUtil.map2Array(ActiveRecordType.COLUMN_TYPES, Object.class, new Function<String, Object>() {
      public Object fun(String s) {
        return s(s);
      }
    }));
  }

  @NotNull
  public static ParamDefExpressionConvertable tableNameRef(){
    return new TableNameRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable viewRef() {
    return viewRef(null);
  }

  @NotNull
  public static ParamDefExpressionConvertable viewRef(String path) {
    // Uses the same null rule as actionRef: without a path, the view reference has no dependency.
    return new ViewRefParam(
      path != null ?
      new ResolvingParamDependency(path) :
      null
    );
  }

  @NotNull
  public static ParamDefExpressionConvertable urlRef(){
    return new UrlRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable usedAssociationRef(){
    // Uses the no-argument constructor, unlike associationSourceRef, which supplies a dependency
    // computed from through.
    return new RailsModelAssociationRefParam();
  }

  @NotNull
  public static ParamDefExpressionConvertable linkToMethods() {
    return NewBaseParamDefProvider.oneOfStringsOrSymbols(
      s("get"), s("post"), s("put"), s("delete"), s("head")
    );
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash oldBeforeFilterHash() {
    // except and only each take an array of action references, and beforeFilterHash builds on this
    // result.
    return hash()
    .add(s("except"), array(actionWithChildrenRef()))
    .add(s("only"), array(actionWithChildrenRef()));
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash beforeFilterHash(){
    // Adds if and unless on top of oldBeforeFilterHash, giving four keys in total.
    return oldBeforeFilterHash()
    .add(s("if"), instanceMethodRef())
    .add(s("unless"), instanceMethodRef());
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash callbacksHash() {
    // Methods for if and unless are looked up on ActiveRecord::Base and offered as symbols.
    ParamDefExpressionConvertable methodRefConv = NewBaseParamDefProvider.methodRef("ActiveRecord::Base", LookupItemType.Symbol);

    return hash()
      .add(s("if"), either(null, methodRefConv))
      .add("unless", either(null, methodRefConv))
      .add("prepend", NewBaseParamDefProvider.bool());
  }

  @NotNull
  public static ParamDefExpressionConvertable activeRecordFinderIncludesListItem() {
    // An includes item is either a nested hash or the name of an association used in the model.
    return either(hash(true), usedAssociationRef());
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash numericalityParamsHash() {
    // Merging runs three levels deep: specialValidatorsParamsHash adds message and merges
    // validatorsEachParamsHash, which adds allow_nil and allow_blank and merges
    // validationMethodParamsHash, so the result holds these eight keys plus six more.
    return hash()
      .add(s("only_integer"), null)
      .add(s("greater_than"), null)
      .add(s("greater_than_or_equal_to"), null)
      .add(s("equal_to"), null)
      .add(s("less_than"), null)
      .add(s("less_than_or_equal_to"), null)
      .add(s("odd"), null)
      .add(s("even"), null)
      .merge(specialValidatorsParamsHash());
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash validationMethodParamsHash() {
    // on is limited to save, create or update; validatorsEachParamsHash,
    // specialValidatorsParamsHash and numericalityParamsHash all reach this hash through merge.
    return hash()
			.add(s("if"), instanceMethodRef())
			.add(s("unless"), instanceMethodRef())
			.add(s("on"), oneOf(s("save"), s("create"), s("update")));
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash validatorsEachParamsHash() {
    return hash()
			.add(s("allow_nil"), null)
			.add(s("allow_blank"), null)
			.merge(validationMethodParamsHash());
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash specialValidatorsParamsHash() {
    return hash()
			.add(s("message"), null)
			.merge(validatorsEachParamsHash());
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash renderParamDefHash(){
    // action accepts either an action or a view reference, template and file both use viewRef with
    // no path, and keys added with null get no value definition here.
    return hash(true)
      .add(s("action"), either(actionRef(), viewRef()))
      .add(s("text"), null)
      .add(s("template"), viewRef())
      .add(s("partial"), partialRef())
      .add(s("layout"), layoutRef())
      .add(s("status"), statusCodeRef())
      .add(s("nothing"), null)
      .add(s("object"), null)
      .add(s("use_full_path"), null)
      .add(s("locals"), null)
      .add(s("content_type"), mayBeOneOf(
        "text/plain",
        "text/html",
        "text/javascript",
        "text/css",
        "text/calendar",
        "text/csv",
        "application/xml",
        "application/rss+xml",
        "application/atom+xml",
        "application/x-yaml",
        "multipart/form-data",
        "application/x-www-form-urlencoded",
        "application/json"
      ))
      .add(s("location"), null)
      .add(s("inline"), null)
      .add(s("type"), mayBeOneOf(
        s("builder")
      ))
      .add(s("xml"), null)
      .add(s("json"), null)
      .add(s("js"), null)
    .add(s("callback"), null)
    .add(s("collection"), null)
    .add(s("spacer_template"), null)
    .add(s("as"), null)
    .add(s("file"), viewRef());
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash routesGenerateOptions(){
		// urlForOptionsParamDefHash merges this hash, so changes here also affect the url_for
		// options.
		return hash()
      .add(s("action"), actionRef("controller"))
      .add(s("controller"), controllerRef())
      .add(s("generate_all"), null)
      .add(s("method"), linkToMethods())
      .add(s("use_route"), null)
    ;
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash urlForOptionsParamDefHash(){
      // Adds URL-building keys, then merges routesGenerateOptions, which brings in action,
      // controller, generate_all, method and use_route.
      return hash(true)
      .add(s("anchor"), null)
      .add(s("escape"), null)
      .add(s("host"), null)
      .add(s("only_path"), null)
      .add(s("password"), null)
      .add(s("port"), null)
      .add(s("protocol"), null)
      .add(s("skip_relative_url_root"), null)
      .add(s("trailing_slash"), null)
      .add(s("user"), null)
      .merge(
        routesGenerateOptions()
      )
    ;
  }

  @NotNull
  public static NewBaseParamDefProvider.Hash findersParamsHash() {
    // include takes a list whose items follow activeRecordFinderIncludesListItem, conditions takes
    // array(null), and readonly takes a boolean.
    return hash()
		.add(s("conditions"), array(null))
		.add(s("order"), null)
		.add(s("group"), null)
		.add(s("limit"), null)
		.add(s("offset"), null)
		.add(s("joins"), null)
		.add(s("include"), arrayOf(activeRecordFinderIncludesListItem()))
		.add(s("select"), null)
		.add(s("from"), null)
		.add(s("readonly"), bool())
		.add(s("lock"), null);
  }
	
	@NotNull
  public static NewBaseParamDefProvider.Hash associationsCommonHashParams() {
    // class_name reuses the symbol-filtered model class reference, validate accepts any value, and
    // autosave takes a boolean.
    return hash()
			.add(s("class_name"), modelClassRef())
			.add(s("validate"), any())
			.add(s("autosave"), bool());
  }

  /**
   * Returns hash description for has_one or has_many associations.
   *
   * @return hash params for has_one or has_many associations.
   */
  @NotNull
  public static NewBaseParamDefProvider.Hash hasOneManyCommonHashParams(){
    // foreign_key resolves the model from index 0 through migrationRef(0, -1), source depends on
    // the through value of the same call, and source_type reuses modelClassRef.
    return hash()
			.add(s("as"), associationAsRef())
			.add(s("autosave"), bool())
			.add(s("foreign_key"), migrationRef(0, -1))
			.add(s("foreign_type"), any())
			.add(s("inverse_of"), inverseAssocRef())
			.add(s("primary_key"), modelMethodRef())
			.add(s("source"), associationSourceRef())
			.add(s("source_type"), modelClassRef())
			.add(s("through"), usedAssociationRef())
			.add(s("validate"), bool());
  }

	
	@NotNull
  public static NewBaseParamDefProvider.Hash calculationsOptionsHash() {
    // distinct is the only key with a definition, a boolean; every other key is added with null.
    return hash()
		.add(s("conditions"), null)
		.add(s("joins"), null)
		.add(s("include"), null)
		.add(s("order"), null)
		.add(s("group"), null)
		.add(s("select"), null)
		.add(s("distinct"), bool())
		.add(s("from"), null);
  }


  public static NewBaseParamDefProvider.Hash tableColumnChangeParamDefHash(){
    // Only the null key carries a definition, a boolean; the size and default keys are added with
    // null.
    return hash(true)
        .add(s("limit"), null)
        .add(s("precision"), null)
        .add(s("scale"), null)
        .add(s("default"), null)
        .add(s("column"), null)
        .add(s("null"), NewBaseParamDefProvider.bool());
  }

}
