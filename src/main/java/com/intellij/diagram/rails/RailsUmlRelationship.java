/*
 * Describes one diagram edge between two Rails models, built from an association and an optional
 * reverse association. The constructor settles everything up front: the edge name from whichever
 * association exists, then the line style and arrow shapes, then the end labels, so the getters
 * afterwards only return stored values. An edge is treated as invalid when its forward association
 * has no reverse, is not belongs_to and has no through models, and such an edge gets a red
 * question mark label at its from end.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.Shape;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.mongoid.associations.MongoAssociationFactory;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;

public class RailsUmlRelationship extends DiagramRelationshipInfoAdapter {
  private static final Color ERROR_LABEL_COLOR = new JBColor(new Color(244, 47, 51), new Color(244, 47, 51));
  private static final Color OK_LABEL_COLOR = JBColor.foreground();  

  private final Association myAssociation;
  private final Association myReverseAssociation;
  private Shape myEndArrow = NONE;
  private Shape myStartArrow = NONE;
  private DiagramLineType myLineType;
  private String myFromLabel;
  private String myToLabel;
  private Color myFromLabelColor;

  public RailsUmlRelationship(@Nullable Association association, @Nullable Association reverseAssociation) {
    // The name comes from the forward association, else from the reverse one, and is null when
    // both are missing.
    super(association == null ? reverseAssociation == null ? null : reverseAssociation.getName() : association.getName());
    myAssociation = association;
    myReverseAssociation = reverseAssociation;
    initializeRelationArrows();
    initializeArrowLabels();
  }


  @Nullable
  public Association getAssociation() {
    return myAssociation;
  }

  @Nullable
  public Association getReverseAssociation() {
    return myReverseAssociation;
  }

  public DiagramLineType getLineType() {
    return myLineType;
  }

  public String getFromLabel() {
    return myFromLabel;
  }

  public String getToLabel() {
    return myToLabel;
  }

  public Color getLabelColor() {
    return OK_LABEL_COLOR;
  }

  public Color getFromLabelColor() {
    return myFromLabelColor;
  }

  public Color getToLabelColor() {
    return OK_LABEL_COLOR;
  }

  public AssociationType getAssociationType() {
    // With no forward association the type is UNDEFINED, which later selects the WHITE_DELTA start
    // arrow.
    return myAssociation != null ? myAssociation.getType() : AssociationType.UNDEFINED; 
  }

  public boolean isInvalid() {
    // For example, a has_many with no reverse and no through models is invalid, while the same
    // has_many with a through model, or any belongs_to, is not. A missing forward association is
    // never invalid.
    if (myAssociation == null) return false;
    return myAssociation.getType() != AssociationType.BELONGS_TO 
        && myReverseAssociation == null  && myAssociation.getThroughModels().isEmpty();
  }

  public AssociationType getReverseAssociationType() {
    return myReverseAssociation.getType();
  }

  @Override
  public Shape getStartArrow() {
    return myStartArrow;
  }

  @Override
  public Shape getEndArrow() { 
    return myEndArrow; 
  }

  private void initializeRelationArrows() {
    setLineType();

    // The reverse association's type picks the end arrow. For example, a reverse belongs_to draws
    // a diamond at the end.
    if (myReverseAssociation != null) {
      switch (getReverseAssociationType()) {
        case BELONGS_TO: myEndArrow = DIAMOND; break;
        case HAS_AND_BELONGS_TO_MANY:
        case HAS_MANY:
        case HAS_ONE:
        case UNDEFINED: myEndArrow = NONE; break;//TODO check invalid case!!
        case EMBEDS_ONE: myEndArrow = STANDARD;
        case EMBEDDED_IN: myStartArrow = NONE; myEndArrow = STANDARD; break;
        case EMBEDS_MANY: myEndArrow = STANDARD; break;
      }
    }
    // The forward type picks the start arrow and overrides any start arrow set above. A belongs_to
    // alone gets a plain arrow, but it gets a diamond when a reverse exists.
    switch (getAssociationType()) {
      case BELONGS_TO: myStartArrow = myReverseAssociation == null ? STANDARD : DIAMOND; break;
      case HAS_AND_BELONGS_TO_MANY:
      case HAS_MANY:
      case HAS_ONE:
        myStartArrow = NONE; break;
      case UNDEFINED: myStartArrow = WHITE_DELTA; break;
      case EMBEDS_ONE: myStartArrow = NONE; break;
      case EMBEDDED_IN: myStartArrow = STANDARD; break;
      case EMBEDS_MANY: myStartArrow = NONE;break;
    }         
  }

  private void setLineType() {
    // Associations made by the Mongo factory are drawn dashed. All others, including a missing
    // forward association, are drawn solid.
    myLineType = myAssociation != null && myAssociation.getFactory() instanceof MongoAssociationFactory 
            ? DiagramLineType.DASHED:  DiagramLineType.SOLID;
  }

  private void initializeArrowLabels() {
    final AssociationType type = getAssociationType();
    // The to label is always the forward association type's string, and it is UNDEFINED's string
    // when there is no forward association.
    String to = type.getType();

    // A valid edge without a reverse gets only a to label, and its from label stays null.
    if (myReverseAssociation == null && !isInvalid()) {
      myToLabel = to;   
    } else {
      final String from;
      // A reverse association makes the edge valid, so the else branch always has a reverse type
      // to show. An example pair of labels is has_many at one end and belongs_to at the other.
      if (isInvalid()) {
        from = "?";
        myFromLabelColor = ERROR_LABEL_COLOR;
      } else {
        from = myReverseAssociation.getType().getType();
      }
      myFromLabel = from;
      myToLabel = to;
    }

    // Every path leaves a non-null from colour, and the default is the normal foreground colour.
    if (myFromLabelColor == null) myFromLabelColor = OK_LABEL_COLOR;
  }

}
