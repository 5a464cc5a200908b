// Stand-in for the host platform's com.intellij.facet.impl.ui.FacetErrorPanel.
package com.intellij.facet.impl.ui;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/** Shows the first error its validators find. */
public class FacetErrorPanel {
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JLabel myLabel = new JLabel();
  private final List<FacetEditorValidator> myValidators = new ArrayList<>();
  private ValidationResult myResult = ValidationResult.OK;
  private final FacetValidatorsManager myManager = new FacetValidatorsManager() {
    @Override
    public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) {
      // componentsToWatch is ignored here, so results change only on explicit validate calls; the
      // platform's panel watches those components and checks again as they change.
      myValidators.add(validator);
    }

    @Override
    public void validate() {
      myResult = ValidationResult.OK;
      for (FacetEditorValidator validator : myValidators) {
        ValidationResult result = validator.check();
        if (!result.isOk()) {
          myResult = result;
          break;
        }
      }
      myLabel.setText(myResult.isOk() ? "" : myResult.getErrorMessage());
      myPanel.setVisible(!myResult.isOk());
    }
  };

  public FacetErrorPanel() {
    myPanel.add(myLabel, BorderLayout.CENTER);
    myPanel.setVisible(false);
  }

  public FacetValidatorsManager getValidatorsManager() {
    return myManager;
  }

  public JComponent getComponent() {
    return myPanel;
  }

  public boolean isOk() {
    return myResult.isOk();
  }

  public ValidationResult getResult() {
    return myResult;
  }
}
