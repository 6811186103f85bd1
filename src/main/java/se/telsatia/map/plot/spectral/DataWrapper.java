/*
 * Holds one plotted series as a float array whose x value is the sample index and whose y value is
 * the stored sample, plus its drawing style: colour, stroke, line and dot flags, and dot size.
 * calcMinMax scans the samples that are not missing into a four-slot bounds array, and the x and y
 * min and max getters read that array, so they only reflect the data after calcMinMax has run. A
 * sample counts as missing when it is NaN or infinite. setSize fills a new array with NaN, so
 * every slot stays missing until setYvalueAt writes it.
 */
package se.telsatia.map.plot.spectral;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Arrays;

import no.uib.cipr.matrix.DenseVector;

public class DataWrapper implements Cloneable {

    private float[] data;
    private String name;
    private Color color = Color.black;
    /**
     * Default stroke is one pixel wide with round caps and no dash pattern.
     */
    private Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f);
    /**
     * Bounds in the order xmin, xmax, ymin, ymax; calcMinMax fills them and padX widens the x
     * pair.
     */
    private final double[] minmax = new double[4];
    private boolean ismain = false;
    private boolean showLine = true;
    private boolean showDots = false;
    private int dotSize = 9;

    public DataWrapper(float[] data, String name) {
        this.data = data;
        this.name = name;
    }
    
    public DataWrapper(int size, String name) {
        this.name = name;
        setSize(size);
    }

    public DataWrapper(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        data = new float[size];
        Arrays.fill(data, Float.NaN);
    }
    
    /**
     * Resets all four bounds to -1, then the first sample that is not missing seeds them and each
     * later one widens them. Bounds are only updated when this wrapper is main or real is null. If
     * every sample is missing, the bounds stay at -1. For data {2, NaN, 5} the result is x 0..2
     * and y 2..5. Returns true when no sample set the bounds.
     */
    public boolean calcMinMax(DataWrapper real, byte mode) {       
        Arrays.fill(minmax, -1);
        boolean doRescale = true;
        for(int i = 0; i < getSize(); i++) {
            if(!isMissing(i)) {
                double x = getXvalueAt(i);
                double y = getYvalueAt(i);
                if(ismain || real == null) {                                  
                    if(doRescale) {
                        minmax[1] = minmax[0] = x;
                        minmax[3] = minmax[2] = y;
                        doRescale = false;
                    } else {
                        if(minmax[0] > x) {
                            minmax[0] = x;
                        }
                        if(minmax[1] < x) {
                            minmax[1] = x;
                        }
                        if(minmax[2] > y) {
                            minmax[2] = y;
                        }
                        if(minmax[3] < y) {
                            minmax[3] = y;
                        }
                    }
                }
            }
        }
        return doRescale;
    }

    public Color getColor() {
        return color;
    }
    
    public float[] getData() {
        return data;
    }

    /**
     * Copies the floats into a new double array, so changes to the vector do not reach data.
     */
    public DenseVector getDenseVector() {
        return new DenseVector(toDouble(data));

    }
    
    public void setData(float[] data) {
        this.data = data;
    }

    public int getDotSize() {
        return dotSize;
    }

    /**
     * Zero when no array has been set, as after the name-only constructor.
     */
    public int getSize() {
        if(data != null) {
            return data.length;
        }
        return 0;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public double getXmax() {
        return minmax[1];
    }

    public double getXmin() {
        return minmax[0];
    }

    /**
     * The x coordinate is the index itself, so the x bounds run from the first to the last index
     * that is not missing.
     */
    public double getXvalueAt(int i) {
        return i;
    }

    public double getYmax() {
        return minmax[3];
    }

    public double getYmin() {
        return minmax[2];
    }

    public double getYvalueAt(int i) {
        return data[i];
    }

    public boolean hasData() {
        return data != null && data.length > 0;
    }

    public boolean includeMinMax() {
        return true;
    }

    public boolean isMain() {
        return ismain;
    }

    /**
     * NaN and infinity both count as missing, so such samples are left out of the bounds and out
     * of painting.
     */
    public boolean isMissing(int i) {
        return Double.isInfinite(getYvalueAt(i)) || Double.isNaN(getYvalueAt(i));
    }

    public boolean isGap(int i) {
        return false;
    }

    public boolean isShowDots() {
        return showDots;
    }

    public boolean isShowLine() {
        return showLine;
    }

    /**
     * Moves xmin down and xmax up by the given amount in x units, not by a fraction of the span;
     * bounds 0..10 with an argument of 2 become -2..12.
     */
    public void padX(double padding) {
        minmax[0] -= padding;
        minmax[1] += padding;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setMain() {
        ismain = true;
    }

    public void setShowDots(boolean showDots) {
        this.showDots = showDots;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    /**
     * Narrows the value to float, so any precision beyond float is lost.
     */
    public void setYvalueAt(int i, double d) {
        data[i] = (float) d;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static double[] toDouble(float[] floatArr) {
        double[] retArr = new double[floatArr.length];
        for(int i = 0; i < floatArr.length; i++) {
            retArr[i] = floatArr[i];
        }
        return retArr;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the data array and the bounds array
     * with this wrapper. The checked exception is rethrown unchecked.
     */
    public DataWrapper copy() {
        try {
            return (DataWrapper) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }


}
