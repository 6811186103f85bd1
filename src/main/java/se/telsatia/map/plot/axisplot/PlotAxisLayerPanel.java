package se.telsatia.map.plot.axisplot;

import java.util.ArrayList;
import java.util.List;

/** The layers of a plot, main layers and the sub-layers drawn on them. */
public class PlotAxisLayerPanel {
	private final List<AbstractAxisLayer> layers = new ArrayList<>();

	public void addLayer(AbstractAxisLayer layer) {
		layers.add(layer);
	}

	public int getLayerCount() {
		return layers.size();
	}

	public AbstractAxisLayer getLayerAtIndex(int index) {
		return layers.get(index);
	}

	public int getMainLayerCount() {
		return (int) layers.stream().filter(layer -> !layer.isSubLayer()).count();
	}

	public AbstractAxisLayer getMainLayer(int index) {
		return layers.stream().filter(layer -> !layer.isSubLayer()).toList().get(index);
	}

	/** How many layers are shown. */
	public int visibleLayers() {
		return (int) layers.stream().filter(AbstractAxisLayer::isLayerVisible).count();
	}
}
