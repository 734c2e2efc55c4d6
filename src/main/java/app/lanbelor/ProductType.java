package app.lanbelor;

/**
 * A filled product package (the bulk bag): one of the PanelModel family.
 */
public interface ProductType extends LoadObject
{
}
