/*
 * Builds an .xls workbook in memory with Apache POI and writes it to one file inside a given
 * directory. A constructor checks the name and directory, creates the first sheet and fixes the
 * target file. Callers then set headers, add rows and finally call export, which writes the whole
 * workbook at once. The shared counter totalLine is both the next row index and the trigger for
 * addNewSheet, which starts a fresh sheet and repeats the header once 65535 rows are reached. Only
 * the three-argument constructor creates the highlight styles that the sort-column overloads
 * apply.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.util.ExportReportFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoiWriter {
	
	// Rows per sheet; once reached, a new sheet is started
	private static final int MAX_LINE_PER_FILE = 65535;

	// Log
	protected static final Logger LOGGER = LoggerFactory.getLogger(PoiWriter.class);
	
	// File Path
	private final List<File> files;
	/**
	 * NFKC-normalized file name without extension; export rebuilds the output path from it and
	 * fileDirPath.
	 */
	private final String originName;
	/**
	 * Canonical form of the target directory, so the prefix check in resolveOutputFile compares
	 * resolved paths.
	 */
	private final String fileDirPath;
	
	// Line
	private int totalLine = 0;

	// Sheet
	private int totalSheet = 0;
	
	/**
	 * sheet is the sheet that rows currently go to; both addNewSheet methods replace it.
	 */
	private HSSFWorkbook workbook = null;
	private HSSFSheet sheet = null;
	
	// Cell styles for the highlighted column and the header row
	private CellStyle styleData = null;
	private CellStyle styleHeardFont = null;
	private CellStyle styleHeard = null;
	/**
	 * Remembered so that each sheet started later gets the same header row.
	 */
	private List<String> headList;
	
	/**
	 * Creates a PoiWriter with a default sheet.
	 * 
	 * @param originName
	 *            Fileout name
	 * @param fileDir
	 * @throws IOException
	 */
	public PoiWriter(final String originName, final File fileDir) throws IOException {

		// Commons Lang throws NullPointerException for a null name and IllegalArgumentException
		// for an empty one.
		Validate.notEmpty(originName);
		Validate.notNull(fileDir);

		// A failed mkdirs is only logged, and construction goes on.
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				LOGGER.error("Not a vaild file directory. ");
			}
		}

		// NFKC folds compatibility characters, so for example a full-width full stop becomes an
		// ordinary "." before the ".." check.
		String fileName = Normalizer.normalize(originName, Normalizer.Form.NFKC);
		// This case is only logged; resolveOutputFile is the step that throws for a name resolving
		// outside the directory.
		if (fileName.contains("..")) {
			LOGGER.error("Not a vaild file name.");
		}
		this.originName = fileName;
		this.fileDirPath = fileDir.getCanonicalPath();
		files = new ArrayList<File>();
		workbook = new HSSFWorkbook();
		sheet = workbook.createSheet("sheet0");
		sheet.setDefaultColumnWidth(20);
		sheet.setDefaultRowHeightInPoints(20);
		// The file is only created later by export; here its path is validated and recorded.
		File file = resolveOutputFile(fileDirPath, fileName);
		files.add(file);

	}

	/**
	 * Builds the .xls file inside the given directory, rejecting names that resolve outside it.
	 */
	private static File resolveOutputFile(final String dirPath, final String fileName) throws IOException {
		File file = new File(dirPath + "/" + fileName + ".xls");
		// Appending the separator keeps a sibling such as "/data/out2/x.xls" from passing as
		// inside "/data/out".
		String base = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		// A canonical path resolves ".." and links, so a name like "../x" lands in the parent
		// directory, fails the prefix test and is rejected.
		if (!file.getCanonicalPath().startsWith(base)) {
			LOGGER.error("Not a vaild file name: " + fileName);
			throw new IOException("Not a vaild file name: " + fileName);
		}
		return file;
	}

	/**
	 * Creates a PoiWriter with a named sheet and highlight styles.
	 * 
	 * @param sheetName
	 * @throws IOException
	 */
	public PoiWriter(final String originName, final File fileDir, String sheetName) throws IOException {

		Validate.notEmpty(originName);
		Validate.notNull(fileDir);

		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				LOGGER.error("Not a vaild file directory: " + fileDir.getCanonicalPath());
			}
		}

		String fileName = Normalizer.normalize(originName, Normalizer.Form.NFKC);
		if (fileName.contains("..")) {
			LOGGER.error("Not a vaild file name: " + fileName);
		}
		this.originName = fileName;
		this.fileDirPath = fileDir.getCanonicalPath();
		files = new ArrayList<File>();
		workbook = new HSSFWorkbook();
		sheet = workbook.createSheet(sheetName);
		sheet.setDefaultColumnWidth(20);
		sheet.setDefaultRowHeightInPoints(20);
		File file = resolveOutputFile(fileDirPath, fileName);
		files.add(file);
		// Red-font style applied to data cells of the highlighted column by addRow(List, int).
		styleData = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		font.setColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
		styleData.setFont(font);
		
		// header style
		styleHeard = workbook.createCellStyle();
		styleHeard.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		styleHeard.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		
		// Reuses the same red font as styleData, adding the yellow fill of the header style.
		styleHeardFont = workbook.createCellStyle();
		styleHeardFont.setFont(font);
		styleHeardFont.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		styleHeardFont.setFillPattern(FillPatternType.SOLID_FOREGROUND);

	}
	
	/**
	 * set excel title
	 */
	public void setHeaders(final List<String> headList) {
		// The list is stored even when the method returns early, so later sheets use the latest
		// headers.
		this.headList = headList;
		// A header is written only on an empty sheet; once rows exist, only the stored list
		// changes.
		if(totalLine != 0) {
			return;
		}
		HSSFRow row = sheet.createRow(0);
		HSSFCell cellRowName;
		int columnNum = headList.size();
		for (int i = 0; i < columnNum; i++) {
			cellRowName = row.createCell(i);
			cellRowName.setCellType(CellType.STRING);
			HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
			cellRowName.setCellValue(text);
		}
		// The counter becomes 1, so the first data row goes to row 1 under the header.
		totalLine++;
	}
	
	/**
	 * set excel title
	 */
	public void setHeaders(final List<String> headList, int sort) {
		// Unlike the other overload this skips the totalLine check, always rebuilding row 0 and
		// adding 1 to the counter, so it belongs before any data rows.
		this.headList = headList;
		HSSFRow row = sheet.createRow(0);
		HSSFCell cellRowName;
		int columnNum = headList.size();
		for (int i = 0; i < columnNum; i++) {
			cellRowName = row.createCell(i);
			cellRowName.setCellType(CellType.STRING);
			HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
			cellRowName.setCellValue(text);
			// Any sort value outside 0..size-1, such as -1, leaves every header cell with the
			// plain yellow style.
			if(sort == i) {
				cellRowName.setCellStyle(styleHeardFont);
			} else {
				cellRowName.setCellStyle(styleHeard);
			}
		}
		totalLine++;
	}
	
	/**
	 * Adds a data row, writing numeric-looking strings as numbers.
	 * @param dataList
	 */
	public void addRow(List<Object> dataList, List<String> idList, Map<String, String> idUnitMap) {
		// Rollover is checked before the index is taken, so a full sheet is swapped out first.
		addNewSheet();
		HSSFRow row;
		HSSFCell cellRowName;
		// Because addNewSheet resets the counter at 65535, rowid equals the pre-increment counter
		// and stays in 0..65534.
		int rowid = (totalLine++) % MAX_LINE_PER_FILE;
		row = sheet.createRow(rowid);
		for (int i = 0; i < dataList.size(); i++) {
			cellRowName = row.createCell(i);
			// Each element is turned to text with toString, so a null element throws
			// NullPointerException.
			String data = dataList.get(i).toString();
			// Text such as "12.50", "-3" or "1.5E-3" is stored as a number; "+7", ".5" or " 3"
			// stays text.
			if(isNumeric(data)) {
				cellRowName.setCellType(CellType.NUMERIC);
				double value = Double.parseDouble(data);
				cellRowName.setCellValue(value);
			} else {
				cellRowName.setCellType(CellType.STRING);
				// Only the text branch passes through ExportReportFileUtils.translate; numeric
				// strings are stored unchanged.
				HSSFRichTextString text = new HSSFRichTextString(ExportReportFileUtils.translate(dataList.get(i).toString()));
				cellRowName.setCellValue(text);
			}
		}
	}
	
	/**
	 * Checks whether the string is a decimal, integer or scientific number.
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		// The patterns are compiled on every call; matches() requires the whole string to fit,
		// though patternFloat lacks a leading anchor.
		Pattern patternFloat = Pattern.compile("\\d+\\.\\d+$|-\\d+\\.\\d+$"); // float
		Pattern patternInt = Pattern.compile("^\\d+$|-\\d+$"); // int
		Pattern patternScientific = Pattern.compile("^((-?\\d+\\.?\\d*)[Ee]{1}(-?\\d+))$");// scientific notation
		Matcher isFloat = patternFloat.matcher(str);
		Matcher isInt = patternInt.matcher(str);
		Matcher isScientific = patternScientific.matcher(str);
		if (isFloat.matches()) {
			return true;
		}
		if (isInt.matches()) {
			return true;
		}
		if(isScientific.matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adds a data row.
	 * @param dataList
	 */
	public void addRow(List<Object> dataList) {
		// Unlike the overload above, the choice is made by runtime type rather than by parsing the
		// text.
		addNewSheet();
		HSSFRow row;
		HSSFCell cellRowName;
		int rowid = (totalLine++) % MAX_LINE_PER_FILE;
		row = sheet.createRow(rowid);
		for (int i = 0; i < dataList.size(); i++) {
			cellRowName = row.createCell(i);
			
			// Only BigDecimal, Double and Integer become numeric cells; Long, Float and
			// numeric-looking strings are written as text. A BigDecimal is converted through its
			// string, so digits beyond double precision are rounded.
			if (dataList.get(i) instanceof BigDecimal || dataList.get(i) instanceof Double || dataList.get(i) instanceof Integer) {
				cellRowName.setCellValue(Double.valueOf(dataList.get(i).toString()));
			} else {
				cellRowName.setCellType(CellType.STRING);
				HSSFRichTextString text = new HSSFRichTextString(ExportReportFileUtils.translate(dataList.get(i).toString()));
				cellRowName.setCellValue(text);
			}
		}
	}
	
	/**
	 * Same typing rules as addRow(List), plus the red-font style on the column whose index equals
	 * sort.
	 */
	public void addRow(List<Object> dataList, int sort) {
		addNewSheet();
		HSSFRow row;
		HSSFCell cellRowName;
		int rowid = (totalLine++) % MAX_LINE_PER_FILE;
		row = sheet.createRow(rowid);
		for (int i = 0; i < dataList.size(); i++) {
			cellRowName = row.createCell(i);
			
			if (dataList.get(i) instanceof BigDecimal || dataList.get(i) instanceof Double || dataList.get(i) instanceof Integer) {
				cellRowName.setCellValue(Double.valueOf(dataList.get(i).toString()));
				if(sort == i) {
					cellRowName.setCellStyle(styleData);
				}
			} else {
				HSSFRichTextString text = new HSSFRichTextString(ExportReportFileUtils.translate(dataList.get(i).toString()));
				cellRowName.setCellValue(text);
				// A highlighted text cell whose translated text is exactly "--" keeps the default
				// style.
				if(sort == i && !text.toString().equals("--")) {
					cellRowName.setCellStyle(styleData);
				} 
			}
		}
	}

	/**
	 * Runs at the start of every addRow. For example, after the header and 65534 data rows the
	 * counter is 65535, so the next call starts "sheet1" and the row lands at index 1 below a
	 * repeated header.
	 */
	private void addNewSheet() {
		if (totalLine >= MAX_LINE_PER_FILE) {
			totalSheet += 1;
			totalLine = 0; 
			sheet = workbook.createSheet("sheet" + totalSheet);
			sheet.setDefaultColumnWidth(20);
			sheet.setDefaultRowHeightInPoints(20);
			// setHeader, when the first sheet has one
			if (headList != null) {
				// totalLine was just set to 0, so setHeaders writes row 0 and leaves the counter
				// at 1.
				setHeaders(headList);
			}
		}
	}
	
	/**
	 * add sheet
	 */
	public void addNewSheet(String sheetName) {
		// POI rejects a sheet name already used in the workbook with IllegalArgumentException.
		sheet = workbook.createSheet(sheetName);
		sheet.setDefaultColumnWidth(20);
		sheet.setDefaultRowHeightInPoints(20);
		// setHeader
		setHeaders(headList);
		// setHeaders above ran with the old counter, so it wrote a header only if that counter was
		// already 0. After this reset the next addRow starts at row 0 of the new sheet.
		totalLine = 0;
	}

	/**
	 * Writes the workbook to the .xls file.
	 * 
	 * @throws IOException
	 */
	public void export() throws IOException {

			FileOutputStream fout = null;
			try {
				// This is the same path that resolveOutputFile checked. Failures are logged and
				// passed on to the caller.
				fout = new FileOutputStream(fileDirPath + "/" + originName + ".xls");
				// The whole in-memory workbook is written in one pass; calling export again
				// overwrites the same file with the current content.
				workbook.write(fout);
			} catch (FileNotFoundException e) {
				LOGGER.error("Exception when open file, e: {}", e.getMessage());
				throw e;
			} catch (IOException e) {
				LOGGER.error("Exception when create writer, IOException.");
				throw e;
			} finally {
				// A failure to close is only logged, so it does not replace an exception already
				// thrown above.
				try {
					if (fout != null)
						fout.close();
				} catch (IOException e) {
					LOGGER.error("Close outputstream error,IOException.");
				}
			}
	}

	/**
	 * The row count is that of the current sheet only, since totalLine restarts on each new sheet.
	 */
	@Override
	public String toString() {
		return "fileDirPath = " + fileDirPath + ", row count = " + totalLine;
	}

	/**
	 * get dir path.
	 * 
	 * @return
	 */
	public String getFileDirPath() {
		return fileDirPath;
	}
}
