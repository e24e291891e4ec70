package cn.welnera.office.factory.html.com.excel.xlsx;

import cn.welnera.office.factory.html.com.HtmlDocumentFacadeWithExcel;
import cn.welnera.office.factory.html.com.StyleBuilder;
import cn.welnera.office.factory.html.com.excel.AbstractExcelConverter;
import cn.welnera.office.factory.html.com.excel.ExcelToHtmlUtils;

import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processor to convert a xlsx file to html file. 
 */
public class XssfExcelToHtmlConverter extends AbstractExcelConverter {
	/**
	 * Member to handle the content going to the html file.
	 */
	private final HtmlDocumentFacadeWithExcel htmlDocumentFacade;
 
	/**
	 * Default constructor.
	 *
	 * @param doc The document for workbook.
	 */
	public XssfExcelToHtmlConverter(final Document doc) {
		this(new HtmlDocumentFacadeWithExcel(doc));
	}
 
	/**
	 * Constructor.
	 *
	 * @param htmlDocumentFacade The facade to the html document to process the content.
	 */
	public XssfExcelToHtmlConverter(final HtmlDocumentFacadeWithExcel htmlDocumentFacade) {
		this.htmlDocumentFacade = htmlDocumentFacade;
	}

	/** {@inheritDoc} */
	@Override
	public Document getDocument() {
		return htmlDocumentFacade.getDocument();
	}
	
