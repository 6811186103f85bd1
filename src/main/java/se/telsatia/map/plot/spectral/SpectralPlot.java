/*
 * Draws a list of DataWrapper series as polylines with optional dots over one shared axis range,
 * and can export the series as a matrix. setData replaces the list, recomputes the range from each
 * wrapper's own bounds with five percent padding, and repaints. paint walks the list twice, lines
 * first and then dots, so the dots sit on top of every line. getSpectralMatrix lays out each
 * wrapper as one row with sample indices as columns, and the popup entry passes that matrix to the
 * export helper.
 */
package se.telsatia.map.plot.spectral;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import se.telsatia.map.dataexport.AbstractExportInfo;
import se.telsatia.map.datasetcontainer.datainfo.Description;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;

public class SpectralPlot extends AbstractPlotPanel {

	/**
	 * Dash patterns are on and off lengths in pixels: dot draws 1 and skips 10, dash draws 4 and
	 * skips 10.
	 */
	public final static float[] dot = {1.0f, 10.0f};
    public final static float[] dash = {4.0f, 10.0f};
    public final static BasicStroke dotted = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dot, 0.0f);
    public final static BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    public final static BasicStroke dashed2 = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    public final static BasicStroke line = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f);
	
	/**
	 * Fraction of each axis span that setMinMax adds as padding on both sides.
	 */
	private final double paddingFraction = 0.05;
    /**
     * Padded plot range as xmin, xmax, ymin, ymax, kept so that zoomAll can restore it.
     */
    private final double[] minmax = new double[4];
    private List<DataWrapper> pointWrapperList = new ArrayList<DataWrapper>();  
    /**
     * When set, setMinMax replaces the y range with 0..fixedYmax.
     */
    private Double fixedYmax;
    
	public double getXmax() {
		return minmax[1];
	}
	public double getXmin() {
		return minmax[0];
	}
	public double getYmax() {
		return minmax[3];
	}
	public double getYmin() {
		return minmax[2];
	}
	
	
	public void setYmax(Double fixedYmax) {
		this.fixedYmax = fixedYmax;
	}
	
	
	/**
	 * Stores the list as given rather than a copy, so later changes by the caller show up on the
	 * next setMinMax or paint.
	 */
	public void setData(List<DataWrapper> pointWrapperList) {
		this.pointWrapperList = pointWrapperList;
        setMinMax();
        contentPaint();
	}
	
	public List<DataWrapper> getPointWrapperList(){
		return pointWrapperList;
	}
	
	/**
	 * Picks the wrapper whose value at index i is nearest to yvalue, skipping wrappers without
	 * data or with fewer than i+1 samples. On a tie the earlier wrapper is kept, and null is
	 * returned when no wrapper qualifies. A NaN sample gives a NaN difference, which never passes
	 * the less-than test.
	 */
	public DataWrapper getWrapperClosestTo(int i, double yvalue) {
        DataWrapper closest = null;
        double minDiff = Double.MAX_VALUE;
        for(DataWrapper wrapper : pointWrapperList) {
            if(wrapper.hasData() && i < wrapper.getSize()) {
                double diff = Math.abs(wrapper.getYvalueAt(i) - yvalue);
                if(diff < minDiff) {
                    closest = wrapper;
                    minDiff = diff;
                }
            }
        }
        return closest;
    }
	
	
	/**
	 * real is null, so each wrapper computes its bounds from all of its own samples that are
	 * not missing. Every wrapper whose includeMinMax is true is merged into the range, unless
	 * DataWrapper.calcMinMax returns true because all its samples are missing.
	 */
	public void setMinMax() {
        boolean doRescale = true;
        for(DataWrapper wrapper : pointWrapperList) {   
            if(wrapper != null && wrapper.hasData()) {
                if(wrapper.includeMinMax() && !wrapper.calcMinMax(null, (byte)0)) {
                    if(doRescale) {
                        minmax[0] = wrapper.getXmin();
                        minmax[1] = wrapper.getXmax();
                        minmax[2] = wrapper.getYmin();
                        minmax[3] = wrapper.getYmax(); 
                        doRescale = false;
                    }                  
                    else {
                        if(minmax[0] > wrapper.getXmin()) {
                            minmax[0] = wrapper.getXmin();
                        }
                        if(minmax[1] < wrapper.getXmax()) {
                            minmax[1] = wrapper.getXmax();
                        }
                        if(minmax[2] > wrapper.getYmin()) {
                            minmax[2] = wrapper.getYmin();
                        }
                        if(minmax[3] < wrapper.getYmax()) {
                            minmax[3] = wrapper.getYmax();
                        }
                    }
                }
            }
		}
        // A zero span is treated as 1, so a single channel or a flat series still gets a visible
        // range. For example, x 0..99 is padded by 4.95 to -4.95..103.95, and y values that are
        // all 3 are padded by 0.05 to 2.95..3.05.
        double diff = minmax[1] - minmax[0];
        if(diff == 0) {
            diff = 1;
        }
        minmax[0] -= diff*paddingFraction;
        minmax[1] += diff*paddingFraction;
        diff = minmax[3] - minmax[2];
        if(diff == 0) {
            diff = 1;
        }
        minmax[2] -= diff*paddingFraction;
        minmax[3] += diff*paddingFraction;
        // fixedYmax overrides the padded y range and pins the bottom at 0.
        if(fixedYmax != null) {
            minmax[2] = 0;
            minmax[3] = fixedYmax;
        }
        setMinMax(minmax[0], minmax[1], minmax[2], minmax[3], 1);
	}
	
       
    /**
     * Reapplies the stored range without recomputing it from the data.
     */
    public void zoomAll() { // set to min and max again
        setMinMax(minmax[0], minmax[1], minmax[2], minmax[3], 1);
        contentPaint();
    }
	
    
	protected String getNoSpectraDesc() {
		return "No spectra(s) available";
	}
	
	protected String getXaxisDesc() {
        if(super.getXaxisDesc() == null) {
            return "Channel";
        }
        return super.getXaxisDesc();
    }
	
	protected boolean hasData() {	
		if(pointWrapperList != null) {
			for(DataWrapper wrapper: pointWrapperList) {
				if(wrapper.hasData()) {
					return true;
				}
			}
		}
		return false;	
	}


	protected void paint(WritableRaster image, Graphics2D g, int w, int h) {
		FontMetrics fm = g.getFontMetrics();
		// With no data, the base panel is painted in preview mode and the message is centred using
		// sx, sy, width and height.
		if(!hasData()) {
			ispreview = true;
			super.paint(image, g, w, h);
			String str = getNoSpectraDesc();
			g.setColor(getForeground());
			g.drawString(str, sx + width/2 - fm.stringWidth(str)/2, sy + height/2 - fm.getHeight()/3);						
		}		
		else {
			ispreview = false;
			super.paint(image, g, w, h);
			g.setColor(getForeground());

			double xy[] = new double[2];
			for(DataWrapper wrapper: pointWrapperList) {
				if(wrapper != null && wrapper.isShowLine()) {
					g.setColor(wrapper.getColor());
					
					g.setStroke(wrapper.getStroke());

					// Missing samples are skipped without breaking the path, so the line bridges
					// across them; only isGap ends the current path. A path is drawn only when it
					// has at least two points.
					GeneralPath gp = null;
					int pointCount = 0;
					for(int i = 0; i < wrapper.getSize(); i++) {
						if(wrapper.isGap(i)) {
							if(pointCount > 1) {								
								g.draw(gp);
								gp = null;
								pointCount = 0;
							}
							continue;
						} 
						if(!wrapper.isMissing(i)) {
							Real2Screen(xy, wrapper.getXvalueAt(i), wrapper.getYvalueAt(i));
							if(gp == null) {
								gp = new GeneralPath();									
								gp.moveTo((float)xy[0], (float)xy[1]);
							} else {
								gp.lineTo((float)xy[0], (float)xy[1]);
							}
							pointCount++;
						}
					}
					if(pointCount > 1) {								
						g.draw(gp);
					}						
				}
			}
			// Resets the stroke before the dot pass, so dot outlines do not use the last series
			// stroke.
			g.setStroke(singleline);

			for(DataWrapper wrapper: pointWrapperList) {
				if(wrapper != null && wrapper.isShowDots()) {                                    
					int dotsize = wrapper.getDotSize();
					// Subtracting half the dot size centres the oval on the point: a 9-pixel dot
					// at (100, 50) starts at (95, 45) after truncation.
					double half = dotsize/2.0;						
					for(int i = 0; i < wrapper.getSize(); i++) {
						if(!wrapper.isMissing(i)) {
							Real2Screen(xy, wrapper.getXvalueAt(i), wrapper.getYvalueAt(i));
							g.setColor(wrapper.getColor());
							// Each dot is filled with the series colour and then outlined in the
							// foreground colour.
							g.fillOval((int)(xy[0]-half), (int)(xy[1]-half), dotsize, dotsize);
							g.setColor(getForeground());
							g.drawOval((int)(xy[0]-half), (int)(xy[1]-half), dotsize, dotsize);
						}
					}
				}
			}
		}		
	}
	
	protected void addToPopup(JPopupMenu popup) {
        super.addToPopup(popup);
        popup.add(new AbstractAction("Save spectral data") {			
			public void actionPerformed(ActionEvent e) {
				exportSpectra();
			}
		});        
    }
	
	
	/**
	 * Returns the length of the longest wrapper, or 0 for an empty list.
	 */
	public int getMaxSize() {
		int max = 0;
		for(DataWrapper wrapper : pointWrapperList) {
			max = Math.max(max, wrapper.getSize());
		}
		return max;
	}
	
	public void exportSpectra() {
		AbstractExportInfo.ExportDataNow(getSpectralMatrix().createTableModel(true), false);
	}
	
	public MVmatrix getSpectralMatrix() {
		return getSpectralMatrix(pointWrapperList);
	}
	
	/**
	 * Builds one row per wrapper, labelled by its name in RowDescr, and one column per index of the
	 * longest, labelled by getValue in ColDescr. Each sample goes into the column given by its
	 * x value, which is its index, so missing samples are written as stored rather than skipped.
	 */
	public MVmatrix getSpectralMatrix(List<DataWrapper> pointWrapperList) {
		int cols = pointWrapperList.stream().mapToInt(DataWrapper::getSize).max().orElse(0);
		MVmatrix matrix = new MVmatrix(pointWrapperList.size(), cols);
		matrix.setName("Spectral data");		
		Description description = new Description(cols);		
		description.addStringColumn("ColDescr");
		for(int i = 0; i < cols; i++) {
			description.setValue(i, 0, getValue(i));			
		}
		matrix.setColumnDescription(description);
		int row = 0;
		description = new Description(pointWrapperList.size());
		description.addStringColumn("RowDescr");		
		for(DataWrapper wrapper: pointWrapperList) {
			description.setValue(row, 0, wrapper.getName());
			for(int i = 0; i < wrapper.getSize(); i++) {									    	
				matrix.setValue(row, (int)wrapper.getXvalueAt(i), wrapper.getYvalueAt(i));
			}
			row++;
		}
		matrix.setRowDescription(description);		
		return matrix;
	}
	
	
}
