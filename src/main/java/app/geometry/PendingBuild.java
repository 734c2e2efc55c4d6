package app.geometry;

// This class implements a controlled state for WrapPanel.  The panel's
// calculator is rebuilt on commit if the panel was enabled when the state began.
//
final
class PendingBuild {

  // Attributes
  private WrapPanel form;
  /**
   * Construct before changing form fields and commit afterwards. form.enabled stays false in
   * between.
   */
  private boolean changing = false;

  // State management
  final void commit() {

    // Only update if the panel was enabled at the start
    if ( this.changing ) {
      // The renderer is rebuilt before enabled returns to true.
      form.calculator = new WrapCalculator(form);

      // Mark the end of the state
      this.form.enabled = true;
    }
  }

  /**
   * PendingBuild Constructor
   *
   * @param document is the main document
   * @param caller is not used
   */
  PendingBuild(WrapPanel document, String caller) {

    // Bind to document
    this.form = document;

    // Mark the start of a new state
    if ( form.enabled ) {
      // An already disabled form is not claimed, so nested states leave commit to the outermost
      // one.
      this.changing = form.enabled;
      form.enabled = false;
    }
  }
}
