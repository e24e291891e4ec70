package cn.welnera.office.factory.html.com;

import org.apache.poi.hwpf.converter.HtmlDocumentFacade;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTML document of the Excel converters: each create method makes its element, hangs it under the
 * element it is given and returns it.
 */
public class HtmlDocumentFacadeWithExcel extends HtmlDocumentFacade {

    public HtmlDocumentFacadeWithExcel(Document document) {
        super(document);
    }

    /**
     * Adds the sheet's table to the body.
     */
    public Element createTable(int sheetIndex, Sheet sheet) {
        Element table = createTable();
        body.appendChild(table);
        return table;
    }

    public Element createTableBody(int sheetIndex, Element table) {
        Element tableBody = createTableBody();
        table.appendChild(tableBody);
        return tableBody;
    }

    /**
     * The column group is made after the body, but HTML wants it first in the table.
     */
    public Element createTableColumnGroup(int sheetIndex, Element table) {
        Element columnGroup = createTableColumnGroup();
        table.insertBefore(columnGroup, table.getFirstChild());
        return columnGroup;
    }

    public Element createTableColumn(Element columnGroup, int widthInPx) {
        Element column = createTableColumn();
        column.setAttribute("width", String.valueOf(widthInPx));
        columnGroup.appendChild(column);
        return column;
    }

    public Element createTableRow(int rowIndex, Element tbody) {
        Element tableRow = createTableRow();
        tbody.appendChild(tableRow);
        return tableRow;
    }

    public Element createTableCell(int columnIndex, Element tableRow) {
        Element tableCell = createTableCell();
        tableRow.appendChild(tableCell);
        return tableCell;
    }
}
