package se.telsatia.map.model;

import javax.swing.JPopupMenu;

import se.telsatia.map.main.Project_GUI;

/** A model made from data, such as a component analysis, whose results are ModelMatrix nodes. */
public abstract class AbstractModel {

	/** Adds the model's actions to a popup menu of one of its results. */
	public abstract void addToPopupMenu(Project_GUI gui, JPopupMenu menu);
}
