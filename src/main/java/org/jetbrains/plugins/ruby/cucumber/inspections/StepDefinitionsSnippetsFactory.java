/*
 * Builds a Ruby step-definition snippet for an unmatched Gherkin step. makeSnippet maps the step's
 * keyword to its English base keyword, falling back to "When", and describes any doc string or
 * table argument. It then hands all three to the snippet provider. If the provider throws, the
 * failure is logged and a pending definition matching the escaped step name is returned instead.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.psi.GherkinPystring;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;
import org.jetbrains.plugins.cucumber.psi.GherkinTableCell;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;

public class StepDefinitionsSnippetsFactory {

  /**
   * Every snippet goes through this single provider. Its failures are absorbed by makeSnippet.
   */
  private final StepDefinitionsSnippetProvider myProvider = new CucumberOriginalStepDefinitionsSnippetProvider();
  private static final Logger LOG = Logger.getInstance(StepDefinitionsSnippetsFactory.class);

  private static final String TO_STRING_CELL_DELIMITER = ", ";

  /**
   * For a header row | name | age | the finished text reads "table.hashes.keys # => [:name,
   * :age]".
   */
  private static final String TABLE_TO_STRING_PREFIX = "table.hashes.keys # => [";

  public static StepDefinitionsSnippetsFactory getInstance() {
    return ServiceManager.getService(StepDefinitionsSnippetsFactory.class);
  }

  public String makeSnippet(@NotNull final GherkinStep step) {
    GherkinKeywordProvider keywordProvider = JsonGherkinKeywordProvider.getKeywordProvider();
    // The localized keyword text is mapped to its English form. When the provider does not
    // recognise the keyword it returns null, hence the "When" default below.
    final String baseKeyword = keywordProvider.getBaseKeyword("en", step.getKeyword().getText());
    final String keyword = baseKeyword == null ? "When" : baseKeyword;

    final String stepName = step.getName();
    final MultilineArgClassStub multilineArgClass = getMultiLineArgClass(step);

    try {
      return myProvider.makeSnippet(keyword, stepName, multilineArgClass);
    }
    catch (Throwable e) {
      LOG.warn("Snippet provider wasn't able to process keyword=[" + keyword + "], stepName=[" +
               stepName + "], multilineArg=[" + multilineArgClass + "]. " +
               "Exception message: " + e.getMessage() + "(" + e.getClass().getName() + ")." +
               "Default dummy implementation will be used", e);

      return generateStupidDefinition(keyword, stepName);
    }
  }

  @Nullable
  private static MultilineArgClassStub getMultiLineArgClass(@NotNull GherkinStep step) {
    // A doc string takes precedence over a table, so a step carrying both is described only by its
    // doc string.
    final GherkinPystring pystring = step.getPystring();

    if (pystring != null) {
      return new MultilineArgClassStub(MultilineArgClassStub.Type.TEXT, pystring.getText());
    }

    final GherkinTable table = step.getTable();

    if (table != null) {
      final GherkinTableRow headerRowElement = table.getHeaderRow();

      final StringBuilder sb = new StringBuilder(TABLE_TO_STRING_PREFIX);

      // A missing or empty header row yields just "table.hashes.keys # => []".
      if (headerRowElement != null && headerRowElement.getPsiCells().size() > 0) {
        boolean smthAdded = false;

        for (GherkinTableCell cell : headerRowElement.getPsiCells()) {
          final String cellName = cell.getName();

          // Cells with a null or empty name are skipped and add no ":" entry.
          if (cellName != null && cellName.length() > 0) {
            smthAdded = true;
            sb.append(':').append(cellName).append(TO_STRING_CELL_DELIMITER);
          }
        }

        if (smthAdded) {
          // Strips the ", " left after the last cell. The guard matters: with nothing appended
          // this would cut into the prefix instead.
          sb.delete(sb.length() - TO_STRING_CELL_DELIMITER.length(), sb.length());
        }
      }

      sb.append("]");

      return new MultilineArgClassStub(MultilineArgClassStub.Type.TABLE, sb.toString());
    }

    // Null tells the provider the step has no multiline argument.
    return null;
  }

  private static String generateStupidDefinition(@NotNull final String keyword, @NotNull final String stepName) {
    final String regexpText = "/^" + StringUtil.escapeToRegexp(stepName) + "$/";
    return keyword + "(" + regexpText + ") do\n  pending\nend\n";
  }
}
