package app.gui;

/**
 * Receives the presses of an ArrowControl's arrow buttons.
 */
public interface ControlListener {

  /**
   * Called with the pressed control and 0 for the up arrow or 2 for the down arrow.
   */
  void handleSpinner(Object arrowObj, int event);
}
