/*
 * Registers the HIPS file format with the import framework. Files with the hips extension get a
 * HIPSImportPanel, and the format reports itself as multi-layer and as usable both for calibration
 * and as a data source.
 */
package se.telsatia.image.dataimport.hips;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class HIPSImageImportInfo extends AbstractImportInfo {

    public HIPSImageImportInfo() {
    }

	@Override
	protected AbstractImportPanel createImportPanel(ImportInterface inf) throws Exception {
		return new HIPSImportPanel(inf);
	}
	@Override
	public String getDescription() {
		return "HIPS File (*.hips)";
	}

	@Override
	public String[] getExt() {
		return new String[] {"hips"};
	}

	@Override
	public boolean supportCalibration() {
		return true;
	}

	@Override
	public boolean supportDataSource() {
		return true;
	}

	@Override
	public String toString() {
		return "HIPS";
	}
	@Override
	public boolean isMultiLayer() {
		return true;
	}

}
