package se.telsatia.map.plot;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * What MouseAdapter is for a plot panel, which extends JPanel: mouse and motion events that the
 * panel does not handle do nothing.
 */
public interface PlotMouseAdapter extends MouseListener, MouseMotionListener {

	@Override
	default void mouseClicked(MouseEvent e) {
	}

	@Override
	default void mousePressed(MouseEvent e) {
	}

	@Override
	default void mouseReleased(MouseEvent e) {
	}

	@Override
	default void mouseEntered(MouseEvent e) {
	}

	@Override
	default void mouseExited(MouseEvent e) {
	}

	@Override
	default void mouseDragged(MouseEvent e) {
	}

	@Override
	default void mouseMoved(MouseEvent e) {
	}
}
