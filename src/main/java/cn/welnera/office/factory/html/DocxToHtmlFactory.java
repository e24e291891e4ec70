/*
 * Converts a .docx file to XHTML with XHTMLConverter, writing straight to the output stream with
 * images embedded as base64. It does not use loadDocument or transform and closes the model in its
 * own try block.
 */
package cn.welnera.office.factory.html;

import cn.welnera.office.factory.AbstractFactory;

import fr.opensagres.poi.xwpf.converter.core.IXWPFConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.Base64EmbedImgManager;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Document;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class DocxToHtmlFactory extends AbstractToHtmlFactory<XWPFDocument, Document> implements AbstractFactory {

    private static IXWPFConverter<XHTMLOptions> converter() {
        return XHTMLConverter.getInstance();
    }

    // A new options object is built on each call, so the image manager is not shared between
    // conversions.
    private static XHTMLOptions options() {
        return XHTMLOptions.create().setImageManager(new Base64EmbedImgManager());
    }

    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    @Override
    public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
        // The model is closed after conversion, even if the conversion throws.
        try (XWPFDocument document = new XWPFDocument(inputStream)) {
            converter().convert(document, outputStream, options());
        }
    }
}
