/*
 * Declares one design step: its settings, panel and index, plus activation, refresh, balance,
 * commit and update calls.
 */
package layout2;

public interface DesignStep
{
  
  public app.layout2.Layout getSettings();

  
  public void refresh();

  
  public void setActive(boolean b);

  
  public boolean balance();

  
  public void commit();

  
  public void update();

  
  public javax.swing.JPanel getPanel();

  
  public int getIndex();
}
