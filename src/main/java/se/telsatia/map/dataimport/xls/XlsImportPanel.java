/*
 * Opens every file from the ImportInterface as an Apache POI workbook and lists all their sheets
 * in one table, workbook by workbook. SheetModel maps each flat table row to a workbook and a
 * sheet, caching the sheets it resolves in bufMap. getTableModel turns the selected sheets into a
 * CellIdentifierModel with one layer per sheet. Switching layers replaces both the current sheet
 * and the formula evaluator. Any change of selection clears ciModel, and cleanUpChild clears the
 * cache, releases the workbooks and installs an empty model.
 */
package se.telsatia.map.dataimport.xls;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.dataimport.AbstractImportPanel;
import se.telsatia.map.dataimport.FastDecimal;
import se.telsatia.map.dataimport.ImportInterface;
import se.telsatia.map.simpletableeditor.CellIdentifier;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

public class XlsImportPanel extends AbstractImportPanel {
	
	/**
	 * Read-only model with one row per sheet. A flat row index counts the sheets of earlier
	 * workbooks first, so with workbooks of 3 and 2 sheets, rows 0 to 2 belong to the first
	 * workbook and rows 3 and 4 to the second.
	 */
	private class SheetModel extends DefaultTableModel {
		private final Workbook[] workbookRef;
		
		public SheetModel(Workbook[] wb) {
			workbookRef = wb;
		}
		
