package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

@SuppressWarnings({"HardCodedStringLiteral"})
public class TextUtil extends RubyTextUtil {
  private static final Logger LOG = Logger.getInstance(TextUtil.class);

  private TextUtil() {
  }

  public static boolean isEol(char c) {
    return c == '\n' || c == '\r';
  }

  public static boolean isWhiteSpace(char c) {
    return c == ' ' || c == '\t' || c == '\f' || c == '\r' || c == '\u000B';
  }


  public static boolean isWhiteSpaceOrEol(char c) {
    return isWhiteSpace(c) || c == '\n';
  }

  public static char getOpenDelim(char c) {
    if (c == ')') {
      return '(';
    } else if (c == '>') {
      return '<';
    } else if (c == '}') {
      return '{';
    } else if (c == ']') {
      return '[';
    }
    return c;
  }

  public static char getCloseDelim(char c) {
    if (c == '(') {
      return ')';
    } else if (c == '<') {
      return '>';
    } else if (c == '{') {
      return '}';
    } else if (c == '[') {
      return ']';
    }
    return c;
  }

  public static boolean isRegexpModifier(char c) {
    return c == 'i' || c == 'x' || c == 'm' || c == 'o' || c == 'n' || c == 'e' || c == 's' || c == 'u';
  }

  public static String escapeComparisonForHTML(String string) {
    String result = string.replaceAll("<", "&lt;");
    result = result.replaceAll(">", "&gt;");
    return result;
  }

  public static String concat(String... strings) {
    StringBuilder result = new StringBuilder(strings[0]);
    for (int i = 1; i < strings.length; i++) {
      if (strings[i].length() > 0) {
        result.append(SPACE_STRING).append(strings[i]);
      }
    }
    return result.toString();
  }

  public static boolean isBraceLikeDelim(char c) {
    return isOpenBrace(c) || isCloseBrace(c) || c=='<'  || c=='>';
  }

  public static boolean isOpenBrace(char c) {
    return c=='(' || c=='{' || c=='[' ;
  }

  public static boolean isCloseBrace(char c) {
    return c==')' || c=='}' || c==']' ;
  }


  private static final String UNICODE_RANGE = "\\x7f-\\xff\\x{001C0}-\\x{10FFFF}";
  private static final String IDENT_PART_NO_DIGIT_ANY_CASE = "[_A-Za-z"+UNICODE_RANGE+"]";
  private static final String IDENT_PART_ANY_CASE = "[_A-Za-z0-9"+UNICODE_RANGE+"]";
  private static final String IDENT_PART_LOWER_CASE = "[_a-z"+UNICODE_RANGE+"&&[^\\p{Lu}]]";

  private static final String CONST_REGEXP = "[A-Z[\\p{Lu}]]" + IDENT_PART_ANY_CASE + "*";

  public static final Pattern CID_PATTERN = Pattern.compile("[_A-Za-z"+UNICODE_RANGE+"]"+IDENT_PART_ANY_CASE+"*");
  public static boolean isCID(@Nullable String content) {
    return content!=null && CID_PATTERN.matcher(content).matches();
  }

  private static final Pattern FIELD_PATTERN = Pattern.compile("@@?[_A-Za-z"+UNICODE_RANGE+"]"+IDENT_PART_ANY_CASE+"*");
  public static boolean isField(String content){
    return FIELD_PATTERN.matcher(content).matches();
  }

  private static final String METHOD_REGEXP = "[_A-Za-z0-9" + UNICODE_RANGE + "]+[!?]?";

  private static final Pattern DOT_FQ_REF_PATTERN = Pattern.compile(CONST_REGEXP + "(::" + CONST_REGEXP + ")*\\." + METHOD_REGEXP);
  private static final Pattern FQN_PATTERN = Pattern.compile(CONST_REGEXP + "(::" + CONST_REGEXP + ")*");
  private static final Pattern CID_OR_COLON_FQ_REF_PATTERN = Pattern.compile("(" + CONST_REGEXP + ")?(::" + CONST_REGEXP + ")*");
  public static final Pattern CONST_UPPERCASE_PATTERN = Pattern.compile("[A-Z[\\p{Lu}]][_A-Z0-9[\\p{Lu}]]*");
  private static final Pattern CONST_PATTERN = Pattern.compile(CONST_REGEXP);
  public static final Pattern IDENTIFIER_LOWERCASE_PATTERN = Pattern.compile("[_a-z][_a-z0-9]*");
  private static final Pattern FID_PATTERN = Pattern.compile(IDENT_PART_LOWER_CASE+IDENT_PART_ANY_CASE+"*[!?]");
  private static final Pattern AID_PATTERN = Pattern.compile(IDENT_PART_LOWER_CASE+IDENT_PART_ANY_CASE+"*=");

  public static boolean isFID(String content) { return FID_PATTERN.matcher(content).matches(); }
  public static boolean isAID(String content) {return AID_PATTERN.matcher(content).matches(); }
  public static boolean isConstId(String content) {return CONST_PATTERN.matcher(content).matches();  }

