/*
 * Registers the PCA format with the import framework: it supplies the file-chooser description and
 * the single extension "pca", builds a PCAImportPanel from the given ImportInterface, and shows
 * "PCA" as its display name.
 */
package se.telsatia.map.dataimport.pca;

import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.ImportInterface;

public class PCAImportInfo extends AbstractImportInfo {

    @Override
    protected AbstractImportPanel createImportPanel(ImportInterface ii)
            throws Exception {
        return new PCAImportPanel(ii);
    }

    @Override
    public String getDescription() {
        return "PCA Files (*.pca)";
    }

    @Override
    public String[] getExt() {
        return new String[]{"pca"};
    }

    @Override
    public String toString() {
        return "PCA";
    }
}
