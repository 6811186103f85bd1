package se.telsatia.image.dataimport.calibration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.ImportInterface;
import se.telsatia.map.dataimport.image.AbstractHeaderDataSource;
import se.telsatia.map.dataimport.image.hdr.HdrParser;
import se.telsatia.map.dataimport.image.hdr.ReferenceTarget;
import se.telsatia.map.dataimport.image.sac.SacImageImportInfo;
import se.telsatia.map.datasetcontainer.matrix.LayerMatrix;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;
import se.telsatia.map.main.extclass.DataTreeExtLibInterface;
import se.telsatia.map.main.extclass.ExtClassLoader;
import se.telsatia.map.main.script.LoadHelper;
import se.telsatia.map.simpletableeditor.CellIdentifier;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

/**
 * Reference node for calibration. It holds the mean frame of a reference cube (one value per
 * variable and layer, averaged over all rows) and is named and persisted by its percentage.
 */
public class CubeClass extends LayerMatrix implements ImportInterface, CellIdentifier, DataTreeExtLibInterface {

	private int percentage;
	private CellIdentifierModel cubeModel;
	private File file;
	/** Averages over all rows of the reference cube, indexed meanFrame[variable][layer] */
	private double[][] meanFrame = null;
	/** All values of the reference cube, indexed frameCube[variable][layer][row] */
	private double [][][] frameCube = null;

	private ReferenceTarget referenceTarget;

	/**
	 * Creates a new reference node
	 * @param perc reference percentage
	 */
	public CubeClass(int perc) {
		super(null);
		this.percentage = perc;
	}

	/**
	 * Reads a stored reference node
	 * @param ris input stream
	 * @param prop stored properties
	 * @throws IOException
	 */
	public CubeClass(RandomInputStream ris,MapProperty prop) throws IOException {
		super(ris,prop);

		// These property keys must match the ones written in SavePropertyLocal. The frame cube is
		// not stored, so a restored node has a mean frame but is not loaded.
		percentage = prop.getPropertyInt("percentage");

		String path = prop.getPropertyStringUTF("fname");
		if(path != null)
			file = new File(path);

		meanFrame = prop.getPropertyDoubleArray2d("meanLine");

		float[] reference = prop.getPropertyFloatArray("referenceTarget", null);
		if(reference != null)
			referenceTarget = new ReferenceTarget(reference);
	}

	/**
	 * Calculates the mean frame over all rows of the reference cube and stores it as layer matrices.<br/><br>
	 * Attention: Close file after use!
	 * @see #closeConnections()
	 * @param prg Progress bar
	 * @param model model describing the cell layout
	 * @return Mean frame along reference cube. <code>meanFrame[variable][layer]</code>
	 */
	public double[][] calcMeanFrame(ProgressManager prg, CellIdentifierModel model) {
		// Requires cubeModel to be set first (setFile or loadDataFromDisk). The row count comes
		// from cubeModel, while the variable and layer counts come from model.
		int rowCount = cubeModel.getRowCount();

		meanFrame = new double[model.analyzeVar()][model.analyzeLayer()];
		frameCube = new double[meanFrame.length][meanFrame[0].length][rowCount];

		prg.setInfoText("Calculating mean line for " + percentage + "% white data cube");

		int[] dataOrder = cubeModel.getDataOrder();
		int[] step = new int[] {1, 1, 1};

		// Position in the mean frame and frame cube
		int[] cellpos = new int[3];
		// Coordinate system in file
		int[] coords = new int[3];

		// Loop nesting follows the cube's data order. Axis 0 is row, 1 is variable and 2 is layer.
		// Non-data variables and layers are skipped, but every row is read.
		int outer = dataOrder[2];
		cellpos[outer] = 0;
		int outerCount = count(model, outer);
		for ( int i = 0; i < outerCount; i = i + step[outer] ) {
			if ( outer != 0 && !model.isTypeData(outer, i) )
				continue;

			coords[outer] = i;

			int middle = dataOrder[1];
			cellpos[middle] = 0;
			int middleCount = count(model, middle);
			for ( int j = 0; j < middleCount; j = j + step[middle] ) {
				if ( middle != 0 && !model.isTypeData(middle, j) )
					continue;
				coords[middle] = j;

				int inner = dataOrder[0];
				// cellpos counts only the cells kept, so skipped variables and layers do not leave
				// gaps in meanFrame or frameCube.
				cellpos[inner] = 0;
				int innerCount = count(model, inner);
				for ( int k = 0; k < innerCount; k = k + step[inner] ) {
					if ( inner != 0 && !model.isTypeData(inner, k) )
						continue;
					coords[inner] = k;

					// The layer must be selected before reading the (row, variable) value.
					cubeModel.setCurrentLayer(coords[2]);
					double d = cubeModel.getDirectDoubleAtNoMissing(coords[0], coords[1]);

					meanFrame[cellpos[1]][cellpos[2]] += d;

					// Rows past the frame cube's height are still summed into the mean but are not
					// stored.
					if (cellpos[0] < frameCube[cellpos[1]][cellpos[2]].length)
						frameCube[cellpos[1]][cellpos[2]][cellpos[0]] = d;

					prg.incStep(1);
					cellpos[inner]++;
				}
				cellpos[middle]++;
			}
			cellpos[outer]++;
		}

		// The divisor is the row count, so each sum becomes a per-row mean. For example, values
		// 90, 100 and 110 give 300 / 3 = 100. With zero rows, 0.0 / 0.0 gives NaN.
		for(int variable = 0; variable < meanFrame.length; variable++)
			for(int layer = 0; layer < meanFrame[variable].length; layer++)
				meanFrame[variable][layer] /= rowCount;

		// Store the mean frame as layer matrices
		setDefaultBand(model.getDefaultBand());
		setRowType(64);
		setName(getName());
		// While x is 0, one 1 x variables matrix is added per layer. Column x then holds the mean
		// of variable x, so the variable dimension must not be empty.
		for(int x = 0; x < meanFrame.length; x++)
			for(int y = 0; y < meanFrame[x].length; y++) {
				if(x == 0) {
					MVmatrix layerMatrix = new MVmatrix(1, meanFrame.length);
					layerMatrix.setRowType(64);
					this.addMatrix(layerMatrix, true);
					layerMatrix.setName(model.getLayerName(y));
				}
				getMatrixAt(y).setValue(0, x, meanFrame[x][y]);
			}

		return meanFrame;
	}

