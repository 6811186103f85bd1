/*
 * Describes the plain-text import format. It accepts the txt, csv and dat extensions and builds a
 * RawImportPanel from the given ImportInterface. It reports single-layer, non-image data with
 * data-source support, and returns 3 where SpcImportInfo returns 1.
 */
package se.telsatia.map.dataimport.raw;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class RawImportInfo extends AbstractImportInfo {
	
	@Override
	protected AbstractImportPanel createImportPanel(ImportInterface ii) {
		return new RawImportPanel(ii);
	}
	
	@Override
	public String getDescription() {
		return "Text Files (*.txt, *.csv, *.dat)";
	}
	
	@Override
	public String[] getExt() {
		return new String[] { "txt", "csv", "dat" };
	}

	@Override
	public byte getMultipleMergeTypes() {
		return 3;
	}
	
	@Override
	public boolean isMultiLayer() {
		return false;
	}
	
	@Override
	public boolean supportDataSource() {
		return true;
	}

    @Override
    protected boolean isImage() {
        return false;
    }
}
