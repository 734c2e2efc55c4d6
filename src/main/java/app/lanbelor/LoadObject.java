package app.lanbelor;

/**
 * Any package a unit load is built from, as the designer keeps its current one: one of the
 * PanelModel family.
 */
public interface LoadObject extends Load
{
}
