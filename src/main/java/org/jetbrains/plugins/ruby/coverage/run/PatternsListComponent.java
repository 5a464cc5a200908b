/*
 * Builds the Swing panel that lists coverage patterns as checkboxes labelled "+: regexps" for
 * including and "-: regexps" for excluding patterns, with add, remove and edit toolbar actions and
 * no up/down moves. Add opens a dialog and stores the new pattern enabled: including patterns go
 * at the end, and excluding ones go just before the first including one. Edit lets the dialog
 * change the selected pattern object in place and then redraws the list. reset loads a list of
 * pattern/enabled pairs, and getAllPatterns reads them back from the chooser.
 */
package org.jetbrains.plugins.ruby.coverage.run;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.OptionalChooserComponent;
import com.intellij.ui.ToolbarDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PatternsListComponent {
  private final OptionalChooserComponent<RCovPattern> myOptionalChooserComponent;
  private final JPanel myContentPane;

  public PatternsListComponent(@NotNull final Project project) {
    myOptionalChooserComponent = new OptionalChooserComponent<RCovPattern>(Collections.<RCovPattern>emptyList()) {
      @Override
      public JCheckBox createCheckBox(RCovPattern value, boolean checkBoxState) {
        // The prefix shows the pattern kind, so an excluding pattern with regexps "spec/.*" is
        // shown as "-: spec/.*".
        final String patternType = value.isIncluded() ? "+" : "-";
        return new JCheckBox(patternType + ": " + value.getRegexps(), checkBoxState);
      }
    };
    myContentPane = ToolbarDecorator.createDecorator(myOptionalChooserComponent.getList())
                                    .setAddAction(new AnActionButtonRunnable() {
                    @Override
                    public void run(AnActionButton button) {
                      final RCovPattern newCovPattern =
                              RCovPatternDialog.showAddPatternDialog(project);
                      if (newCovPattern != null) {
                        // The pattern is inserted straight into the chooser's model, so refresh is
                        // needed for the list to show it.
                        insertInRightPlace(newCovPattern);
                        myOptionalChooserComponent.refresh();
                      }
                    }

                    private void insertInRightPlace(RCovPattern pattern) {
                      final Pair<RCovPattern, Boolean> covPatternAndEnabledPair =
                              new Pair<RCovPattern, Boolean>(pattern, true);
                      final boolean isIncluded = pattern.isIncluded();
                      final ArrayList<Pair<RCovPattern, Boolean>> patterns =
                              myOptionalChooserComponent.getCurrentModel();
                      if (isIncluded) {
                        patterns.add(covPatternAndEnabledPair);
                      } else {
                        // excluding patterns go before the first including one
                        boolean patternWasInserted = false;
                        final int size = patterns.size();
                        // With the model [-a, +b, +c], adding -d stops at index 1 and gives [-a,
                        // -d, +b, +c].
                        for (int i = 0; i < size; i++) {
                          final RCovPattern curPattern = patterns.get(i).first;
                          if (curPattern.isIncluded()) {
                            patterns.add(i, covPatternAndEnabledPair);
                            patternWasInserted = true;
                            break;
                          }
                        }
                        // When the list is empty or holds only excluding patterns, the new
                        // excluding pattern is appended.
                        if (!patternWasInserted) {
                          patterns.add(covPatternAndEnabledPair);
                        }
                      }
                    }
                  })
                                    .setRemoveAction(new AnActionButtonRunnable() {
                  @Override
                  public void run(AnActionButton button) {
                    myOptionalChooserComponent.removeSelected();
                  }
                })
                                    .setEditAction(new AnActionButtonRunnable() {
                  @Override
                  public void run(AnActionButton button) {
                    final int selectedIndex = myOptionalChooserComponent.getSelectedIndex();
                    // An index of -1 means nothing is selected, and then edit does nothing.
                    if (selectedIndex != -1) {
                      final RCovPattern covPattern =
                              myOptionalChooserComponent.getCurrentModel().get(selectedIndex).first;
                      // The dialog writes into this same object and only on OK, so refresh only
                      // then.
                      final boolean pressedOk =
                              RCovPatternDialog.showEditPatternDialog(project, covPattern);
                      if (pressedOk) {
                        myOptionalChooserComponent.refresh();
                      }
                    }
                  }
                })
                                   .disableUpDownActions()
                                   .createPanel();
    // Starts with an empty list until the caller passes real patterns to reset.
    reset(Collections.<Pair<RCovPattern, Boolean>>emptyList());
  }

  public List<Pair<RCovPattern, Boolean>> getAllPatterns() {
    return myOptionalChooserComponent.getCurrentModel();
  }

  /**
   * Stores the list as the chooser's initial list and then makes the chooser rebuild its shown
   * entries from it.
   */
  public void reset(final List<Pair<RCovPattern, Boolean>> allPatterns) {
    myOptionalChooserComponent.setInitialList(allPatterns);
    myOptionalChooserComponent.reset();
  }

  public JPanel getContentPane() {
    return myContentPane;
  }
}
