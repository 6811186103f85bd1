/*
 * Paints a graph cell that holds a model as a ring-shaped gauge. After the base shape it draws the
 * model name in a white box. It then fills a pie wedge clockwise from the top, in proportion to a
 * cumulative fit value. Last it fills the inner disk and strokes both circles using the cell's
 * style. A cell whose value is not a model gets only the base shape. getValue maps the cell value
 * to the drawn object and returns it unchanged here.
 */
package se.telsatia.map.graphcollection.shape;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxBasicShape;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import se.telsatia.map.datasetcontainer.matrix.ModelMatrix;
import se.telsatia.map.model.AbstractModel;
import se.telsatia.map.plot.axisplot.settings.Color.PerfectSpread;

public class mxModelShape extends mxBasicShape{

    @Override
    public void paintShape(mxGraphics2DCanvas canvas, mxCellState state) {
        super.paintShape(canvas,state); 
        Object value = getValue(((mxCell)state.getCell()).getValue());
        if(value instanceof AbstractModel) {
            AbstractModel model = (AbstractModel)value;
            float strokeWidth = mxUtils.getFloat(state.getStyle(),
                    mxConstants.STYLE_STROKEWIDTH,1) + 3;
            int inset = (int) Math.round(strokeWidth * canvas.getScale());
            Rectangle outerRect = state.getRectangle();
            int ix = outerRect.x + inset;
            int iy = outerRect.y + inset;
            int iw = outerRect.width - 2 * inset;
            int ih = outerRect.height - 2 * inset;
            
            Graphics2D g2 = canvas.getGraphics();
            double scale = canvas.getScale();
            String modelName = model.getModelName();
            Font f = g2.getFont();
            // The label font is 8 points at scale 1 and grows with zoom, truncated to whole
            // points.
            g2.setFont(new Font(f.getName(),f.getStyle(),(int)(8*scale)));
            FontMetrics fm = g2.getFontMetrics();
            int height = fm.getHeight();
            int width = fm.stringWidth(modelName);
            g2.setColor(Color.white);
            g2.fillRect(outerRect.x+outerRect.width/2, outerRect.y,
                    width+outerRect.width/2, (int)(height*1.5));
            g2.setColor(Color.black);
            g2.drawRect(outerRect.x+outerRect.width/2, outerRect.y,
                    width+outerRect.width/2, (int)(height*1.5));
            g2.drawString(modelName, outerRect.x+(int)(outerRect.width*0.9),
                    outerRect.y+height);
            // Q2Y_cum wins when present and visible in the tree, drawn in spread color 2;
            // otherwise R2X_cum is used with color 0, and with neither the wedge stays empty.
            Color col = PerfectSpread.generateColor(0);
            double part = 0;
            ModelMatrix m = (ModelMatrix)model.getMatrixByName("Q2Y_cum");
            if(m != null && m.isVisibleInTree()) {
                col = PerfectSpread.generateColor(2);
                part = m.getLastScalar();
            } else {
                m = (ModelMatrix)model.getMatrixByName("R2X_cum");
                if(m != null) 
                    part = m.getLastScalar();
            }
            g2.setColor(Color.white);
            g2.fillOval(outerRect.x, outerRect.y, outerRect.width, outerRect.height);
            g2.setColor(col);
            // Starts at 90 degrees (twelve o'clock), and the negative extent sweeps clockwise,
            // treating the value as a fraction of a full turn; 0.75 sweeps 270 degrees.
            g2.fillArc(outerRect.x, outerRect.y, outerRect.width, outerRect.height, 90, -(int)(part*360));

            // Draws the inner shape
            if (configureGraphics(canvas, state, true)) {
              g2.fillOval(ix, iy, iw, ih);
            }

            // Draws the outer shape and the center circle
            if (configureGraphics(canvas, state, false))
            {
              g2.drawOval(outerRect.x, outerRect.y, outerRect.width, outerRect.height);
              g2.drawOval(ix, iy, iw, ih);
            }
        }
    }
    
    /**
     * Hook for subclasses to unwrap the cell value before the model check; the identity here
     * passes the cell value straight through.
     */
    protected Object getValue(Object o) {
        return o;
    }
    
}
