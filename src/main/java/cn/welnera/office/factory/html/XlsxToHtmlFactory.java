/*
 * Converts an .xlsx workbook to HTML. XSSFWorkbook reads the stream, and XssfExcelToHtmlConverter
 * fills a new empty DOM from it. transform prints the result after loadDocument has closed the
 * workbook.
 */
package cn.welnera.office.factory.html;

import cn.welnera.office.factory.AbstractFactory;
import cn.welnera.office.factory.html.com.excel.xlsx.XssfExcelToHtmlConverter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class XlsxToHtmlFactory extends AbstractToHtmlFactory<XSSFWorkbook, Document> implements AbstractFactory {
    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    @Override
    public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
        // The whole workbook is parsed into memory before conversion starts, and it is closed even
        // if processWorkbook throws.
        transform(outputStream, loadDocument(new XSSFWorkbook(inputStream), workbook -> {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            XssfExcelToHtmlConverter htmlConverter = new XssfExcelToHtmlConverter(document);
            htmlConverter.processWorkbook(workbook);
            return htmlConverter.getDocument();
        }));
    }
}
