package se.telsatia.map.common.swing.filechooser;

import com.googlecode.jfilechooserbookmarks.AbstractBookmarksPanel;
import com.googlecode.jfilechooserbookmarks.example.CustomHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import se.telsatia.map.common.error.Logg;
import se.telsatia.map.common.opensave.PreviewInterface;
import se.telsatia.map.common.swing.SwingUtils;
import se.telsatia.map.common.swing.flat.TextIcon;
import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.ImportHelper;
import se.telsatia.map.main.Evince;
import se.telsatia.map.main.IniManager;

/**
 * Dialog to select files for opening and saving via swing's JFileChooser.
 */
public class jopensaveDialog extends JFileChooser {

  /* -- member variables -- */

  private final Component parent;
  private PreviewInterface previewInterface;
  private PropertyChangeListener previewListener;

  /* -- public static methods -- */

  /**
   * Returns true if the extension matches the <code>pattern</code>.
   * @param extension the extension the string that is to be matched
   * @param pattern the pattern to use for matching the extension
   */
  public static boolean equalExtension(String extension, String pattern) {
    // Compares character by character and is case-sensitive; a '*' matches any remainder. For
    // example "tif*" matches "tif" and "tiff", and "*" matches anything, including "".
    for (int i = 0; i < pattern.length(); i++) {
      if (pattern.charAt(i) == '*') {
        return true;
      }
      if (extension.length() <= i) {
        return false;
      }
      if (extension.charAt(i) != pattern.charAt(i)) {
        return false;
      }
    }
    // With no '*' the lengths must match, so pattern "tif" rejects "tiff".
    return extension.length() == pattern.length();
  }

  /**
   * Returns extension of the <code>file</code> (or empty string if none).
   * @param file the file to query
   */
  public static String getFileExtension(File file) {
    String fname = file.getName();
    // The last dot is used, so "a.tar.gz" gives "gz", "name." gives "" and ".bashrc" gives
    // "bashrc".
    int dotIx = fname.lastIndexOf(".");
    if (dotIx == -1) {
      return "";
    }
    return fname.substring(dotIx + 1).toLowerCase();
  }

  /**
   * Returns name of the file without extension.
   * @param file the file to query
   */
  public static String getFileName(File file) {
    // A null file gives "noname"; "a.tar.gz" gives "a.tar" and ".bashrc" gives "".
    if (file != null) {
      String fname = file.getName();
      int dotIx = fname.lastIndexOf(".");
      if (dotIx == -1) {
        return fname;
      }
      return fname.substring(0, dotIx);
    }
    return "noname";
  }

  private final Vector<ExtensionFilter> filterVector = new Vector<>();

  /* -- Constructors -- */

  /**
   * Use this constructor if you want to use the JFileChooser without a Parent component.
   */
  public jopensaveDialog() {
    this("", null);
  }

  /**
   * Constructs a <code>JFileChooser</code> pointing to the user's default directory. This default
   * depends on the operating system. It is typically the "My Documents" folder on Windows, and the
   * user's home directory on Unix.
   *
   * @param title the title displayed by the dialog
   * @param parent the parent dialog
   */
  public jopensaveDialog(String title, Component parent) {
    this(title, parent, null);
  }

  public jopensaveDialog(String title, Component parent, PreviewInterface previewInterface) {
    super();

    setDialogTitle(title);
    this.parent = parent;

    // The preview is installed without the bookmark tab; call setPreview with furtherContent true
    // to add it.
    setPreview(previewInterface, false);

    // The built-in "All files" filter is turned off; addAllFiles adds its own "*" filter instead.
    setAcceptAllFileFilterUsed(false);

    // Switches to the details view only if the look and feel offers that action.
    final Action viewTypeDetails = getActionMap().get("viewTypeDetails");
    if (viewTypeDetails != null) {
      viewTypeDetails.actionPerformed(null);
    }
    // Queued on the event thread, so it runs after construction completes.
    SwingUtilities.invokeLater(() -> attachEnterListenerToPathField(jopensaveDialog.this));
  }

  /**
   * Adds "All files" file selector.
   */
  public void addAllFiles() {
    addExtension(new String[] { "*" }, "All Files (*.*)", (byte) 0, null);
  }

