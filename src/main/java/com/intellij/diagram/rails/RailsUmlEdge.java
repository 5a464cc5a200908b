package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.xml.util.XmlStringUtil;

import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Edge for an association and its reverse between two model nodes; either association may be null.
 */
public class RailsUmlEdge extends DiagramEdgeBase<RClass> {
  private final Association myAssociation;
  private final Association myReverseAssociation;
  private final DiagramNode<RClass> mySource;
  private final DiagramNode<RClass> myTarget;

  public RailsUmlEdge(final DiagramNode<RClass> source, final DiagramNode<RClass> target,
                      final Association association, final Association reverseAssociation) {
    super(source, target, new RailsUmlRelationship(association, reverseAssociation));
    mySource = source;
    myTarget = target;
    myAssociation = association;
    myReverseAssociation = reverseAssociation;
  }

  public RailsUmlNode getSource() {
    return (RailsUmlNode)super.getSource();
  }

  /**
   * Builds the HTML tooltip. For an association whose item class is named A with call text c, it
   * adds "<b>A:&nbsp</b>c<br>", then the same for the reverse side but without the trailing break.
   */
  public String getName() {
    final StringBuilder tooltip = new StringBuilder();
    if (myAssociation != null) {
      final RClass type = myAssociation.getItem().getRClass();
      tooltip.append("<b>").append(type.getName()).append(":&nbsp</b>");
      final RCall call = myAssociation.getRCall();
      if (call != null) {
        tooltip.append(call.getText()).append("<br>");
      }
    }
    if (myReverseAssociation != null) {
      final RClass type = myReverseAssociation.getItem().getRClass();
      tooltip.append("<b>").append(type.getName()).append(":&nbsp</b>");
      final RCall call = myReverseAssociation.getRCall();
      if (call != null) {
        tooltip.append(call.getText());
      }
    }

    // This is the fallback when there is no association on either side. &#60 renders as '<',
    // giving for example "Source < Target".
    if (myAssociation == null && myReverseAssociation == null && mySource != null && myTarget != null) {
      tooltip.append(mySource.getIdentifyingElement().getName()).append("&nbsp &#60 &nbsp ")
        .append(myTarget.getIdentifyingElement().getName());
    }

    return XmlStringUtil.wrapInHtml(tooltip);
  }

  public RailsUmlNode getTarget() {
    return (RailsUmlNode)super.getTarget();
  }
}