		@Override
		public int getColumnCount() {
			return 3;
		}
		
		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0: return "Name";
				case 1: return "Rows";
				case 2: return "Columns";
				default: return "";
			}
		}
		
		@Override
		public int getRowCount() {
			// A null array, as installed by cleanUpChild, gives an empty table, and null entries
			// add no rows.
			if (workbookRef == null) {
				return 0;
			} else {
				int n = 0;
				for (Workbook workbook: workbookRef) {
					if (workbook != null) {
						n += workbook.getNumberOfSheets();
					}
				}
				return n;
			}
		}
		
		/**
		 * Reads the outer sheetTable's selection, returning null when no row is selected.
		 */
		public Sheet getSelectedSheet() {
			return sheetTable.getSelectedRow() < 0 ? null : getSheetAt(sheetTable.getSelectedRow());
		}
		
		/**
		 * Gives one sheet per selected row, in the order getSelectedRows returns, and an empty
		 * array when nothing is selected.
		 */
		public Sheet[] getSelectedSheets() {
			int[] indSelected = sheetTable.getSelectedRows();
			Sheet[] selectedSheets = new Sheet[indSelected.length];
			for (int i = 0; i < selectedSheets.length; i++) {
				selectedSheets[i] = getSheetAt(indSelected[i]);
			}
			return selectedSheets;
		}
		
		/**
		 * Subtracts each workbook's sheet count until the index fits. For example, index 4 with
		 * workbooks of 3 and 2 sheets moves past the first one (sheetsBefore becomes 3) and gives
		 * sheet 1 of the second. Results are cached by flat index, and null is returned past the
		 * last sheet.
		 */
		public Sheet getSheetAt(int index) {
			
			Sheet buffered = getBufferedSheet(index);
			
			if (buffered != null) return buffered;
			
			else {
				
				int sheetsBefore = 0;
				
				for (Workbook workbook: workbookRef) {
					if (workbook != null) {
						int n = workbook.getNumberOfSheets();
						int indexInWorkbook = index - sheetsBefore;
						if (indexInWorkbook < n) {
							Sheet sh = workbook.getSheetAt(indexInWorkbook);
							putBufferedSheet(index, sh);
							return sh;
						} else {
							sheetsBefore += n;
						}
					}
				}
				
				return null;
			}
			
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Sheet sheet = getSheetAt(rowIndex);
			switch (columnIndex) {
				case 0:
					// A single workbook shows the bare sheet name; otherwise the name is prefixed
					// with its file name, which relies on filenames and the workbooks sharing
					// indices as openWorkbooks creates them.
					return workbookRef.length == 1 ? sheet.getSheetName() : 
						filenames[getWorkbookIndex(rowIndex)].getName()
						+ ": " + sheet.getSheetName();
				case 1:
					return String.valueOf(getNumberOfRows(sheet));
				case 2:
					return String.valueOf(getNumberOfColumns(sheet));
				default:
					return "";
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		private Sheet getBufferedSheet(int sheetIndex) {
			if (!bufMap.containsKey(sheetIndex)) {
				return null;
			} else {
				return bufMap.get(sheetIndex);
			}
		}
		
		/**
		 * Walks the workbooks the same way as getSheetAt but returns the workbook's position,
		 * falling back to 0 for an index beyond all sheets.
		 */
		private int getWorkbookIndex(int sheetIndex) {
			int sheetsBefore = 0;
			for (int i = 0; i < workbookRef.length; i++) {
				if (workbookRef[i] != null) {
					int n = workbookRef[i].getNumberOfSheets();
					int indexInWorkbook = sheetIndex - sheetsBefore;
					if (indexInWorkbook < n) {
						return i;
					} else {
						sheetsBefore += n;
					}
				}
			}
			return 0;
		}
		
		private void putBufferedSheet(int sheetIndex, Sheet sheet) {
			bufMap.put(sheetIndex, sheet);
		}
	}
	
	private final JTable sheetTable = new JTable();
	
	private Workbook[] workbooks = null;
	/**
	 * Cache from flat sheet index to Sheet. Its keys are only valid for the current workbook
	 * array, so cleanUpChild clears it whenever the workbooks go away.
	 */
	private final HashMap<Integer,Sheet> bufMap = new HashMap<Integer,Sheet>();
	
	/**
	 * jbInit reads filenames, which the superclass sets. The workbooks must be open before
	 * SheetModel captures the array, and a file that fails to open makes the constructor throw.
	 */
	public XlsImportPanel(ImportInterface ii) throws Exception {
		super(new BorderLayout(), ii.getFiles());
		jbInit();
		openWorkbooks(filenames);
		sheetTable.setModel(new SheetModel(workbooks));
		if (sheetTable.getRowCount() > 0) {
			// Select the first row.
			sheetTable.setRowSelectionInterval(0,0);
		}
	}
	
	/**
	 * The user must always go through Next; nextPressed refuses to advance until a sheet row is
	 * selected.
	 */
	@Override
	public boolean canFinish() {
		return false;
	}
	
	@Override
	public boolean nextPressed() {
		if (sheetTable.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, "Select a sheet to import");
			return false;
		}
		return true;
	}
	
	/**
	 * Installs a model over a null array, so the table shows no rows and no longer refers to the
	 * released workbooks.
	 */
	@Override
	protected void cleanUpChild() {
		bufMap.clear();
		closeWorkBooks();
		sheetTable.setModel(new SheetModel(null));
	}
	
	/**
	 * Passes each workbook to closeWorkBook, then drops the array.
	 */
	public void closeWorkBooks() {
		for (Workbook workbook: workbooks) {
			closeWorkBook(workbook);
		}
		workbooks = null;
	}
	
	public CellIdentifier getCellIdentifier() {
		return null;
	}
	
	@Override
	public CellIdentifierModel getTableModel(final ProgressManager progress, boolean visible) {
		// Each layer is a selected sheet, sized by its own rows and columns.
		Sheet sheet = ((SheetModel)sheetTable.getModel()).getSelectedSheet();
		// With no selected sheet no model is built, and the caller receives null.
		if (sheet == null) {
			return null;
		}

		// The initial size comes from the lowest selected sheet, which is also layer 0.
		return new CellIdentifierModel(
				getNumberOfRows(sheet),
				getNumberOfColumns(sheet)) {
			// A formula evaluator belongs to one workbook, so setCurrentLayer replaces it together
			// with currentSheet.
			private Sheet currentSheet = ((SheetModel)sheetTable.getModel()).getSelectedSheet();
			private FormulaEvaluator evaluator = sheet.getWorkbook()
					.getCreationHelper().createFormulaEvaluator();

            // Numeric cells go straight into ref, other cells are parsed from their getCellValue
            // text, and a missing row or cell marks ref as an error.
            @Override
            public final FastDecimal getDoubleAt_Transpose(int rowIndex, int columnIndex, FastDecimal ref) {
                Row row = currentSheet.getRow(rowIndex);
                if (row != null) {
                    Cell cell = row.getCell(columnIndex);
                    if (cell != null) {
                        switch (cell.getCellType()) {
                            case Cell.CELL_TYPE_NUMERIC:
                                return ref.setValue(cell.getNumericCellValue());
                            default:
                                return ref.parseString(getCellValue(cell));
                        }
                    }
                }
                return ref.error();
            }

			// Layer count and names query the live table selection on every call; the selection
			// listener in jbInit clears ciModel when the selection changes.
			@Override
			public int getLayerCount() {
				return ((SheetModel)sheetTable.getModel())
				        			.getSelectedSheets().length;
			}

			@Override
			public String getLayerName(int layerIndex) {
				return ((SheetModel)sheetTable.getModel())
            			.getSelectedSheets()[layerIndex].getSheetName();
			}

			// Uses the folder of the first file, or null when there are no files.
			@Override
			public File getRootFolder() {
				if (filenames != null && filenames.length > 0)
					return filenames[0].getParentFile();
				else
					return null;
			}

            // A missing row or cell reads as an empty string.
            @Override
            public final Object getValueAt_Transpose(int rowIndex, int columnIndex) {
                Row row = currentSheet.getRow(rowIndex);
                if (row != null) {
                    Cell cell = row.getCell(columnIndex);
                    if (cell != null) {
                        return getCellValue(cell);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
            
			// Both counts follow currentSheet, so they change after setCurrentLayer.
			@Override
			public int getRowCount() {
				return getNumberOfRows(currentSheet);
			}

			@Override
			public int getColumnCount() {
				return getNumberOfColumns(currentSheet);
			}

			@Override
			public void setCurrentLayer(int layerIndex) {
				currentSheet = ((SheetModel)sheetTable.getModel()).getSelectedSheets()[layerIndex];
				evaluator = currentSheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
			}
			
			// Formulas are evaluated with the current evaluator, and the result type selects the
			// text; if evaluation throws, the formula text itself is returned. Other cell types
			// are read as strings, and "Error Cell" is returned when POI cannot give a string
			// value.
			private String getCellValue(Cell cell){
				String s = "";
				CellValue cVal;
				
				int cellType = cell.getCellType();
				if (cellType==Cell.CELL_TYPE_NUMERIC){
					s = formatNumber(cell);
					
				} else if (cellType==Cell.CELL_TYPE_FORMULA) {
					try {
                        cVal = evaluator.evaluate(cell);
                        switch (cVal.getCellType()) {
                            case Cell.CELL_TYPE_BOOLEAN:
                                s = String.valueOf(cVal.getBooleanValue());
                                break;
                            case Cell.CELL_TYPE_ERROR:
                                s = "Error: " + cVal.getErrorValue();
                                break;
                            case Cell.CELL_TYPE_NUMERIC:
                                s = String.valueOf(cVal.getNumberValue());
                                break;
                            case Cell.CELL_TYPE_STRING:
                                s = cVal.getStringValue();
                                break;
                            default: 
                                s = cell.getCellFormula();
                                break;
                        }
                        
                    } catch (Exception e) {
                        s = cell.getCellFormula();
                    }
				} else {
					try {
						s = cell.getStringCellValue();
					} catch (Exception e) {
						s = "Error Cell";
					}
				}
				
				return s;
			}
			
			// Strips a trailing ".0", so 12.0 becomes "12", while 12.5 and "1.0E10" stay
			// unchanged.
			private String formatNumber(Cell cell){
				String num = String.valueOf(cell.getNumericCellValue());
				if (num.endsWith(".0")) return num.substring(0, num.length()-2);
				else return num;
			}
		};
	}
	
	@Override
	public String getType() {
		return "Excel";
	}
	
	@Override
	public boolean hasSettings() {
		return true;
	}
	
	protected boolean preLoadData() {
		return false;
	}
	
	private void closeWorkBook(Workbook wb) {
	}
	
	/**
	 * Width is the widest row, so rows holding 3 and 5 cells give 5 columns.
	 */
	private int getNumberOfColumns(Sheet sheet) {
		int nrow = getNumberOfRows(sheet);
		int ncol = 0;
		
		for (int i = 0; i < nrow; i++) {
			int rowColumns = getNumberOfColumns(sheet, i);
			if (rowColumns > ncol) {
				ncol = rowColumns;
			}
		}
		
		return ncol;
	}
	
	/**
	 * getLastCellNum is one past the last cell index; a missing row counts as 0.
	 */
	private int getNumberOfColumns(Sheet sheet, int row) {
		Row r = sheet.getRow(row);
		if(r != null){
			
			return r.getLastCellNum();
		}
		else
			return 0;
	}
	
	private int getNumberOfRows(Sheet sheet) {
		// getLastRowNum is zero-based, hence the +1.
		int nr = sheet.getLastRowNum() + 1;
		
		// A sheet with at most row 0 and no cells in it counts as 0 rows, so an empty sheet is not
		// reported as 1 row.
		if (nr <= 1 && getNumberOfColumns(sheet, 0) <= 0) {
			return 0;
			
		} else {
			return nr;
			
		}
	}
	
	private void jbInit(){
		// Any selection change discards the cached ciModel, so the next model reflects the new
		// sheets.
		sheetTable.getSelectionModel().addListSelectionListener(e->
				ciModel = null);
		
		JLabel fileNamesLabel = new JLabel(filenames.length > 1 ? "File Names:" : "File Name:");
		fileNamesLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JLabel selectSheetsLabel = new JLabel("Select Sheet");
		selectSheetsLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		
		mainPanel.setBorder(null);
		
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		mainPanel.add(fileNamesLabel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 12, 0, 0), 0, 0));
		// Needs at least one file; the names are joined with ", " after the first.
		StringBuilder sb = new StringBuilder(filenames[0].getName());
		for (int i = 1; i < filenames.length; i++) {
			sb.append(", ");
			sb.append(filenames[i].getName());
		}
		mainPanel.add(new JLabel(sb.toString()),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
		mainPanel.add(selectSheetsLabel,
				new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		mainPanel.add(new JScrollPane(sheetTable),
				new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(6, 18, 12, 12), 0, 0));
	}
	
	private void openWorkbook(int index, File file) throws Exception {
		// The stream is closed once WorkbookFactory has read the workbook.
		try (FileInputStream inputStream = new FileInputStream(file)) {
			workbooks[index] = WorkbookFactory.create(inputStream);
		}
	}
	
	private void openWorkbooks(File[] files) throws Exception {
		// Creates one workbook slot per file, in the same order as filenames.
		workbooks = new Workbook[filenames.length];
		for (int i = 0; i < workbooks.length; i++) {
			openWorkbook(i, files[i]);
		}
	}
}