  /**
   * Adds "All supported files" selector, only all previous
   * filters, that are not starting with *, are added to "All Supported".
   */
  public void addAllSupported() {
    // Counts extensions first, so no "All Supported" entry is created when no filter has any.
    int extensionCount = 0;
    for (int i = 0; i < filterVector.size(); i++) {
      ExtensionFilter ef = filterVector.elementAt(i);
      extensionCount += ef.ext.length;
    }
    if (extensionCount > 0) {
      Vector<String> exts = new Vector<>();
      for (int i = 0; i < filterVector.size(); i++) {
        ExtensionFilter ef = filterVector.elementAt(i);
        for (String ext : ef.ext) {
          // Wildcard entries such as the "*" from addAllFiles are left out, so that "All
          // Supported" does not accept every file.
          if (!ext.startsWith("*")) {
            exts.addElement(ext);
          }
        }
      }
      String[] exs = new String[exts.size()];
      for (int i = 0; i < exts.size(); i++) {
        exs[i] = exts.elementAt(i);
      }
      // Inserted at index 0, so addFiltersIntoDialog makes it the default. It only covers filters
      // added before this call.
      filterVector.add(0, new ExtensionFilter(exs, "All Supported Files", (byte) 0, null));
    }
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param info import info
   */
  public FileFilter addExtension(AbstractImportInfo info) {
    return addExtension(info.getExt(), info.getDescription(), (byte) 0, info);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ext extension of file to be added.
   * @param description description of file to be added.
   */
  public FileFilter addExtension(String[] ext, String description) {
    return addExtension(ext, description, (byte) 0, null);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ex extension of file to be added.
   * @param description description of file to be added.
   */
  public FileFilter addExtension(String ex, String description) {
    String[] ext = { ex };
    return addExtension(ext, description, (byte) 0, null);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ext extension of file to be added. id file type of file to be added
   * @param description description of file to be added.
   */
  public FileFilter addExtension(String[] ext, String description, byte id) {
    return addExtension(ext, description, id, null);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ext extension of the file to be added.
   * @param description description of the file to be added.
   * @param id is the file type of the file to be added
   */
  public FileFilter addExtension(String ext, String description, byte id) {
    String[] exts = {ext};
    return addExtension(exts, description, id, null);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ex extension of the file to be added.
   * @param description description of the file to be added.
   * @param reader file reader
   */
  public FileFilter addExtension(String[] ex, String description, Object reader) {
    return addExtension(ex, description, (byte) 0, reader);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ext extension of the file to be added.
   * @param description description of the file to be added.
   * @param reader file reader
   */
  public FileFilter addExtension(String ext, String description, Object reader) {
    String[] exs = {ext};
    return addExtension(exs, description, (byte) 0, reader);
  }

  /**
   * Helper method for adding extension into FileDialog.
   *
   * @param ex extension of the file to be added.
   * @param description description of the file to be added.
   * @param reader file reader
   * @return added file filter
   */
  public FileFilter addExtension(String[] ex, String description, byte id, Object reader) {
    ExtensionFilter filter = new ExtensionFilter(ex, description, id, reader);
    filterVector.add(filter);
    return filter;
  }

  /**
   * Add filters into the dialog.
   */
  public void addFiltersIntoDialog() {
    // The first pending filter becomes the active one.
    ExtensionFilter usedFilter = null;
    for (int i = 0; i < filterVector.size(); i++) {
      ExtensionFilter listFilter = filterVector.elementAt(i);
      addChoosableFileFilter(listFilter);
      if (usedFilter == null) {
        usedFilter = listFilter;
      }
    }

    if (usedFilter != null) {
      setFileFilter(usedFilter);
    }
    // Pending filters are cleared once installed, so showing the dialog again does not add them
    // twice.
    filterVector.removeAllElements();
  }

  /**
   * Returns the first choosable ExtensionFilter that has a reader and accepts the selected file,
   * or null. Filters without a reader, such as "All Files", are skipped.
   */
  public ExtensionFilter getMatchingFilter() {
    File file = getSelectedFile();
    for (FileFilter filter : getChoosableFileFilters()) {
      if (filter instanceof ExtensionFilter) {
        ExtensionFilter listFilter = (ExtensionFilter) filter;
        if ((listFilter.reader != null) && listFilter.accept(file)) {
          return listFilter;
        }
      }
    }
    return null;
  }

  /**
   * True if any choosable ExtensionFilter with this type id accepts the file.
   */
  public boolean isFileType(File file, byte fileType) {
    for (FileFilter filter : getChoosableFileFilters()) {
      if (filter instanceof ExtensionFilter) {
        ExtensionFilter listFilter = (ExtensionFilter) filter;
        if (listFilter.accept(file) && (listFilter.getExtType() == fileType)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Shows opensave dialog.
   *
   * @return true if user selected some file
   */
  public boolean openshow() {
    addFiltersIntoDialog();
    if (showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      File file = getSelectedFile();
      // Approving a name that does not exist shows an error and counts as a cancel.
      if ((file == null) || !file.exists()) {
        JOptionPane.showConfirmDialog(this,
            ("File " + (file == null ? "" : file.getName()) + " does not exist"),
            "File does not exist",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null);
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Shows saveshow dialog.
   *
   * @return true if user selected some file
   */
  public boolean saveshow() {
    addFiltersIntoDialog();
    if (showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
      FileFilter fileFilter = getFileFilter();
      File file = ImportHelper.createLegalFile(getSelectedFile());

      if (fileFilter instanceof ExtensionFilter) {
        ExtensionFilter extFilter = (ExtensionFilter) fileFilter;
        // If the name lacks an extension of the active filter, that filter's first extension is
        // appended. Other filter types add no extension.
        if (!extFilter.hasExtension(file)) {
          file = new File(file + "." + extFilter.getExtension(0));
        }
      }
      // Written back, so callers save to the file that is checked below.
      setSelectedFile(file);

      // Confirmation is asked only for an existing regular file. Declining, or a read-only file,
      // returns false.
      if (file.isFile() && file.exists()) {
        if (JOptionPane.showConfirmDialog(this,
            "File \"" + file.getName() + "\" already exists, overwrite?",
            "File exists",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null) != JOptionPane.YES_OPTION) {
          return false;
        } else if (!file.canWrite()) {
          JOptionPane.showConfirmDialog(this,
              ("File " + file.getName() + " is read-only. " +
                  "Please check the file properties and try again."),
              "Read-only",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.INFORMATION_MESSAGE,
              null);
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Gets legal file and a correct extension name according
   * to the selected file filter.
   *
   * @param file the original file
   * @return legal file with corect extension name
   */
  public File getLegalFileWithExtension(File file) {
    // Expects the active filter to be an ExtensionFilter or null. Unlike saveshow, this does not
    // change the selected file.
    ExtensionFilter extFilter = (ExtensionFilter) getFileFilter();

    file = ImportHelper.createLegalFile(file);
    if ((extFilter != null) && !extFilter.hasExtension(file)) {
      file = new File(file + "." + extFilter.getExtension(0));
    }
    return file;
  }

  /**
   * Sets the name of the selected file in the JFileChooser.
   *
   * @param name name to set in the JFileChooser.
   */
  public void setFileName(String name) {
    setSelectedFile(new File(name));
  }

  /**
   * Sets preview component to the file chooser.
   * PreviewInterface is converted to a tabbed pane containing a
   * preview panel and a bookmark panel if furtherContent is true.
   * Otherwise only the preview component is added as an accessory
   * component.
   */
  public void setPreview(PreviewInterface previewInterface, boolean furtherContent) {
    this.previewInterface = previewInterface;
    removePropertyChangeListener(previewListener);

    // A preview is shown only if it is a JComponent. Otherwise only the bookmark panel is added,
    // and only when furtherContent is true.
    if (this.previewInterface instanceof JComponent) {
      if (furtherContent) {
        JTabbedPane tabbedPane = new JTabbedPane();
        CustomFileChooserBookmarksPanel bookmarkPanel = new CustomFileChooserBookmarksPanel();
        bookmarkPanel.setOwner(this);
        tabbedPane.addTab("Preview", (JComponent) this.previewInterface);
        tabbedPane.addTab("Favorite folders", bookmarkPanel);
        setAccessory(tabbedPane);
      } else {
        setAccessory((JComponent) this.previewInterface);
      }

      // On each selection change the new file, which can be null, is passed to the preview.
      previewListener = event -> {
        if (event.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
          File file = (File) event.getNewValue();
          this.previewInterface.configure(file);
        }
      };
      addPropertyChangeListener(previewListener);
    } else if (furtherContent) {
      CustomFileChooserBookmarksPanel bookmarkPanel =
          new CustomFileChooserBookmarksPanel();
      bookmarkPanel.setOwner(this);
      setAccessory(bookmarkPanel);
    }
  }

  @SuppressWarnings("unchecked")
  public JPopupMenu getPopupMenu() {
    JList<?> jlist;
    // Looks up the look and feel's internal file pane by class name. It returns null when there is
    // no such class or no matching list.
    Container container = getContainer(this, "sun.swing.FilePane");
    if (container != null) {
      jlist = SwingUtils.getDescendantOfType(JList.class, container, "Enabled", true);
      if (jlist != null) {
        return jlist.getComponentPopupMenu();
      }
    }
    return null;
  }

  /**
   * Depth-first search, in which the container itself counts; the first match wins.
   */
  private Container getContainer(Container container, String name) {
    if (container.getClass().getName().equals(name)) {
      return container;
    }
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component comp = container.getComponent(i);
      if (comp instanceof Container) {
        Container found = getContainer((Container) comp, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Recursively resets the minimum size of panels whose minimum
   * height exceeds 500 pixels.
   */
  @SuppressWarnings("unused")
  public void checkComponentSize(Container container) {
    // Panels with a minimum height above 500 are given a minimum size of 0x0. Only JComponent
    // children are searched.
    if (container instanceof JPanel) {
      JPanel panel = (JPanel) container;
      if (panel.getMinimumSize().height > 500) {
        panel.setMinimumSize(new Dimension(0, 0));
      }
    }

    for (Component comp : container.getComponents()) {
      if (comp instanceof JComponent) {
        checkComponentSize((JComponent) comp);
      }
    }
  }

  @Override
  public Icon getIcon(File f) {
    // Failures while fetching the icon are ignored, and a text icon replaces a missing one, so
    // renderers always receive a non-null icon.
    try {
      Icon icon = super.getIcon(f);
      if (icon != null) {
        return icon;
      }
    } catch (Exception ignored) {
    }

    return new TextIcon("N/A");
  }


  @Override
  public void setCurrentDirectory(File dir) {
    // Failures are logged rather than thrown, so a bad directory leaves the dialog open.
    try {
      super.setCurrentDirectory(dir);
      fixNameColumnWidth();
    } catch (Exception e) {
      Logg.error("Cannot set directory", e);
    }
  }

  /**
   * Widens the name column so that the details table fills its viewport.
   */
  private void fixNameColumnWidth() {
    JTable table = findChildComponent(this, JTable.class);
    if (table != null) {
      // Assumes the details table sits directly in a JViewport. For example, with a viewport of
      // 600 and a table of 450, column 0 grows by 150. Columns are only ever widened.
      int w = ((JViewport) table.getParent()).getSize().width;
      int pw = table.getPreferredSize().width;
      if (pw < w) {
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setPreferredWidth(column.getPreferredWidth() + w - pw);
      }
    }
  }

  /**
   * Recursive function to find {@code clazz} type component in 
   * {@code parent} container.
   */
  private static <T> T findChildComponent(Container parent, Class<T> clazz) {
    // Depth-first search; the first match is returned and its own children are not searched.
    final int nComponents = parent.getComponentCount();
    for (int i = 0; i < nComponents; i++) {
      Component comp = parent.getComponent(i);
      if (clazz.isInstance(comp)) {
        return clazz.cast(comp);
      } else if (comp instanceof Container) {
        T child = findChildComponent((Container) comp, clazz);
        if (child != null) {
          return child;
        }
      }
    }
    return null;
  }

  /**
   * Attaches the ENTER key listener to the path text field. This is to allow
   * the user to hit ENTER to select the currently entered text in the path
   * field without having to click the OPEN button.
   */
  private void attachEnterListenerToPathField(Container container) {
    // Every text field found gets the listener, not just the first.
    for (Component component : container.getComponents()) {
      if (component instanceof JTextField) {
        JTextField pathField = (JTextField) component;
        pathField.addActionListener(
            event -> {
              // The trimmed text is taken as a path; a relative path resolves against the process
              // working directory. Paths that do not exist are ignored.
              File fileFromPathField = new File(pathField.getText().trim());
              if (fileFromPathField.exists()) {
                if (fileFromPathField.isDirectory()) {
                  setCurrentDirectory(fileFromPathField);
                } else {
                  setSelectedFile(fileFromPathField);
                  // Rescans so the file list reflects the newly selected file.
                  rescanCurrentDirectory();
                }
              }
            });
      } else if (component instanceof Container) {
        attachEnterListenerToPathField((Container) component);
      }
    }
  }

  public static class CustomFileChooserBookmarksPanel extends AbstractBookmarksPanel {

    @Override
    protected CustomHandler.CustomFactory newFactory() {
      return new CustomHandler.CustomFactory() {
        @Override
        public CustomHandler.CustomPropertiesHandler newPropertiesHandler() {
          return new CustomHandler.CustomPropertiesHandler() {
            @Override
            protected String getFilename() {
              // Favorite folders are stored in the settings file "favorite_folders.properties".
              return IniManager.getEvinceSettingsFile("favorite_folders.properties")
                  .getAbsolutePath();
            }
          };
        }
      };
    }
  }

  /**
   * Shows an open dialog for testing.
   */
  public static void main(String[] args) throws Exception {
    // The look and feel is set before the dialog is built, so the chooser picks it up.
    Evince.setLookAndFeel();

    new jopensaveDialog().openshow();
  }
}
