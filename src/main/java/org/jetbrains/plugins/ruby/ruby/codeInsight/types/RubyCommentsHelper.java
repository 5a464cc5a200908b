package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDReturnTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDTypeTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;

/**
 * Reads types from documentation comments (given without their leading #): YARD tags (@return,
 * @type) and the result part of RDoc call-seq lines ("obj.name(args) -> Type").
 */
public final class RubyCommentsHelper {
  /**
   * "... -> Type" or "... => Type" where the type is a constant path; lower-case results in
   * call-seq lines ("-> new_str") name values, not classes.
   */
  private static final Pattern CALL_SEQ_RESULT = Pattern.compile("(?:->|=>|→)\\s*((?:::)?[A-Z]\\w*(?:::[A-Z]\\w*)*)\\s*$");

  /**
   * Static helpers only.
   */
  private RubyCommentsHelper() {
  }

  /**
   * The union of the types of the @return tags, or EMPTY when there is none.
   */
  @NotNull
  public static SerializableType getYARDReturnType(@NotNull List<YARDTag> yardTags) {
    List<SerializableType> types = new ArrayList<>();
    for (YARDTag tag : yardTags) {
      // Tags without a type are skipped, so a bare "@return" adds no empty member to the union.
      if (tag instanceof YARDReturnTag && !SerializableTypeUtil.isEmpty(((YARDReturnTag)tag).getType())) {
        types.add(((YARDReturnTag)tag).getType());
      }
    }
    // The EMPTY constant itself, which lets callers test the result by reference.
    if (types.isEmpty()) return SerializableTypeUtil.EMPTY;
    // A single type is returned as it is, not wrapped in a one-member union.
    return types.size() == 1 ? types.get(0) : SerializableTypeUtil.createUnionType(types);
  }

  @NotNull
  public static SerializableType extractReturnTypeFromComment(@NotNull String helpWithoutSharps) {
    return extractReturnTypeFromComment(helpWithoutSharps, true);
  }

  /**
   * @param checkYARDTags whether @return tags in the text are read first; callers that have read
   *                      them already pass false
   * @return the type the comment gives for a result, or EMPTY
   */
  @NotNull
  public static SerializableType extractReturnTypeFromComment(@NotNull String helpWithoutSharps, boolean checkYARDTags) {
    if (checkYARDTags) {
      SerializableType yardType = getYARDReturnType(YARDParser.parse(helpWithoutSharps));
      // @return tags win; call-seq lines are read only when no tag gives a type.
      if (yardType != SerializableTypeUtil.EMPTY) return yardType;
    }
    // LinkedHashSet drops repeated names: two lines ending "-> String" give String once, not a
    // union; first-seen order is kept.
    Set<String> names = new LinkedHashSet<>();
    for (String line : StringUtil.splitByLines(helpWithoutSharps)) {
      // The type must end the trimmed line: "str.upcase -> String" gives String, "-> Foo::Bar"
      // gives Foo::Bar, "-> String or nil" and "-> new_str" give nothing.
      Matcher matcher = CALL_SEQ_RESULT.matcher(line.trim());
      if (matcher.find()) {
        names.add(matcher.group(1));
      }
    }
    if (names.isEmpty()) return SerializableTypeUtil.EMPTY;
    List<SerializableType> types = new ArrayList<>();
    for (String name : names) {
      types.add(SerializableTypeUtil.createQualifiedType(name));
    }
    return types.size() == 1 ? types.get(0) : SerializableTypeUtil.createUnionType(types);
  }

  /**
   * The type that an @type tag states for the variable: a tag naming it, or, when unnamed tags are
   * allowed (a single assignment), a tag without a name. Null when the comment states none.
   */
  @Nullable
  public static SerializableType extractYARDVariableTypeAnnotationFromComment(@Nullable String helpWithoutSharps,
                                                                              @Nullable String variableName,
                                                                              boolean allowUnnamed) {
    if (helpWithoutSharps == null) return null;
    SerializableType unnamed = null;
    for (YARDTag tag : YARDParser.parse(helpWithoutSharps)) {
      if (!(tag instanceof YARDTypeTag)) continue;
      YARDTypeTag typeTag = (YARDTypeTag)tag;
      String name = typeTag.getName();
      if (StringUtil.isEmpty(name)) {
        // Only the first unnamed tag is kept; a tag naming the variable, later in the text, still
        // wins over it.
        if (allowUnnamed && unnamed == null) unnamed = typeTag.getType();
      }
      else if (name.equals(variableName)) {
        // Exact, case-sensitive match; with a null variableName only unnamed tags can count.
        return typeTag.getType();
      }
    }
    return unnamed;
  }

  /**
   * The name as a constant path: trimmed, without a leading "::", with nil, true and false as
   * their classes.
   */
  @NotNull
  public static String normalizeTypeName(@NotNull String typeName) {
    String name = typeName.trim();
    // One leading "::" is removed before the checks below, so "::nil" gives NilClass and
    // "::Foo::Bar" gives "Foo::Bar".
    if (name.startsWith("::")) name = name.substring(2);
    switch (name) {
      case "nil":
        return "NilClass";
      case "true":
        return "TrueClass";
      case "false":
        return "FalseClass";
      default:
        return name;
    }
  }
}
