package app.layout3;

import app.design.UnitLoad;

/**
 * This interface defines required behavior for abstraction of the host container.
 *
 */
public interface TransportHost
{
	public void setItems(boolean yes, UnitLoad[] list);
	public void setActive(boolean yes);
	
	public void reset();
	public double getWeight();
	
	public void setOptions(app.layout3.UnitLoad[] list);
	public UnitLoad getSelection();
	/**
	 * Bounds are passed as a nested array whose layout is set by the implementer.
	 */
	public void setBounds(double[][] v);
	public void refresh();
	public void select(int index);
	public boolean tryAdd(String number, UnitLoad[]list );
	
};