	/**
	 * This method returns the number max of columns of the sheet.
	 *
	 * @param sheet POI-API object for sheets.
	 * 
	 * @return The number max of columns of the sheet.
	*/
	private int maxSheetColumns(final XSSFSheet sheet) {
		int answer = 0;
		// Null rows are skipped. getLastCellNum is one past the last cell index, so it acts as a
		// column count, and it is -1 for a row with no cells; starting from 0 keeps the result at
		// 0 or more.
		for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
			final XSSFRow row = sheet.getRow(r);
			if (row != null) {

				answer = Math.max(answer, row.getLastCellNum());
			}
		}
		return answer;
	}
	
	/**
	 * This method process an individual cell.
	 *
	 * @param sheet POI-API object for the sheet to process.
	 * @param row Row to process.
	 * @param tableRowElement Element for the html row.
	 * @param colIx Column index for the cell to process.
	 * @param mergedRanges Matrix to handle merged regions.
	*/
	private void processCell(final XSSFSheet sheet,
			final XSSFRow row, 
			final Element tableRowElement,
			final int colIx,
			final CellRangeAddress[][] mergedRanges) {
		// A cell inside a merged region is written only if it is the region's top-left cell. Other
		// covered cells emit no td, so the anchor's colspan and rowspan fill their space.
		final CellRangeAddress range = ExcelToHtmlUtils.getMergedRange(mergedRanges, row.getRowNum(), colIx);
		if (null == range || 
				(range.getFirstColumn() == colIx && range.getFirstRow() == row.getRowNum())) {
			final XSSFCell cell = row.getCell(colIx);
			// A missing cell still gets an empty td so later columns stay aligned.
			final Element tableCellElement = htmlDocumentFacade.createTableCell(colIx, tableRowElement);
			if (null != cell) {
				tableCellElement.setTextContent(processCellTextContent(colIx, cell, cell.getCellStyle()));
			}
			if (null != cell) {
				tableCellElement.setAttribute("style", processStyleCell(colIx, cell, cell.getCellStyle()));
			}
			// Span is inclusive: first column 2 and last column 4 give colspan 3.
			if (null != range && range.getFirstColumn() != range.getLastColumn()) {
				tableCellElement.setAttribute("colspan", 
						String.valueOf(range.getLastColumn() - range.getFirstColumn() + 1));
			}
			if (null != range && range.getFirstRow() != range.getLastRow()) {
				tableCellElement.setAttribute("rowspan",
						String.valueOf(range.getLastRow() - range.getFirstRow() + 1));
			}
		}
	}
	
	/**
	 * This method process the text in the cells of the sheet.
	 *
	 * @param colIx Index to the XSSF cell of the row.
	 * @param cell POI-API object for the cells of the row.
	 * @param style POI-API object for the style of the cell.
	 * @return The text of the cell of the sheet.
	*/
	private String processCellTextContent(final int colIx, 
			final XSSFCell cell,
			final XSSFCellStyle style) {
		// Formula cells show their cached result type and value; the formula text is never
		// written.
		if (cell != null && cell.getCellType() == CellType.FORMULA) {
			if (cell.getCachedFormulaResultType() == CellType.STRING) {
				final XSSFRichTextString richText = cell.getRichStringCellValue();
				if (richText != null && richText.length() > 0) {
					return richText.toString();
				} else {
					return "";
				}
			} else if (cell.getCachedFormulaResultType() == CellType.NUMERIC) {
				final double numericValue = cell.getNumericCellValue();
				final String dataFormatString = style.getDataFormatString();
				final short dataFormat = style.getDataFormat();
				// A numeric result is formatted with the cell's own format index and string, as a
				// plain numeric cell would be.
				return formatter.formatRawCellContents(numericValue, dataFormat, dataFormatString);
			} else if (cell.getCachedFormulaResultType() == CellType.BOOLEAN) {
				return String.valueOf(cell.getBooleanCellValue());
			} else if (cell.getCachedFormulaResultType() == CellType.ERROR) {
				return ErrorEval.getText(cell.getErrorCellValue());
			} else {
				// A cached result of any other type, or a blank or unset cell, gives an empty
				// string.
				return "";
			}
		} else if (cell != null && cell.getCellType() == CellType.STRING) {
			return cell.getRichStringCellValue().getString();
		} else if (cell != null && cell.getCellType() == CellType.NUMERIC) {
			// Numeric cells go through formatter rather than String.valueOf, so the sheet's number
			// and date formats apply.
			return formatter.formatCellValue(cell);
		} else if (cell != null && cell.getCellType() == CellType.BOOLEAN) {
			return String.valueOf(cell.getBooleanCellValue());
		} else if (cell != null && cell.getCellType() == CellType.ERROR) {
			return ErrorEval.getText(cell.getErrorCellValue());
		} else {
			return "";
		}
	}
	
	/**
	 * This method process a row of the sheet.
	 *
	 * @param sheet POI-API object for the sheet to process.
	 * @param tbodyElement Element for the body of the html table.
	 * @param rowIdx Index for the row to process.
	 * @param maxSheetColumns Integer for the max quantities of columns in the cells.
	 * @param mergedRanges Matrix to merge ranges of cells.
	*/
	private void processRow(final XSSFSheet sheet, 
			final Element tbodyElement, 
			final int rowIdx,
			final int maxSheetColumns,
			final CellRangeAddress[][] mergedRanges) {
		
		final XSSFRow row = sheet.getRow(rowIdx);
		// A row absent from the sheet gets no tr at all.
		if (row == null) {
			return;
		}
		final Element tableRowElement = htmlDocumentFacade.createTableRow(rowIdx, tbodyElement);
		tableRowElement.setAttribute("style", 
				processStyleRow(rowIdx, row, row.getRowStyle()));
		
		
		// Every row walks the same sheet-wide column count, so short rows are padded with empty
		// cells.
		for (int colIx = 0; colIx < maxSheetColumns; colIx++) {
			processCell(sheet, row, tableRowElement, colIx, mergedRanges);
		}
	}

	/**
	 * This method process the sheet in the workbook.
	 *
	 * @param sheetIdx Index of the sheet in the workbook to process
	 * @param sheet POI-API object for the sheet to process.
	*/
	private void processSheet(final int sheetIdx, final XSSFSheet sheet) {
		// A sheet with no physical rows produces no table.
		if (sheet == null || sheet.getPhysicalNumberOfRows() <= 0) {
			return;
		}
		// html table
		final Element tableElement = htmlDocumentFacade.createTable(sheetIdx, sheet);
		// html table body
		final Element tbodyElement = htmlDocumentFacade.createTableBody(sheetIdx, tableElement);
		// group html col
		final Element columnGroup = htmlDocumentFacade.createTableColumnGroup(sheetIdx, tableElement);
		
		// The merged-region lookup is built once per sheet and shared by all its cells.
		final CellRangeAddress[][] mergedRanges = ExcelToHtmlUtils.buildMergedRangesMap(sheet);
		
		int maxSheetColumns = maxSheetColumns(sheet);
		// The col count must equal the cells walked per row; processStyleWidth returns its input
		// unchanged.
		maxSheetColumns = processStyleWidth(sheet, columnGroup, maxSheetColumns);
		
		for (int rowIdx = sheet.getFirstRowNum(); rowIdx <= sheet.getLastRowNum(); rowIdx++) {
			processRow(sheet, tbodyElement, rowIdx, maxSheetColumns, mergedRanges);
		}
	}
	
	/**
	 * This method process the style in the cells of the sheets from the param value.
	 *
	 * @param colIx Index of the column to process.
	 * @param cell XSSF cell object to process.
	 * @param xssfCellStyle XSSF cell style to process.
	 * 
	 * @return String with the style of the cell.
	 */
	private String processStyleCell(final int colIx,
			final XSSFCell cell,
			final XSSFCellStyle xssfCellStyle) {
		final StyleBuilder builder = new StyleBuilder();
		// pre-wrap keeps spaces and line breaks from the cell text.
		builder.append("white-space", "pre-wrap");
		if(cell != null && xssfCellStyle != null) {
			return processStyle(builder, xssfCellStyle);
		}
		return builder.toString();
	}
	
	/***
	 * This method process the style in the row of the sheets from the param value.
	 *
	 * @param rowIdx Index of the row to process.
	 * @param row XSSF cell row to process.
	 * @param xssfCellStyle XSSF cell style to process.
	 * 
	 * @return String with the style of the row.
	 */
	private String processStyleRow(final int rowIdx,
			final XSSFRow row,
			final XSSFCellStyle xssfCellStyle) {
		final StyleBuilder builder = new StyleBuilder();
		builder.append("white-space", "pre-wrap");
		// row height is stored in twips (1/20 of a point)
		// A stored height of 300 twips gives "15.0pt".
		builder.append("height", row.getHeight() / 20.0F + "pt");
		if(row != null && xssfCellStyle != null) {
			return processStyle(builder, xssfCellStyle);
		}
		return builder.toString();
	}
	
	/***
	 * This method process the style of the cells and rows in the sheet from the params value.
	 *
	 * @param builder Builder for the style.
	 * @param xssfCellStyle XSSF cell style to process.
	 * 
	 * @return String with the style of the cell or row.
	 */
	private String processStyle(final StyleBuilder builder, 
			final XSSFCellStyle xssfCellStyle) {
		builder.append("background", buildStyleBackground(xssfCellStyle));
		builder.append("color", buildStyleFontColor(xssfCellStyle.getFont()));
		builder.append("font-size", buildStyleFontSize(xssfCellStyle.getFont()));
		builder.append("font-style", buildStyleFontStyle(xssfCellStyle.getFont()));
		builder.append("font-weight", buildStyleFontWeight(xssfCellStyle.getFont()));
		builder.append("text-align", ExcelToHtmlUtils.getAlign(xssfCellStyle.getAlignment()));
		builder.append("border-top", buildStyleBorder(xssfCellStyle.getBorderTop(),
				xssfCellStyle.getTopBorderXSSFColor()));
		builder.append("border-left", buildStyleBorder(xssfCellStyle.getBorderLeft(),
				xssfCellStyle.getLeftBorderXSSFColor()));
		builder.append("border-right", buildStyleBorder(xssfCellStyle.getBorderRight(),
				xssfCellStyle.getRightBorderXSSFColor()));
		builder.append("border-bottom", buildStyleBorder(xssfCellStyle.getBorderBottom(),
				xssfCellStyle.getBottomBorderXSSFColor()));
		return builder.toString();
	}
	
	/**
	 * This method build the color for the html object from the param objects.
	 *
	 * @param font Object to consult the color of the style.
	 * 
	 * @return String with the style for the font color.
	 */
	private static String buildStyleFontColor(final XSSFFont font) {
		return getColor(font.getXSSFColor());
	}
	
	/**
	 * This method build the border for the html object from the param objects.
	 *
	 * @param borderStyle Object to consult the border style.
	 * @param borderColor Object to consult the color of the border.
	 * 
	 * @return String with the style for the border.
	 */
	private static String buildStyleBorder(final BorderStyle borderStyle, final XSSFColor borderColor) {
		// A null or NONE border gives an empty value with no color.
		if (borderStyle != null && borderStyle != BorderStyle.NONE) {
			// getColor's result starts with a space, so it separates the border style from the
			// color.
			return buildStyleBorder(borderStyle) + getColor(borderColor);
		} else {
			return "";
		}
	}
	
	/**
	 * This method build the color for the html object from the param objects.
	 *
	 * @param xssfCellStyle Object to consult the color of the style.
	 * 
	 * @return String with the color of the html style.
	 */
	private static String buildStyleBackground(final XSSFCellStyle xssfCellStyle) {
		if (xssfCellStyle != null && xssfCellStyle.getFillPattern() != FillPatternType.NO_FILL) {
			// A solid fill is drawn with its foreground color; other patterns use the background
			// color.
			if (xssfCellStyle.getFillPattern() == FillPatternType.SOLID_FOREGROUND) {
				return getColor(xssfCellStyle.getFillForegroundColorColor());
			} else {
				return getColor(xssfCellStyle.getFillBackgroundColorColor());
			}
		} else {
			return "";
		}
	}
	
	/**
	 * This method build the color for the html object from the param objects.
	 *
	 * @param xssfColor Object to consult the string with the value of the color.
	 * 
	 * @return String with the style for the color.
	 */
	private static String getColor(final XSSFColor xssfColor) {
		// The ARGB hex has two alpha digits first: "FFFF0000" becomes " #FF0000". A null color, or
		// a hex string of two characters or fewer, gives "".
		String color = (xssfColor != null ? xssfColor.getARGBHex() : "");
		// drop the alpha part of the ARGB value
		if (color != null && color.length() > 2) {
			return " #" + color.substring(2);
		}
		return "";
	}

	/**
	 * This method creates the html cols with their widths for the columns of the sheet.
	 *
	 * @param sheet Object to consult the width of the style.
	 * @param group Element of the group of cols for the html table.
	 * @param maxSheetColumns Integer for the max quantity of the cols in entire sheet.
	 * 
	 * @return The quantity of cols processed.
	 */
	private int processStyleWidth(final XSSFSheet sheet, 
			final Element group,
			final int maxSheetColumns) {
		// One col element per column, each with its width read from the sheet.
		for (int colIdx = 0; colIdx < maxSheetColumns; colIdx++) {
			htmlDocumentFacade.createTableColumn(group, getColumnWidth(sheet, colIdx));
		}
		return maxSheetColumns;
	}

	/**
	 * This method converts the sheet to html of workbook.
	 *
	 * @param workbook POI-API object as Excel Workbook.
	*/
	public void processWorkbook(final XSSFWorkbook workbook) {
		// The sheet index is passed on so each sheet's table can be told apart.
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			final XSSFSheet sheet = workbook.getSheetAt(i);
			processSheet(i, sheet);
		}
		// The stylesheet is updated once, after every sheet has been processed.
		htmlDocumentFacade.updateStylesheet();
	}
}
