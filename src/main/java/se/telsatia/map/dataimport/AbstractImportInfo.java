package se.telsatia.map.dataimport;

/**
 * A kind of file that can be imported: its file extensions and the description the open dialog
 * shows for them.
 */
public abstract class AbstractImportInfo {

  public abstract String getDescription();

  public abstract String[] getExt();
}
