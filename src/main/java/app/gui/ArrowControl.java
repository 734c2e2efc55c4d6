package app.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

import format2.Millimeter;
import app.pallet2.Term;

/**
 * Pairs a component with up and down arrow buttons that report presses
 * to a controller.  The buttons are placed side-by-side to form one visual
 * unit, but are completely separate and independent buttons.
 */
public final class ArrowControl {


  /**
   * The controlled component.
   */
  private Component component;


  /**
   * The component as a <code>Millimeter</code>;
   * it may be <code>null</code>.
   */
  private Millimeter sliderComponent = null;


  /**
   * The up and down arrow buttons.
   */
  private ArrowButton upArrow, downArrow;


  /**
   * The controller.
   */
  ControlListener controller;

   
  /**
   * The index of this control.
   */
  private int index;


  /**
   * A reference to this object.
   */
  ArrowControl self;

  
  /**
   * Creates a new instance of <code>ArrowControl</code> for the given
   * index, component and controller.
   */
  public ArrowControl(int index, Component component, 
		      ControlListener controller) {
    this.index = index;
    this.component = component;
    if (component instanceof Millimeter) {
      sliderComponent = (Millimeter)component;
    }
    this.controller = controller;
    // self is what the arrow buttons pass to controller.handleSpinner, so the controller can call
    // getIndex on it.
    this.self = this;
    
    // Create the up and down arrow buttons.
    downArrow = new ArrowButton(this, false);
    // Both buttons always exist, but only addControls adds them, and only when withArrows is true.
    // Order is component, down, then up.
    upArrow = new ArrowButton(this, true);
  }
  
  
  /**
   * Adds the component, and optionally controls, to the given
   * <code>Box</code>.
   */
  public final void addControls(boolean withArrows, Box container) {
    // The unit label and preferred size are refreshed on every call, before the component joins
    // the layout.
    if (sliderComponent != null) {
      Term unitKey = Millimeter.unitTerm();
      sliderComponent.setUnitTerm(unitKey);
      sliderComponent.updatePreferredSize();
    }
    container.add(component);
    if (withArrows) {
      container.add(downArrow);
      container.add(upArrow);
    }
  }
  
  
  /**
   * Adds the component to the given <code>JPanel</code>.
   */
  public final void addToPanel(JPanel panel)
  {
    // No arrows here. A component has only one parent, so this and addControls move the same
    // component between containers.
    Box container = Box.createHorizontalBox();
    container.setBackground(Color.WHITE);
    container.add(Box.createHorizontalGlue());
    container.add(component);
    container.add(Box.createHorizontalGlue());
    panel.add(container);
  }


  /**
   * Retrieves the index.
   */
  public final int getIndex() {
    return index;
  }
}
