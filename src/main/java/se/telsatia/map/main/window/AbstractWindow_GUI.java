package se.telsatia.map.main.window;

import javax.swing.JFrame;

import se.telsatia.map.main.Project_GUI;

/** A window of the program beside the main window, such as a plot window. */
public abstract class AbstractWindow_GUI extends JFrame {
	private final Project_GUI project;

	public AbstractWindow_GUI(Project_GUI project, String title) {
		super(title);
		this.project = project;
	}

	/** The main window this window belongs to. */
	public Project_GUI getProject_GUI() {
		return project;
	}
}
