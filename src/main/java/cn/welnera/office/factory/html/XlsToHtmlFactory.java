/*
 * Converts a legacy binary Excel workbook to HTML. HSSFWorkbook reads the stream, and
 * HssfExcelToHtmlConverter fills a new empty DOM from the workbook. transform prints the result
 * once the workbook is closed.
 */
package cn.welnera.office.factory.html;

import cn.welnera.office.factory.AbstractFactory;
import cn.welnera.office.factory.html.com.excel.xls.HssfExcelToHtmlConverter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Document;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class XlsToHtmlFactory extends AbstractToHtmlFactory<HSSFWorkbook, Document> implements AbstractFactory {
    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    @Override
    public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
        // The true argument is POI's preserveNodes flag, which keeps the file's other storage
        // nodes in memory.
        transform(outputStream, loadDocument(new HSSFWorkbook(inputStream, true), workbook -> {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            HssfExcelToHtmlConverter htmlConverter = new HssfExcelToHtmlConverter(document);
            htmlConverter.processWorkbook(workbook);
            return htmlConverter.getDocument();
        }));
    }
}
