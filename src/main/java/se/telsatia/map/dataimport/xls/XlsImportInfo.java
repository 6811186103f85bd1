/*
 * Describes the Excel import format. It accepts xls and xlsx and shows "Excel" as its display
 * name. Building its XlsImportPanel may throw because that panel opens every workbook as it is
 * constructed.
 */
package se.telsatia.map.dataimport.xls;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class XlsImportInfo extends AbstractImportInfo {

	@Override
	protected AbstractImportPanel createImportPanel(ImportInterface ii)
			throws Exception {
		return new XlsImportPanel(ii);
	}

	@Override
	public String getDescription() {
		return "Excel Files (*.xls, *.xlsx)";
	}

	@Override
	public String[] getExt() {
		return new String[]{"xls", "xlsx"};
	}

	@Override
	public String toString() {
		return "Excel";
	}
}
