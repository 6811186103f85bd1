/*
 * Draws a rectangular cell, then a square inside it, filled with the color named by the cell's
 * "classcolor" style and outlined in black.
 */
package se.telsatia.map.graphcollection.shape;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.shape.mxRectangleShape;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

public class mxClassShape extends mxRectangleShape {

    @Override
    public void paintShape(mxGraphics2DCanvas canvas, mxCellState state) {
        super.paintShape(canvas, state);

        Map style = state.getStyle();
        Graphics2D g2 = canvas.getGraphics();
        Rectangle rect = state.getRectangle();

        // The offset and side scale with cell height; a cell 50 pixels high gets offset 10 and
        // side 30, so the square is centered vertically near the left edge.
        int offset = (int)(rect.height*0.2);
        int side = (int)(rect.height*0.6);
        g2.setColor(mxUtils.getColor(style, "classcolor"));
        g2.fillRect(rect.x + offset, rect.y + offset, side, side);
        g2.setColor(Color.black);
        g2.drawRect(rect.x + offset, rect.y + offset, side, side);

    }
}
