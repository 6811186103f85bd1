/*
 * Describes the GRAMS import format. It accepts only the spc extension, builds an SpcImportPanel
 * for the ImportInterface, and returns 1 from getMultipleMergeTypes.
 */
package se.telsatia.map.dataimport.spc;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class SpcImportInfo extends AbstractImportInfo {
	@Override
	public String getDescription() {
		return "GRAMS files (*.spc)";
	}
	
	@Override
	public String[] getExt() {
		return new String[] { "spc" };
	}
	
	@Override
	protected AbstractImportPanel createImportPanel(ImportInterface ii) {
		return new SpcImportPanel(ii);
	}

	@Override
	public byte getMultipleMergeTypes() {
		return 1;
	}
}
