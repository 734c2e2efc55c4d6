/*
 * Shows a ResultView in a scene view framed by its computed bounds.
 */
package app.node;

import app.layout.SceneView;

public final class ResultPanel extends SceneView
{
   public ResultPanel(ResultView result)
   {
      super(true, result.computeBounds(),result);
   }
}
