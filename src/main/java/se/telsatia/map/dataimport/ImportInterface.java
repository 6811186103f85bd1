package se.telsatia.map.dataimport;

import java.io.File;

/** What an import is started with: the files the user chose. */
public interface ImportInterface {
	File[] getFiles();
}
