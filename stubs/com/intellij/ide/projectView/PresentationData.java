// Stand-in for the host platform's com.intellij.ide.projectView.PresentationData.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** How a tree node shows: its text (plain or in colored fragments), location, tooltip and icon. */
public class PresentationData implements ItemPresentation, Cloneable {
  /** One colored fragment of a node's text. */
  public static final class ColoredFragment {
    private final String myText;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      myText = text;
      myAttributes = attributes;
    }

    public String getText() { return myText; }
    public SimpleTextAttributes getAttributes() { return myAttributes; }

    @Override
    public String toString() { return myText; }
  }

  private final List<ColoredFragment> myColoredText = new ArrayList<>();
  private String myPresentableText;
  private String myLocationString;
  private String myTooltip;
  private Icon myIcon;
  private TextAttributesKey myAttributesKey;

  public PresentationData() {
  }

  public PresentationData(String presentableText, String locationString, Icon icon, TextAttributesKey attributesKey) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myIcon = icon;
    myAttributesKey = attributesKey;
  }

  @Override
  public String getPresentableText() { return myPresentableText; }
  public void setPresentableText(String presentableText) { myPresentableText = presentableText; }
  @Override
  public String getLocationString() { return myLocationString; }
  public void setLocationString(String locationString) { myLocationString = locationString; }
  public String getTooltip() { return myTooltip; }
  public void setTooltip(String tooltip) { myTooltip = tooltip; }
  @Override
  public Icon getIcon(boolean open) { return myIcon; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public TextAttributesKey getTextAttributesKey() { return myAttributesKey; }
  public void setAttributesKey(TextAttributesKey attributesKey) { myAttributesKey = attributesKey; }

  public void addText(String text, SimpleTextAttributes attributes) {
    myColoredText.add(new ColoredFragment(text, attributes));
  }

  public void addText(ColoredFragment fragment) {
    myColoredText.add(fragment);
  }

  public void clear() {
    myColoredText.clear();
    myPresentableText = null;
    myLocationString = null;
    myTooltip = null;
    myIcon = null;
    myAttributesKey = null;
  }

  public void copyFrom(PresentationData from) {
    if (from == this) return;
    clear();
    myColoredText.addAll(from.myColoredText);
    myPresentableText = from.myPresentableText;
    myLocationString = from.myLocationString;
    myTooltip = from.myTooltip;
    myIcon = from.myIcon;
    myAttributesKey = from.myAttributesKey;
  }

  @Override
  public PresentationData clone() {
    PresentationData copy = new PresentationData();
    copy.copyFrom(this);
    return copy;
  }

  /** The text as shown: the colored fragments, or else the presentable text. */
  @Override
  public String toString() {
    if (!myColoredText.isEmpty()) {
      StringBuilder text = new StringBuilder();
      for (ColoredFragment fragment : myColoredText) text.append(fragment.getText());
      return text.toString();
    }
    return myPresentableText == null ? "" : myPresentableText;
  }
}
