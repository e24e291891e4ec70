package cn.welnera.office.factory.html.com.excel;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Provides common functionality for {@link XSSFWorkbook XSSF} and
 * {@link HSSFWorkbook HSSF} Excel to HTML converters
 */
public abstract class AbstractExcelConverter {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * One formatter per converter instance, shared by every cell it formats.
     */
    protected final DataFormatter formatter = new DataFormatter();

    protected abstract Document getDocument();

    /**
     * Return column width in pixels.
     *
     * @param sheet       POI sheet
     * @param columnIndex 0-based column index
     * @return column width in pixels
     */
    protected static int getColumnWidth(Sheet sheet, int columnIndex) {
        return ExcelToHtmlUtils.getColumnWidthInPx(sheet.getColumnWidth(columnIndex));
    }

    /**
     * Return default column width in pixels.
     *
     * @param sheet POI sheet
     * @return default column width in pixels
     */
    protected static int getDefaultColumnWidth(Sheet sheet) {
        return ExcelToHtmlUtils.getColumnWidthInPx(sheet.getDefaultColumnWidth() * 256);
    }

    /**
     * Returns an empty string for a non-bold font, just as the italic helper below does for a
     * non-italic one.
     */
    protected static String buildStyleFontWeight(Font font) {
        return font.getBold() ? "bold" : "";
    }

    protected static String buildStyleFontStyle(Font font) {
        return font.getItalic() ? "italic" : "";
    }

    protected static String buildStyleFontSize(Font font) {
        // Font height is already in points, so 11 becomes "11pt".
        return font.getFontHeightInPoints() + "pt";
    }

    /**
     * Returns style for border in CSS-compatible format
     *
     * @param borderStyle POI border style
     * @return Style for border in CSS-compatible format
     */
    protected static String buildStyleBorder(BorderStyle borderStyle) {
        // Gives only width and line style, with no colour. HAIR and DOTTED both become "thin
        // dotted". DASH_DOT and DASH_DOT_DOT become "thin dashed" because CSS has no dash-dot
        // line. Any style not listed here falls through to the last return.
        if (borderStyle != null && BorderStyle.THIN == borderStyle) {
            return "thin solid";
        }
        if (borderStyle != null && BorderStyle.HAIR == borderStyle) {
            return "thin dotted";
        }
        if (borderStyle != null && BorderStyle.THICK == borderStyle) {
            return "thick solid";
        }
        if (borderStyle != null && BorderStyle.MEDIUM == borderStyle) {
            return "medium solid";
        }
        if (borderStyle != null && BorderStyle.DASHED == borderStyle) {
            return "thin dashed";
        }
        if (borderStyle != null && BorderStyle.DOTTED == borderStyle) {
            return "thin dotted";
        }
        if (borderStyle != null && BorderStyle.DOUBLE == borderStyle) {
            return "thin double";
        }
        if (borderStyle != null && BorderStyle.DASH_DOT == borderStyle) {
            return "thin dashed";
        }
        if (borderStyle != null && BorderStyle.DASH_DOT_DOT == borderStyle) {
            return "thin dashed";
        }
        return "medium dashed";
    }
}