  public static final Pattern INTEGER_PATTERN = Pattern.compile("^[-+]?\\d+$");
  public static final Pattern METHOD_NAME_PATTERN = Pattern.compile(METHOD_REGEXP);
  public static final Pattern IDENTIFIER_PATTERN = Pattern.compile(IDENT_PART_LOWER_CASE+IDENT_PART_ANY_CASE+"*");
  public static boolean isIdentifier(String content) {return IDENTIFIER_PATTERN.matcher(content).matches();  }
  public static boolean isMethodName(String content) {return METHOD_NAME_PATTERN.matcher(content).matches();  }

  public static boolean isDotFullyQualifiedRef(String content) {
    return DOT_FQ_REF_PATTERN.matcher(content).matches();
  }
  public static boolean isCIDOrColonQualifiedReference(String content) {
    return CID_OR_COLON_FQ_REF_PATTERN.matcher(content).matches();
  }

  public static boolean isClassOrModuleFqn(String content) {
    return FQN_PATTERN.matcher(content).matches();
  }

  public static boolean isQuote(char c) {
    return c=='"' || c=='\'' ;
  }

  public static char getCorrespondingChar(char c) {
    if (isOpenBrace(c)) {
      return getCloseDelim(c);
    } else if (isCloseBrace(c)) {
      return getOpenDelim(c);
    } else if (isQuote(c)) {
      return c;
    } else if (c=='/' || c=='`') {
      return c;
    }
    // no corresponding character
    return (char)0xFFFF;
  }

  public static final String EMPTY_STRING = "";
  public static final String SPACE_STRING = " ";

  @NotNull
  public static String wrapInParens(@NotNull String s) {
    return "(" + s + ")";
  }

  public static String removeQuoting(@NonNls @Nullable String s) {
    if (s != null && s.length()>1) {
      if (s.startsWith("\"") && s.endsWith("\"")) {
        return s.substring(1, s.length() - 1);
      } else if (s.startsWith("'") && s.endsWith("'")) {
        return s.substring(1, s.length() - 1);
      } else if (s.startsWith("%q")) {
        if (s.length()>2) {
          return s.substring(3, s.length() - 1);
        } else {
          return "";
        }
      }
    }
    return s;
  }

  public static final Pattern NUMBERED_PARAMETER_PATTERN = Pattern.compile("@[1-9][0-9]?");

  public static void flattern(RPsiElement element, ArrayList<? super String> items) {
    if (element instanceof RArray) {
      for (RPsiElement psiItem : ((RArray) element).getElements()) {
        flattern(psiItem, items);
      }
    } else if (element instanceof RWords) {
      String text = element.getText();
      if (text.startsWith("%w")) {
        String[] strings = text.substring(3, text.length() - 1).split(" ");
        Collections.addAll(items, strings);
      } else {
        LOG.error("Unexpected literal:\n"+text);
      }
    } else if (element instanceof RStringLiteral) {
      items.add((removeQuoting(element.getText())));
    }
  }
  public static String arrayToString(@Nullable RArray array) {
    PsiElement firstChild = array != null && array.getChildren().length > 0 ? array.getChildren()[0] : null;
    if (!(firstChild instanceof RListOfExpressions)) return "";
    final StringBuilder builder = new StringBuilder();
    final RListOfExpressions list = (RListOfExpressions)firstChild;
    final List<RPsiElement> elements = list.getElements();
    final Iterator<RPsiElement> i = elements.iterator();
    while (i.hasNext()) {
      final RPsiElement element = i.next();
      builder.append(removeQuoting(element.getText()));
      if (i.hasNext()) {
        builder.append(", ");
      }
    }
    return builder.toString();
  }

  public static String chomp(String s) {
    s = StringUtil.trimEnd(s, "\n");
    return StringUtil.trimEnd(s, "\r");
  }

  public static boolean isAnyID(String name) {
    return isCID(name) || isFID(name) || isAID(name);
  }

  public static boolean isInteger(@NotNull String versionText) {
    return INTEGER_PATTERN.matcher(versionText).matches();
  }

  @NotNull
  public static String trimTrailingSlashes(@Nullable String url) {
    if (url==null) return "";
    for(int i=url.length()-1;i>=0;i--) {
      if (url.charAt(i)!='/' && url.charAt(i)!='\\') {
        return url.substring(0,i+1);
      }
    }
    return "";
  }

  public static int getIndentSizeForLineAtOffset(@NotNull CharSequence charSequence, int offset) {
    int result = 0;
    int i = offset;
    while(i < charSequence.length() && Character.isWhitespace(charSequence.charAt(i))) i++;
    for(i-=1; i >= 0; --i) {
      char c = charSequence.charAt(i);
      if (c == '\n') {
        return result;
      }
      if (Character.isWhitespace(c)) {
        result++;
      } else {
        result = 0;
      }
    }
    return result;
  }

  public static int getFirstIndentSize(@NotNull CharSequence text) {
    int i = 0;
    while (i<text.length() && text.charAt(i) == '\n') i++;
    int result = 0;
    while (i+result<text.length() && isWhiteSpace(text.charAt(i+result))) result++;
    return result;
  }

  public static boolean isNumberedParameter(String content){
    return NUMBERED_PARAMETER_PATTERN.matcher(content).matches();
  }

}
