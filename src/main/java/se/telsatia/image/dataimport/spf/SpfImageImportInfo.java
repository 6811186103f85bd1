/*
 * Describes the SPF file format for the import framework. It matches the spf extension, builds an
 * SpfImportPanel to read the file, and can serve as a data source. Its toString gives the short
 * label Spf.
 */
package se.telsatia.image.dataimport.spf;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class SpfImageImportInfo extends AbstractImportInfo {

    public SpfImageImportInfo() {
    }

	@Override
	public String getDescription() {
		return "SPF Files (*.spf)";
	}

	@Override
	public String[] getExt() {
		return new String[] { "spf" };
	}

	@Override
	public boolean supportDataSource() {
		return true;
	}

	@Override
    protected AbstractImportPanel createImportPanel(ImportInterface inf) {
	    return new SpfImportPanel(inf);
    }

	@Override
    public String toString() {
        return "Spf";
    }
}
