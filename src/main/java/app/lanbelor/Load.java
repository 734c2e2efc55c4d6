package app.lanbelor;

/**
 * The load on the pallet, as the main window asks the designer for it: one of the PanelModel
 * family.
 */
public interface Load extends PanelModel
{
}
