/*
 * Converts an HSSF workbook into HTML tables inside a DOM document, one table per non-empty sheet,
 * with a column group for widths and inline CSS on rows and cells. processWorkbook walks the
 * sheets in order, and processSheet builds the table, body and column group, then the merged-range
 * map and the widest-row count that every row uses. processRow and processCell emit one cell per
 * column position, except positions covered by a merge, whose top-left cell gets colspan and
 * rowspan instead. All DOM creation goes through one shared facade, and its stylesheet is updated
 * once after every sheet is done.
 */
package cn.welnera.office.factory.html.com.excel.xls;

import cn.welnera.office.factory.html.com.HtmlDocumentFacadeWithExcel;
import cn.welnera.office.factory.html.com.StyleBuilder;
import cn.welnera.office.factory.html.com.excel.AbstractExcelConverter;
import cn.welnera.office.factory.html.com.excel.ExcelToHtmlUtils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.util.CellRangeAddress;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A set of extensions to the basic POI HSSF Functionality that make it easier
 * to get at the cell contents as HTML.
 */
public class HssfExcelToHtmlConverter extends AbstractExcelConverter {

    /**
     * HTML document representation.
     * Needs to build parts and link it in Document as tree.
     */
    private final HtmlDocumentFacadeWithExcel htmlDocumentFacade;

    /**
     * Creates new converter to HTML from excel document
     *
     * @param doc XML DOM doc to put generated HTML into
     */
    public HssfExcelToHtmlConverter(Document doc) {
        // Wraps the given DOM document in a new facade and delegates to the facade constructor.
        this(new HtmlDocumentFacadeWithExcel(doc));
    }

    /**
     * Creates new converter to HTML from excel document
     *
     * @param htmlDocumentFacade: HTML document wrapper for excel html generation
     */
    public HssfExcelToHtmlConverter(HtmlDocumentFacadeWithExcel htmlDocumentFacade) {
        // Every table, row, cell and column element is created through this facade, so getDocument
        // returns the tree built here.
        this.htmlDocumentFacade = htmlDocumentFacade;
    }

    @Override
    public Document getDocument() {
        return htmlDocumentFacade.getDocument();
    }

