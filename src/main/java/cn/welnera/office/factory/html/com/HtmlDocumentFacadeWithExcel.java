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
        return (Element) body.appendChild(createTable());
    }

    public Element createTableBody(int sheetIndex, Element table) {
        return (Element) table.appendChild(createTableBody());
    }

    /**
     * The column group is made after the body, but HTML wants it first in the table.
     */
    public Element createTableColumnGroup(int sheetIndex, Element table) {
        return (Element) table.insertBefore(createTableColumnGroup(), table.getFirstChild());
    }

    public Element createTableColumn(Element columnGroup, int widthInPx) {
        Element column = createTableColumn();
        column.setAttribute("width", String.valueOf(widthInPx));
        columnGroup.appendChild(column);
        return column;
    }

    public Element createTableRow(int rowIndex, Element tbody) {
        return (Element) tbody.appendChild(createTableRow());
    }

    public Element createTableCell(int columnIndex, Element tableRow) {
        return (Element) tableRow.appendChild(createTableCell());
    }
}
