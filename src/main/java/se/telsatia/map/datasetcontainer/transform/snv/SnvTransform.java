/*
 * Standardizes each row of X data to zero mean and unit sample standard deviation; appliesToY
 * keeps it off the Y side. applyTransformationLocal rewrites a whole internal matrix in place,
 * with Threader splitting the rows into ranges. transformValue instead transforms one value at a
 * time from row statistics that the data matrix computes, and it caches the mean and std of the
 * last matrix and row it saw. Both paths leave a row with zero spread unchanged. cleanUpChild
 * drops the cached matrix reference.
 */
package se.telsatia.map.datasetcontainer.transform.snv;

import java.io.IOException;

import no.uib.cipr.matrix.Matrix;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.Threader;
import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.datasetcontainer.datainfo.AbstractDataInfo;
import se.telsatia.map.datasetcontainer.datainfo.InnerColumnBoolean;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.datasetcontainer.transform.AbstractDataTransform;
import se.telsatia.map.datasetcontainer.transform.AbstractTransform;
import se.telsatia.map.datasetcontainer.transform.Transformations;

public class SnvTransform extends AbstractDataTransform
{
  public static final String Name = "Standard Normal Variate correction";
  /**
   * Holds the mean at index 0 and the standard deviation at index 1 for cacheRow of cacheMatrix.
   */
  private final double[] cacheResult = new double[2];
  private int cacheRow;
  /**
   * Compared by reference in transformValue; after cleanUpChild sets it to null, any non-null
   * matrix mismatches and forces a recompute.
   */
  private AbstractDataMatrix cacheMatrix;

  public SnvTransform(final AbstractDataInfo dinfo, boolean isObs)
  {
    super(dinfo, isObs);
  }

  /**
   * Restores the transform from a stream and its properties; a failed read surfaces as
   * IOException.
   */
  public SnvTransform(final RandomInputStream dis, final MapProperty props)
          throws IOException
  {
    super(dis, props);
  }

  public SnvTransform(Transformations parent, AbstractDataTransform source)
  {
    super(parent, source);
  }

  @Override
  public boolean appliesToY()
  {
    return false;
  }

  @Override
  public AbstractDataMatrix applyTransformationLocal(final AbstractDataMatrix newMtx, final Matrix internalMatrix,
          final ProgressManager pmanager) throws Exception
  {
    // SNV works across the columns of one row, so each row's statistics are independent of the
    // other rows; this is what lets the rows be split over threads.
    final int columnCount = newMtx.getK();
    final double oneDivColumnCount = 1.0 / columnCount;
    // Sample standard deviation divisor; with 4 columns the squared deviations are divided by 3.
    final double oneDivColumnMinusOne = 1.0 / (columnCount - 1);
    int rowCount = newMtx.getN();
    // Per-column inclusion flags: a zero entry keeps the column out of the statistics and leaves
    // its cells untouched, and null includes every column.
    final byte[] used = getIncludedData();

    final int[] missingCountPerRow = newMtx.getMissingCountForRows(false);
    // Only when there are no missing cells and no user-defined values does the fast branch below
    // use every column and skip all per-cell checks.
    final boolean noMissingAndNoUserdefinedValues = !newMtx.hasMissing() && !hasUserdefinedValues();
    // Each doOp call reads and writes only rows start to end-1, so the row ranges do not share
    // cells.
    new Threader()
    {
      @Override
      protected void doOp(boolean prepare, int start, int end)
      {
        if(noMissingAndNoUserdefinedValues)
        {
          for(int i = start; i < end; i++)
          {
            //set the mean
            double mean = 0.0;
            for(int j = 0; j < columnCount; j++)
            {
              mean += internalMatrix.get(i, j);
            }
            // Worked example: the row 1, 2, 3, 6 has mean 3 and squared deviations 4+1+0+9=14;
            // 14/3 gives a std of about 2.160, so the row becomes -0.926, -0.463, 0, 1.389.
            mean *= oneDivColumnCount;

            //trubbla kring standardavvikelse
            double std = 0.0;
            for(int j = 0; j < columnCount; j++)
            {
              std += (mean - internalMatrix.get(i, j)) * (mean - internalMatrix.get(i, j));
            }
            std = Math.sqrt(std * oneDivColumnMinusOne);

            // A constant row has std 0; it is left as it is rather than divided by zero.
            if(std != 0.0)
            {
              double invStd = 1.0 / std;
              //Dela med std
              for(int j = 0; j < columnCount; j++)
              {
                internalMatrix.set(i, j, (internalMatrix.get(i, j) - mean) * invStd);
              }
            }
            // Progress advances by columnCount per row, so the total step count is rows times
            // columns.
            if(pmanager != null)
              pmanager.incStep(columnCount);
          }
        } else
        {
          for(int i = start; i < end; i++)
          {
            //set the mean
            final int missCount = missingCountPerRow != null ? missingCountPerRow[i] : 0;
            double mean = 0.0;
            int n = 0;
            if(missCount > 0)
            {
              for(int j = 0; j < columnCount; j++)
              {
                if((used == null || used[j] > 0) && !SnvTransform.this.isMissing(i, j))
                {
                  mean += internalMatrix.get(i, j);
                  n++;
                }
              }
            } else
            {
              for(int j = 0; j < columnCount; j++)
              {
                if(used == null || used[j] > 0)
                {
                  mean += internalMatrix.get(i, j);
                  n++;
                }
              }
            }
            // n counts only included, non-missing cells, so gaps do not pull the mean; for example
            // included cells 2, missing, 4 give mean 3 with n=2.
            mean /= n;

            double std = 0.0;
            if(missCount > 0)
            {
              for(int j = 0; j < columnCount; j++)
              {
                if((used == null || used[j] > 0) && !SnvTransform.this.isMissing(i, j))
                  std += (mean - internalMatrix.get(i, j)) * (mean - internalMatrix.get(i, j));
              }
            } else
            {
              for(int j = 0; j < columnCount; j++)
              {
                if(used == null || used[j] > 0)
                  std += (mean - internalMatrix.get(i, j)) * (mean - internalMatrix.get(i, j));
              }
            }
            // The divisor is the count of included, non-missing cells less one; a single cell has std 0.
            std = Math.sqrt(std / Math.max(1, n - 1));

            if(std != 0.0)
            {
              //Dela med std
              for(int j = 0; j < columnCount; j++)
              {
                // Only included, non-missing cells are rewritten; excluded columns and missing
                // cells keep their raw values.
                if((used == null || used[j] > 0) && (missCount == 0 || !newMtx.isMissing(i, j)))
                {
                  double m = internalMatrix.get(i, j) - mean;
                  internalMatrix.set(i, j, m / std);
                }
              }
            }
            if(pmanager != null)
              pmanager.incStep(columnCount);
          }
        }
      }
    }.execute(rowCount);
    return newMtx;
  }

