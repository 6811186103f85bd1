/*
 * Static helper that replaces whatever follows a trimmed file name's last dot with a new
 * extension.
 */
package se.telsatia.map.common.swing.filechooser;

public class FileUtils {
    /** Changes the extension of a given file name string */
    public static String changeExtension(String oldName, String extension) {
        String trimmedName = oldName.trim();
        int dotPos = trimmedName.lastIndexOf('.');
        // A "*" extension or a name without a dot returns the trimmed name unchanged; "a.b.txt"
        // with "png" becomes "a.b.png".
        if (extension.equalsIgnoreCase("*") || dotPos < 0) {
            return trimmedName;
        }
        return trimmedName.substring(0, dotPos + 1) + extension;
    }

    private FileUtils() {
    }
}
