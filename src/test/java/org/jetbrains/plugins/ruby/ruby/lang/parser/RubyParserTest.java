/*
 * Checks the Ruby parser by turning short snippets into PSI files and comparing an indented dump
 * of each resulting AST with an expected text block. The tree helper first asserts that the parsed
 * text matches the input exactly. It then walks the children of the top-level compound statement,
 * and print recurses through them, listing only composite nodes and error elements, so tokens and
 * whitespace never appear. One test also runs the annotator over every element of a set of valid
 * sources and fails on any ERROR annotation. The error tests check the messages of the error nodes
 * and that the nodes after an error still appear.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.nio.file.Path;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.annotator.RubyAnnotator;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Parsing Ruby samples gives the tree of element types that the PSI classes are made for. */
class RubyParserTest {
  /**
   * Set once in start before any test runs and shared by all tests; only its project is read, to
   * create PSI files.
   */
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
  }

  /** The inner nodes under the file's compound statement, one a line, indented by depth; errors as "error: text". */
  private static String tree(String text) {
    // The name a.rb and RubyLanguage make the factory build a Ruby file from the text; getNode
    // gives the AST root that is walked below.
    ASTNode file = PsiFileFactory.getInstance(host.project).createFileFromText("a.rb", RubyLanguage.INSTANCE, text).getNode();
    // The tree must reproduce every input character, so a parser that drops or duplicates text
    // fails here before any structure is compared.
    assertEquals(text, file.getText());
    StringBuilder out = new StringBuilder();
    // The dump starts below the file's compound statement, so neither the file node nor that
    // wrapper appears in the expected text; if findChildByType found none, getFirstChildNode would
    // throw, so every snippet must produce one.
    for (ASTNode child = file.findChildByType(RubyElementTypes.COMPOUND_STATEMENT).getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Top-level statements are printed at depth 0, which is why each expected block starts at
      // the text block's left margin.
      print(child, 0, out);
    }
    return out.toString();
  }

  /**
   * Appends one line for each composite node or error element, indented two spaces per level of
   * depth, then recurses into every child at depth + 1.
   */
  private static void print(ASTNode node, int depth, StringBuilder out) {
    // The error check comes before the leaf check because an error element with no children must
    // still be printed.
    boolean error = node.getPsi() instanceof PsiErrorElement;
    // Leaves are dropped, so for x + 1 the dump shows the math binary expression with its
    // identifier and integer nodes but no plus sign.
    if (node.getFirstChildNode() == null && !error) return;
    // Ordinary nodes print the text of their element type, which gives names such as math binary
    // expression; error nodes print their description after error: instead.
    out.append("  ".repeat(depth)).append(error ? "error: " + ((PsiErrorElement)node.getPsi()).getErrorDescription() : node.getElementType()).append('\n');
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) print(child, depth + 1, out);
  }

  @Test
  void definitions() {
    // The empty method body still prints as Body statement, with no compound statement beneath it.
    // Each parameter kind gets its own node type: b = 1 is a predefined argument holding the
    // identifier and the integer, *c is an array argument, the required keyword d: is a named
    // argument with only its identifier, **e is a hash argument and &f is a block argument.
    assertEquals("""
                   module
                     name
                       colon reference
                         constant
                         constant
                     Body statement
                       compound statement
                         class
                           name
                             constant
                           super class
                             constant
                           Body statement
                             compound statement
                               singleton method
                                 class object
                                   pseudo constant
                                 name
                                   function name
                                 function argument list
                                   argument
                                     identifier
                                   predefined argument
                                     identifier
                                     integer
                                   array argument
                                     identifier
                                   named argument
                                     identifier
                                   hash argument
                                     identifier
                                   block argument
                                     identifier
                                 Body statement
                   """, tree("module A::B\n  class C < D\n    def self.m(a, b = 1, *c, d:, **e, &f)\n    end\n  end\nend"));
  }

  @Test
  void callsCommandsAndBlocks() {
    // A parenthesised call followed by a brace block is wrapped in brace block call, and its block
    // body is a bare compound statement. The do block goes directly around the dot reference, with
    // no inner call node, and puts its body in a Body statement. A command without parentheses
    // becomes call, with its two arguments in a list of expressions.
    assertEquals("""
                   brace block call
                     call
                       dot reference
                         identifier
                         identifier
                       list of expressions
                         integer
                         integer
                     brace code block
                       block argument list
                         argument
                           identifier
                       compound statement
                         math binary expression
                           identifier
                           integer
                   call
                     identifier
                     list of expressions
                       string
                       symbol
                         function name
                   do block call
                     dot reference
                       identifier
                       identifier
                     do code block
                       block argument list
                         argument
                           identifier
                         argument
                           identifier
                       Body statement
                         compound statement
                           call
                             identifier
                             list of expressions
                               identifier
                   """, tree("foo.bar(1, 2) { |x| x + 1 }\nputs \"a\", :b\nobj.each do |k, v|\n  p k\nend"));
    // a block command goes on as the operand of the operator after it
    assertEquals("""
                   bool binary expression
                     dot reference
                       do block call
                         call
                           identifier
                           list of expressions
                             identifier
                         do code block
                           Body statement
                       identifier
                     identifier
                   """, tree("foo a do\nend.bar || c"));
  }

  @Test
  void controlStructures() {
    // The trailing unless puts the assignment first and the condition second inside the modifier
    // statement. In the while loop, i += 1 is a self assignment expression and i < 10 is a bool
    // matching expression. The rescue block holds the exception list, then the bound variable e,
    // then its own compound statement, all inside the begin block's Body statement.
    assertEquals("""
                   if statement
                     condition
                       identifier
                     compound statement
                       identifier
                     elsif block
                       condition
                         identifier
                       compound statement
                         identifier
                     else block
                       compound statement
                         identifier
                   unless modifier statement
                     assignment expression
                       identifier
                       integer
                     condition
                       identifier
                   while statement
                     condition
                       bool matching expression
                         identifier
                         integer
                     compound statement
                       self assignment expression
                         identifier
                         integer
                   case statement
                     identifier
                     when case
                       list of expressions
                         integer
                         integer
                       compound statement
                         symbol
                           function name
                   begin end block statement
                     Body statement
                       compound statement
                         call
                           identifier
                           list of expressions
                             constant
                       rescue block
                         list of expressions
                           constant
                         identifier
                         compound statement
                           retry statement
                       ensure block
                         compound statement
                           identifier
                   """, tree("if a then b elsif c then d else e end\nx = 1 unless y\nwhile i < 10 do i += 1 end\n" +
                             "case v when 1, 2 then :a end\nbegin; raise E; rescue E => e; retry; ensure; z; end"));
  }

  @Test
  void literalsAndStrings() {
    // The double-quoted string and the regexp each hold an expression substitution with its own
    // compound statement. The single-quoted string and %w words print as non interpolated nodes
    // with nothing beneath them. The label key a: prints as Assoc key, while "b" => keeps a string
    // node; nil prints as pseudo constant.
    assertEquals("""
                   array
                     list of expressions
                       integer
                       float
                       string
                         expression substitution
                           compound statement
                             identifier
                       non interpolated string
                       symbol
                         function name
                       non interpolated words
                       assoc list
                         assoc
                           Assoc key
                           integer
                         assoc
                           string
                           integer
                       range expression
                         integer
                         integer
                       regexp
                         expression substitution
                           compound statement
                             integer
                       pseudo constant
                   """, tree("[1, 2.5, \"s#{x}y\", 's', :sym, %w[a b], {a: 1, \"b\" => 2}, 1..2, /re#{1}/i, nil]"));
  }

  @Test
  void assignments() {
    // ||= yields the same self assignment node as +=, and the index target h[:k] prints as an
    // array reference holding the receiver and a list of expressions.
    assertEquals("""
                   multi assignment expression
                     list of expressions
                       identifier
                       identifier
                     list of expressions
                       integer
                       integer
                   self assignment expression
                     instance variable
                     integer
                   assignment expression
                     array reference
                       identifier
                       list of expressions
                         symbol
                           function name
                     identifier
                   assignment expression
                     colon reference
                       constant
                       constant
                     integer
                   """, tree("a, b = 1, 2\n@x ||= 3\nh[:k] = v\nA::C = 1"));
  }

  @Test
  void operatorsBindByPrecedence() {
    // In a + b * c ** 2 - -d, ** binds tightest, then *, then + and -, which group from the left,
    // so the outer node is the subtraction with the unary minus on its right. In the second line,
    // and binds loosest, with not w as its right operand, and || holds the && node on its left.
    // The ternary's condition wraps the == comparison.
    assertEquals("""
                   math binary expression
                     math binary expression
                       identifier
                       math binary expression
                         identifier
                         math binary expression
                           identifier
                           integer
                     negative expression
                       identifier
                   bool binary expression
                     bool binary expression
                       bool binary expression
                         bool negative expression
                           identifier
                         identifier
                       identifier
                     bool negative expression
                       identifier
                   ternary expression
                     condition
                       bool matching expression
                         identifier
                         identifier
                     identifier
                     identifier
                   """, tree("a + b * c ** 2 - -d\n!x && y || z and not w\na == b ? c : d"));
  }

  /** Valid Ruby of these forms gets no parse error and no error of the annotator. */
  @Test
  void validFormsParseWithoutErrors() {
    // Each source is parsed on its own. They cover argument lists spread over lines, super calls
    // used as operands, block parameters on their own line, setter names in alias, ... forwarding,
    // anonymous splats, a heredoc passed as an argument, and while or until conditions continued
    // onto the next line.
    String[] sources = {
      "foo(1) { 2 }", "word.size.downto(1) { |len| len }", "TSort.each_strongly_connected_component(a, b) {|c| c }",
      "foo(\n  1,\n  2\n)", "@logdev.write(\n  format(x))", "def m\n  return self.new(\n    a, b)\nend",
      "@list << res = measure(x)", "x = 1 + a = 2",
      "super(all) | list", "super(name).upcase", "x = super(name) + \"!\"", "super(name) && y", "super({ a: 1 }.merge(b))",
      "h.each {\n  |k, v|\n  p k\n}", "h.each do\n  |k, v|\n  p v\nend", "alias sev_threshold= level=", "alias set_banner banner=",
      "def initialize(...)\n  foo(...)\nend", "class A\n  def self.dump_stream *objects\n  end\nend",
      "def h(o, &b)\n  if try_compile(<<\"SRC\", o, &b)\n#{cpp_include(o)}\nSRC\n    1\n  end\nend",
      "def pair(\n  a,\n  b\n)\n  a + b\nend", "def initialize(\n  id:,\n  total: 0\n)\n  @id = id\nend",
      "def d(\n  name,\n  present = true,\n  value = values.fetch(name) { present = false }\n)\nend",
      "def f(*, **)\n  1\nend", "[1].select do |c|\n  c\nend.sort_by do |c|\n  c\nend",
      "def m\n  while $v ||\n      $w do\n    $h += 1\n  end\nend\nclass C\n  until $v or\n\n      $w do\n  end\nend\n[1].each do |x|\n  while $v ||\n      $w do\n  end\nend",
    };
    for (String source : sources) {
      // A fresh file for each source, with the source as the assertion message, so a failure names
      // the snippet that caused it.
      PsiFile file = PsiFileFactory.getInstance(host.project).createFileFromText("a.rb", RubyLanguage.INSTANCE, source);
      // hasErrorElements is true if any PsiErrorElement appears anywhere in the tree.
      assertFalse(PsiTreeUtil.hasErrorElements(file), source);
      AnnotationHolderImpl holder = new AnnotationHolderImpl(true);
      // The annotator is applied to every element the tree walk collects, with all annotations
      // gathered in the one holder.
      PsiTreeUtil.collectElementsOfType(file, PsiElement.class).forEach(element -> new RubyAnnotator().annotate(element, holder));
      // Only ERROR severity fails the test; warnings and weaker annotations are allowed.
      assertFalse(holder.getAnnotations().stream().anyMatch(a -> a.getSeverity() == HighlightSeverity.ERROR), source);
    }
    // A brace block after a call whose arguments span several lines still attaches to that call.
    // In @list << res = measure(x), the assignment is the right operand of the shift, not the
    // whole statement.
    assertEquals("""
                   brace block call
                     call
                       identifier
                       list of expressions
                         integer
                         integer
                     brace code block
                       compound statement
                         integer
                   shift expression
                     instance variable
                     assignment expression
                       identifier
                       call
                         identifier
                         list of expressions
                           identifier
                   """, tree("foo(\n  1,\n  2\n) { 3 }\n@list << res = measure(x)"));
    // The super keyword is a leaf, so the call under the bit expression shows only its argument
    // list. A block whose parameters sit on the next line still gets a block argument list, and
    // alias a= b= gives two function names.
    assertEquals("""
                   bit expression
                     call
                       list of expressions
                         call
                           dot reference
                             assoc list
                               assoc
                                 Assoc key
                                 integer
                             identifier
                           list of expressions
                             identifier
                     identifier
                   brace block call
                     identifier
                     brace code block
                       block argument list
                         argument
                           identifier
                       compound statement
                         identifier
                   alias statement
                     function name
                     function name
                   """, tree("super({ a: 1 }.merge(b)) | c\neach {\n  |k|\n  k\n}\nalias a= b="));
    // def m(...) yields an array argument with no printed child, and f(...) yields array to
    // arguments. Without parentheses, *o goes into a command argument list. The heredoc id stays
    // inside the call's arguments, while its body becomes a heredoc value placed after the
    // condition in the if statement.
    assertEquals("""
                   method
                     name
                       function name
                     function argument list
                       array argument
                     Body statement
                       compound statement
                         call
                           identifier
                           list of expressions
                             array to arguments
                   method
                     name
                       function name
                     command argument list
                       array argument
                         identifier
                     Body statement
                   if statement
                     condition
                       call
                         identifier
                         list of expressions
                           heredoc id
                     heredoc value
                       expression substitution
                         compound statement
                           identifier
                   method
                     name
                       function name
                     function argument list
                       argument
                         identifier
                       named argument
                         identifier
                         integer
                     Body statement
                   """, tree("def m(...)\n  f(...)\nend\ndef n *o\nend\nif f(<<\"S\")\n#{x}\nS\nend\ndef p(\n  a,\n  k: 1\n)\nend"));
  }

  @Test
  void aSyntaxErrorIsMarkedAndParsingGoesOn() {
    // The dangling 1 + inside the parameter list puts an error with the expression-expected
    // message inside the argument list, and a ')' expected error follows it in the method. foo
    // after end still comes out as its own top-level identifier, so parsing recovered.
    assertEquals("""
                   method
                     name
                       function name
                     function argument list
                       error: %s
                     error: ')' expected
                     Body statement
                   identifier
                   """.formatted(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE), tree("def m(\n  1 +\nend\nfoo"));
    // The class without a name gets an error in its name node but its body is still parsed. The
    // missing end is reported as the class's last child because the input ends first.
    assertEquals("""
                   class
                     name
                       error: Class name expected
                     Body statement
                       compound statement
                         assignment expression
                           identifier
                           integer
                     error: 'end' expected
                   """, tree("class\nx = 1\n"));
  }
}
