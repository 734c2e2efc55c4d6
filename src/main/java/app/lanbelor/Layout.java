package app.lanbelor;

/**
 * A load whose entry screen is built from the package menu (generic, drum, empty and roll loads):
 * one of the PanelModel family.
 */
public interface Layout extends LoadObject
{
}
