package cn.welnera.office.factory.html.com.excel;

import java.util.Arrays;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Helpers shared by the Excel to HTML converters.
 */
public class ExcelToHtmlUtils {

    /**
     * Column widths are in 1/256 of a character, and a character of the default font is about
     * 7 pixels wide.
     */
    public static int getColumnWidthInPx(int widthUnits) {
        return Math.round(widthUnits * 7 / 256f);
    }

    /**
     * Returns the merged regions of the sheet, indexed by row and then column; cells outside any
     * region stay null.
     */
    public static CellRangeAddress[][] buildMergedRangesMap(Sheet sheet) {
        CellRangeAddress[][] mergedRanges = new CellRangeAddress[0][];
        for (CellRangeAddress range : sheet.getMergedRegions()) {
            if (mergedRanges.length <= range.getLastRow()) {
                mergedRanges = Arrays.copyOf(mergedRanges, range.getLastRow() + 1);
            }
            for (int r = range.getFirstRow(); r <= range.getLastRow(); r++) {
                CellRangeAddress[] row = mergedRanges[r] == null ? new CellRangeAddress[0] : mergedRanges[r];
                if (row.length <= range.getLastColumn()) {
                    row = Arrays.copyOf(row, range.getLastColumn() + 1);
                }
                Arrays.fill(row, range.getFirstColumn(), range.getLastColumn() + 1, range);
                mergedRanges[r] = row;
            }
        }
        return mergedRanges;
    }

    /**
     * Returns the merged region that covers the cell, or null, also past the ends of the map.
     */
    public static CellRangeAddress getMergedRange(CellRangeAddress[][] mergedRanges, int row, int column) {
        CellRangeAddress[] rowRanges = row < mergedRanges.length ? mergedRanges[row] : null;
        return rowRanges != null && column < rowRanges.length ? rowRanges[column] : null;
    }

    /**
     * Returns the CSS text-align value; general alignment gives "", so none is set.
     */
    public static String getAlign(HorizontalAlignment alignment) {
        switch (alignment) {
            case LEFT:
            case FILL:
                return "left";
            case CENTER:
            case CENTER_SELECTION:
                return "center";
            case RIGHT:
                return "right";
            case JUSTIFY:
            case DISTRIBUTED:
                return "justify";
            default:
                return "";
        }
    }
}
