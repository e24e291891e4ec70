package cn.welnera.office.factory.html;

import cn.welnera.office.factory.AbstractFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.fit.pdfdom.PDFDomTree;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class PdfToHtmlFactory extends AbstractToHtmlFactory<PDDocument, PDFDomTree> implements AbstractFactory {
    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    @Override
    public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
        // PDFDomTree writes the HTML itself, so there is no transform step and the return value is
        // dropped. Closing the PrintWriter also closes the caller's output stream. It writes UTF-8,
        // the charset the HTML declares.
        loadDocument(PDDocument.load(inputStream), pdDocument -> {
            try (PrintWriter output = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8))) {
                PDFDomTree pdfDomTree = new PDFDomTree();
                pdfDomTree.writeText(pdDocument, output);
                return pdfDomTree;
            }
        });
    }
}
