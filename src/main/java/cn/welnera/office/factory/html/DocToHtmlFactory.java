/*
 * Converts a legacy binary Word file to HTML. POI's HWPF model is read from the stream, and
 * WordToHtmlConverter builds an HTML DOM from it with pictures inlined as base64 data URIs. The
 * inherited transform then prints that DOM.
 */
package cn.welnera.office.factory.html;

import cn.hutool.core.codec.Base64Encoder;
import cn.welnera.office.factory.AbstractFactory;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.w3c.dom.Document;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class DocToHtmlFactory extends AbstractToHtmlFactory<HWPFDocument, Document> implements AbstractFactory {
    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    @Override
    public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
        // transform only sees the finished DOM, which is built before loadDocument closes the
        // model.
        transform(outputStream, loadDocument(new HWPFDocument(inputStream), hwpfDocument -> {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            WordToHtmlConverter htmlConverter = new WordToHtmlConverter(document);
            // Each picture becomes a data URI made from its raw bytes; the lambda's other four
            // arguments are not used.
            htmlConverter.setPicturesManager((content, t, n, w, h) -> "data:;base64," + Base64Encoder.encode(content));
            htmlConverter.processDocument(hwpfDocument);
            return htmlConverter.getDocument();
        }));
    }
}