	public void closeConnections() {
		if (cubeModel != null) {
			try {
				cubeModel.closeConnections();
			} catch (Exception e) {
				ErrorHandler.logAndReportException(e);
			}
		}
	}

	public CellIdentifierModel getCubeModel() {
		return cubeModel;
	}

	/**
	 * Returns the value stored for specific sample and line
	 * @param x sample
	 * @param y line
	 * @param b layer
	 */
	public double getDoubleAt(int x, int y, int b) {
		// Once a mean frame exists, x is ignored and the mean for variable y in layer b is
		// returned. Otherwise the raw cube value is read.
		if (meanFrame != null)
			return meanFrame[y][b];

		cubeModel.setCurrentLayer(b);
		return cubeModel.getDirectDoubleAtNoMissing(x, y);
	}

	@Override
	public ExtClassLoader.LicenseLibrary getLibrary() {
		return ExtClassLoader.LicenseLibrary.IMAGE;
	}

	public File getFile() {
		return file;
	}

	@Override
	public File[] getFiles() {
		return new File[] {file};
	}

	/**
	 * [variable][layer][row]
	 * @return
	 */
	public double [][][] getFrameCube() {
		return frameCube;
	}

	/**
	 * Will return the stored mean frame after calcMeanFrame() is called
	 * @return the meanFrame where meanFrame[variable][layer]
	 */
	public double[][] getMeanFrame() {
		return meanFrame;
	}

	/**
	 * ToolTip: CellIdentifier
	 */
	@Override
	public byte getMergeType() {
		return 0;
	}

	@Override
	public String getName() {
		return "Reference" + " (" + percentage + "%)";
	}

	@Override
	public byte getNodeType() {
		return 5;
	}

	public int getPercentage() {
		return percentage;
	}

	public ReferenceTarget getReferenceTarget() {
		return referenceTarget;
	}

	public int getRowCount() {
		if (cubeModel != null)
			return cubeModel.getRowCount();
		return 0;
	}

	@Override
    public byte getTreeType() {
	    return 12;
    }

	public boolean hasMeanLine() {
		return meanFrame != null;
	}

	@Override
	public boolean includeFileNames() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		// Both arrays are required, so a node restored from a stream reports not loaded even
		// though hasMeanLine is true.
		return meanFrame != null && frameCube != null;
	}

	public void loadDataFromDisk(ProgressManager prg, CellIdentifierModel model) throws Exception {
		// Percentages below 50 select sac type 2 and the rest select 1. This must happen before
		// setFile, which builds the cube model from importInfo.
		AbstractImportInfo importInfo = LoadHelper.getImportInfo(null, file);

		if(importInfo instanceof SacImageImportInfo) {
			((SacImageImportInfo)importInfo).setSacType(percentage < 50 ? (byte) 2 : (byte) 1);
		}
		this.setFile(prg, file, importInfo);
		this.calcMeanFrame(prg, model);
	}

	@Override
	public void SavePropertyLocal(RandomOutputStream ros) throws IOException {
		super.SavePropertyLocal(ros);
		ros.writePropertyInt("percentage",percentage);
		ros.writePropertyStringUTF("fname",file != null ? file.getAbsolutePath() : null);

		ros.writePropertyDoubleArray("meanLine", meanFrame);

		if(referenceTarget != null)
			ros.writePropertyFloatArray("referenceTarget", referenceTarget.getValues());
	}

	public void setFile(ProgressManager prg, File file, AbstractImportInfo importInfo) {
		this.file = file;

		cubeModel = importInfo.getImportPanel(this, null).getCellIdentifierModel(prg, false);

		// The reference target is re-read from the header on every setFile and is null when no
		// header is available.
		referenceTarget = readReferenceTarget();
	}

	private ReferenceTarget readReferenceTarget() {
		if(cubeModel instanceof AbstractHeaderDataSource) {
			try {
				File hdrFile = ((AbstractHeaderDataSource)cubeModel).getHeaderFile();

				if(hdrFile != null && hdrFile.exists()) {
					HdrParser parser = new HdrParser(hdrFile);
					float[] ref = parser.getFloatArray("reference target");

					return ReferenceTarget.fromHdr(ref);
				}
			} catch (IOException e) {
				// A failed header read is only printed, and the target becomes null.
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setPercentage(int i) {
		this.percentage = i;
    }

    public void setProperties(Properties prop) {
	    cubeModel.setProperties(prop);
    }

	/**
	 * @param model model giving the column and layer counts
	 * @param index Row, col or layer index
	 * @return Total rows, colmns or layers depending on index
	 */
	private int count(CellIdentifierModel model, int index) {
		// Index 0 (rows) always uses cubeModel. The other axes use the model passed in.
		return index == 0 ? cubeModel.getRowCount() : model.getCount(index);
	}

}
