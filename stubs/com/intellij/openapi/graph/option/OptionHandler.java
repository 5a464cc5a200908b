// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.option.OptionHandler.
package com.intellij.openapi.graph.option;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named options with an editor: a panel of fields that commitValues reads and resetValues refills. */
public class OptionHandler {
  private final String myName;
  private final Map<String, Object> myDefaults = new LinkedHashMap<>();
  private final Map<String, Object> myValues = new LinkedHashMap<>();
  private final Map<String, JTextField> myFields = new LinkedHashMap<>();
  private JPanel myEditor;

  public OptionHandler(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public void addItem(String name, Object defaultValue) {
    myDefaults.put(name, defaultValue);
    myValues.put(name, defaultValue);
  }

  public Object get(String name) {
    return myValues.get(name);
  }

  /** A panel holding one panel of labelled fields, one per option. */
  public JPanel getEditor() {
    if (myEditor == null) {
      JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
      for (Map.Entry<String, Object> entry : myValues.entrySet()) {
        JTextField field = new JTextField(String.valueOf(entry.getValue()));
        myFields.put(entry.getKey(), field);
        fields.add(new javax.swing.JLabel(entry.getKey()));
        fields.add(field);
      }
      myEditor = new JPanel();
      myEditor.add(fields);
    }
    return myEditor;
  }

  public void commitValues() {
    for (Map.Entry<String, JTextField> entry : myFields.entrySet()) {
      Object old = myDefaults.get(entry.getKey());
      String text = entry.getValue().getText().trim();
      try {
        myValues.put(entry.getKey(), old instanceof Integer ? Integer.valueOf(text)
                                    : old instanceof Double ? Double.valueOf(text)
                                    : old instanceof Boolean ? Boolean.valueOf(text) : text);
      }
      catch (NumberFormatException e) {
        entry.getValue().setText(String.valueOf(myValues.get(entry.getKey())));
      }
    }
  }

  public void resetValues() {
    myValues.putAll(myDefaults);
    for (Map.Entry<String, JTextField> entry : myFields.entrySet()) {
      entry.getValue().setText(String.valueOf(myValues.get(entry.getKey())));
    }
  }
}