    /**
     * @return The number of spreadsheet columns the sheet will require
     */
    private int maxSheetColumns(HSSFSheet sheet) {
        // getLastCellNum is one past the last cell index, so a row with cells at 0..4 gives 5; the
        // result is a column count, used as an exclusive bound. Null rows in gaps are skipped.
        int answer = 0;
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
            HSSFRow row = sheet.getRow(r);
            if (row != null) {
                answer = Math.max(answer, row.getLastCellNum());
            }
        }
        return answer;
    }

    private void processCell(HSSFSheet sheet, HSSFRow row, Element tableRowElement, int colIx, CellRangeAddress[][] mergedRanges) {
        // The lookup gives null when the position lies in no merged region.
        CellRangeAddress range = ExcelToHtmlUtils.getMergedRange(mergedRanges, row.getRowNum(), colIx);

        // Only unmerged positions and the top-left anchor of a merge produce a cell; for a merge
        // over rows 1-2 and columns 1-2, only (1,1) emits a cell, and its spans cover the other
        // three.
        if (range == null || (range.getFirstColumn() == colIx && range.getFirstRow() == row.getRowNum())) {
            HSSFCell cell = row.getCell(colIx);

            // The cell element is created even when the sheet has no cell here, so later cells
            // keep their column positions.
            Element tableCellElement = htmlDocumentFacade.createTableCell(colIx, tableRowElement);

            // Content
            if (cell != null) {
                tableCellElement.setTextContent(processCellTextContent(colIx, cell, cell.getCellStyle()));
            }
            // Inline styles
            if (cell != null) {
                tableCellElement.setAttribute("style", processStyleCell(colIx, cell, cell.getCellStyle()));
            }
            // Merge: colspan & rowspan
            // If is an interval between merged row & column
            if (range != null && range.getFirstColumn() != range.getLastColumn()) {
                // The span counts both ends, so first column 1 and last column 3 give colspan 3.
                tableCellElement.setAttribute("colspan", String.valueOf(range.getLastColumn() - range.getFirstColumn() + 1));
            }
            if (range != null && range.getFirstRow() != range.getLastRow()) {
                tableCellElement.setAttribute("rowspan", String.valueOf(range.getLastRow() - range.getFirstRow() + 1));
            }
        }
    }

    /**
     * Returns the text content of a cell, using the cached result for formula cells.
     */
    private String processCellTextContent(int colIx, HSSFCell cell, HSSFCellStyle style) {
        // Formula cells show the cached result stored in the file; nothing is re-evaluated here.
        if (cell != null && cell.getCellType() == CellType.FORMULA) {
            if (cell.getCachedFormulaResultType() == CellType.STRING) {
                HSSFRichTextString str = cell.getRichStringCellValue();
                if (str != null && str.length() > 0) {
                    return str.toString();
                } else {
                    return "";
                }
            } else if (cell.getCachedFormulaResultType() == CellType.NUMERIC) {
                double nval = cell.getNumericCellValue();
                // Passing both the format index and its string lets DataFormatter render the
                // number as the cell's format asks, for example as a percentage or date.
                String dfs = style.getDataFormatString();
                short df = style.getDataFormat();

                return formatter.formatRawCellContents(nval, df, dfs);
            } else if (cell.getCachedFormulaResultType() == CellType.BOOLEAN) {
                return String.valueOf(cell.getBooleanCellValue());
            } else if (cell.getCachedFormulaResultType() == CellType.ERROR) {
                // ErrorEval maps the stored error code to its display text, such as "#DIV/0!".
                return ErrorEval.getText(cell.getErrorCellValue());
            } else {
                // Any other cached result type gives empty text.
                return "";
            }
        } else if (cell != null && cell.getCellType() == CellType.STRING) {
            HSSFRichTextString str = cell.getRichStringCellValue();
            // Only the plain string is used; rich-text formatting runs are dropped.
            return str.getString();
        } else if (cell != null && cell.getCellType() == CellType.NUMERIC) {
            // DataFormatter applies the cell's own data format, including date formats.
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
     * Absent rows emit no table row at all, so the HTML can have fewer rows than the sheet's row
     * range.
     */
    private void processRow(HSSFSheet sheet, Element tbodyElement, int rowIdx, int maxSheetColumns, CellRangeAddress[][] mergedRanges) {
        HSSFRow row = sheet.getRow(rowIdx);
        if (row == null) {
            return;
        }
        Element tableRowElement = htmlDocumentFacade.createTableRow(rowIdx, tbodyElement);
        tableRowElement.setAttribute("style", processStyleRow(rowIdx, row, row.getRowStyle()));

        // Every row runs to the sheet's widest column count, so shorter rows are padded with empty
        // cells.
        for (int colIx = 0; colIx < maxSheetColumns; colIx++) {
            processCell(sheet, row, tableRowElement, colIx, mergedRanges);
        }
    }

    private void processSheet(int s, HSSFSheet sheet) {
        // Sheets that are null or have no physical rows produce no table.
        if (sheet == null || sheet.getPhysicalNumberOfRows() <= 0) {
            return;
        }
        Element tableElement = htmlDocumentFacade.createTable(s, sheet);
        Element tbodyElement = htmlDocumentFacade.createTableBody(s, tableElement);
        Element columnGroup = htmlDocumentFacade.createTableColumnGroup(s, tableElement);

        // Built once per sheet and shared by every row and cell lookup.
        final CellRangeAddress[][] mergedRanges = ExcelToHtmlUtils.buildMergedRangesMap(sheet);

        int maxSheetColumns = maxSheetColumns(sheet);

        // One column element is emitted per column; the count comes back unchanged and bounds the
        // cell loop.
        maxSheetColumns = processStyleWidth(sheet, columnGroup, maxSheetColumns);

        for (int rowIdx = sheet.getFirstRowNum(); rowIdx <= sheet.getLastRowNum(); rowIdx++) {
            processRow(sheet, tbodyElement, rowIdx, maxSheetColumns, mergedRanges);
        }
    }

    private String processStyleCell(int idx, HSSFCell cell, HSSFCellStyle style) {
        StyleBuilder builder = new StyleBuilder();
        // pre-wrap keeps spaces and line breaks of the cell text in the rendered HTML.
        builder.append("white-space", "pre-wrap");
        if (cell != null && style != null) {
            return processStyle(builder, style, cell.getSheet().getWorkbook());
        } else {
            return builder.toString();
        }
    }

    private String processStyleRow(int rowIdx, HSSFRow row, HSSFCellStyle style) {
        StyleBuilder builder = new StyleBuilder();
        builder.append("white-space", "pre-wrap");
        // Row height is held in twips, twentieths of a point, so 300 gives 15.0pt.
        builder.append("height", (row.getHeight() / 20f) + "pt");
        if (row != null && style != null) {
            return processStyle(builder, style, row.getSheet().getWorkbook());
        } else {
            return builder.toString();
        }
    }

    private String processStyle(StyleBuilder builder, HSSFCellStyle style, HSSFWorkbook hssfWorkbook) {
        // Background, font, alignment, colour and the four borders are appended in this order to
        // the builder that already holds white-space, and height for rows.
        builder.append("background", buildStyleBackground(style));

        builder.append("font-size", buildStyleFontSize(style.getFont(hssfWorkbook)));

        builder.append("font-style", buildStyleFontStyle(style.getFont(hssfWorkbook)));
        builder.append("font-weight", buildStyleFontWeight(style.getFont(hssfWorkbook)));

        // ExcelToHtmlUtils maps the POI alignment to a CSS text-align value.
        builder.append("text-align", ExcelToHtmlUtils.getAlign(style.getAlignment()));

        builder.append("color", buildStyleFontColor(style.getFont(hssfWorkbook), hssfWorkbook));

        // Each border side combines its line style with the colour looked up by index in the
        // workbook's palette.
        builder.append("border-top",
                buildStyleBorder(
                        style.getBorderTop(), getColor(hssfWorkbook, style.getTopBorderColor())));
        builder.append("border-left",
                buildStyleBorder(
                        style.getBorderLeft(), getColor(hssfWorkbook, style.getLeftBorderColor())));
        builder.append("border-right",
                buildStyleBorder(
                        style.getBorderRight(), getColor(hssfWorkbook, style.getRightBorderColor())));
        builder.append("border-bottom",
                buildStyleBorder(
                        style.getBorderBottom(), getColor(hssfWorkbook, style.getBottomBorderColor())));
        return builder.toString();
    }

    private static String buildStyleFontColor(HSSFFont font, HSSFWorkbook wb) {
        return getColor(font.getHSSFColor(wb));
    }

    /**
     * Returns style for border in CSS-compatible format
     *
     * @param borderStyle POI border style
     * @return Style for border in CSS-compatible format
     */
    private static String buildStyleBorder(BorderStyle borderStyle, HSSFColor color) {
        // Null or NONE gives empty text, so the side gets no border value.
        if (borderStyle == null || borderStyle == BorderStyle.NONE) {
            return "";
        }

        // The CSS-style border text from the base class is followed directly by the hex colour; a
        // missing colour adds nothing.
        return buildStyleBorder(borderStyle) + getColor(color);
    }

    /**
     * Returns style for background of cell
     *
     * @param style POI cell style
     * @return Style for background of cell
     */
    private static String buildStyleBackground(HSSFCellStyle style) {
        // No pattern or no fill gives no background; a solid fill uses the foreground colour, and
        // other patterns fall back to the background colour.
        if (style == null || style.getFillPattern() == FillPatternType.NO_FILL) {
            return "";
        } else if (style.getFillPattern() == FillPatternType.SOLID_FOREGROUND) {
            return getColor(style.getFillForegroundColorColor());
        } else {
            return getColor(style.getFillBackgroundColorColor());
        }
    }

    /**
     * Extracts HSSFColor from HSSFWorkbook and return it
     *
     * @param color palette color index
     * @return HSSFColor
     */
    private static HSSFColor getColor(HSSFWorkbook wb, short color) {
        // The index is resolved through the workbook's custom palette, and the result may be null,
        // which getColor(HSSFColor) handles.
        return wb.getCustomPalette().getColor(color);
    }

    private static String getColor(HSSFColor color) {
        // A missing colour (the default font colour, an index the palette lacks) gives "", no colour.
        if (color == null) {
            return "";
        }
        // Capacity 7 fits "#" and six hex digits.
        StringBuilder builder = new StringBuilder(7);
        builder.append('#');
        // Each component in the range 0..255 is padded to two hex digits, so 10 gives "0a" and the
        // result for a colour is "#" plus six digits.
        for (short s : color.getTriplet()) {
            // pad single-digit hex components to two digits
            if (s < 0x10) {
                builder.append('0');
            }
            // Integer.toHexString writes lowercase digits, so the triplet 255, 0, 171 gives
            // "#ff00ab".
            builder.append(Integer.toHexString(s));
        }
        return builder.toString();
    }

    private int processStyleWidth(HSSFSheet sheet, Element group, int maxSheetColumns) {
        for (int colIdx = 0; colIdx < maxSheetColumns; colIdx++) {
            // The width is converted from sheet units to pixels by the base class helper.
            htmlDocumentFacade.createTableColumn(group, getColumnWidth(sheet, colIdx));
        }
        return maxSheetColumns;
    }

    public void processWorkbook(HSSFWorkbook workbook) {
        // Sheets are processed in workbook order, and the index s is passed on to the facade for
        // each table.
        for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
            HSSFSheet sheet = workbook.getSheetAt(s);

            processSheet(s, sheet);
        }
        // Called once, after every sheet's table has been built.
        htmlDocumentFacade.updateStylesheet();
    }

}
