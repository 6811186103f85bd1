/*
 * Describes the Raman file format for the import framework. It matches the ram extension, builds a
 * RamanImportPanel to read the file, can serve as a data source, and reports 4 as its
 * multiple-merge type.
 */
package se.telsatia.image.dataimport.raman;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class RamanImportInfo extends AbstractImportInfo {

    public RamanImportInfo() {
    }

	@Override
	public String getDescription() {
		return "Raman Files (*.ram)";
	}

	@Override
	public String[] getExt() {
		return new String[] { "ram" };
	}

	@Override
	public byte getMultipleMergeTypes() {
		return 4;
	}

	@Override
	public boolean supportDataSource() {
		return true;
	}

	@Override
    protected AbstractImportPanel createImportPanel(ImportInterface inf) {
	    return new RamanImportPanel(inf);
    }
}