  @Override
  public void cleanUpChild()
  {
    super.cleanUpChild();
    cacheMatrix = null;
  }

  @Override
  public AbstractTransform<Boolean> cloneThis(Transformations parent)
  {
    // Builds a copy owned by the given Transformations, using the constructor that takes a source
    // transform.
    return new SnvTransform(parent, this);
  }

  @Override
  public String getName()
  {
    return Name;
  }

  @Override
  public int getPriority()
  {
    return 150;
  }

  @Override
  public String getShortName()
  {
    return "SNV";
  }

  @Override
  public AbstractTransform.Type getTransformationType()
  {
    return AbstractTransform.Type.localUpdate;
  }

  @Override
  public byte getTreeType()
  {
    return 11;
  }

  /**
   * Transform a value by subtracting the row mean and dividing by the row
   * standard deviation. Mean and standard deviation are cached for the last
   * matrix and row used.
   *
   * @param matrix The matrix the row statistics are taken from.
   * @param row Row for current value
   * @param column Column for current value
   * @param value Value to be transformed.
   * @return The transformed value, or the value itself if the column is not
   * included or the row is constant.
   */
  @Override
  public double transformValue(AbstractDataMatrix matrix,
          int row, int originalRow, int originalRowTotal, int column, double value)
  {
    if(isIncluded(column))
    {
      // Recomputes only when the matrix object or the row changes, so calls for every column of
      // one row reuse one mean and std.
      if(matrix != cacheMatrix || row != cacheRow)
      {
        cacheMatrix = matrix;
        cacheRow = row;
        // The inherited inclusion info is cast to its boolean-column form for the matrix's row
        // mean and std calls.
        InnerColumnBoolean ic = (InnerColumnBoolean) this.ic; 
        double mean = matrix.getRowMean(row, ic, this);
        double std = matrix.calculateStd(row, mean, ic, this);
        cacheResult[0] = mean;
        cacheResult[1] = std;
      }
      //Dela med std
      return cacheResult[1] != 0.0 ? (value - cacheResult[0]) / cacheResult[1] : value;
    } else
    {
      return value;
    }
  }

  @Override
  protected byte changeEffects()
  {
    return 2;
  }

  @Override
  protected String getWorkflowName()
  {
    return "SNV";
  }
}
