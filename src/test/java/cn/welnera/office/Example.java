/*
 * Picks a converter from the lower-cased extensions of the two command-line arguments, joined as
 * "input-output", and streams the input file through it into the output file.
 */
package cn.welnera.office;

import cn.welnera.office.factory.AbstractFactory;
import cn.welnera.office.factory.html.DocToHtmlFactory;
import cn.welnera.office.factory.html.DocxToHtmlFactory;
import cn.welnera.office.factory.html.PdfToHtmlFactory;
import cn.welnera.office.factory.html.PptToHtmlFactory;
import cn.welnera.office.factory.html.PptxToHtmlFactory;
import cn.welnera.office.factory.html.XlsToHtmlFactory;
import cn.welnera.office.factory.html.XlsxToHtmlFactory;
import cn.welnera.office.factory.pdf.DocToPdfFactory;
import cn.welnera.office.factory.pdf.DocxToPdfFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Example: converts the input file to the output file with the factory for the pair of
 * extensions, e.g. {@code report.docx report.pdf}.
 */
public class Example {
    /**
     * Each key is an input and an output extension joined by a dash; a pair not listed here, such
     * as xlsx to pdf, finds no factory.
     */
    private static final Map<String, AbstractFactory> FACTORIES = Map.of(
            "doc-html", new DocToHtmlFactory(),
            "docx-html", new DocxToHtmlFactory(),
            "pdf-html", new PdfToHtmlFactory(),
            "ppt-html", new PptToHtmlFactory(),
            "pptx-html", new PptxToHtmlFactory(),
            "xls-html", new XlsToHtmlFactory(),
            "xlsx-html", new XlsxToHtmlFactory(),
            "doc-pdf", new DocToPdfFactory(),
            "docx-pdf", new DocxToPdfFactory());

    /**
     * Takes the text after the last dot, lower-cased, so "Report.DOCX" gives "docx"; a name
     * without a dot gives the whole name, since lastIndexOf returns -1 and substring then starts
     * at 0.
     */
    private static String extension(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
    }

    public static void main(String[] args) throws Exception {
        // Any argument count other than two leaves the factory null, as does an unknown pair, so
        // both cases end in the usage message.
        AbstractFactory factory = args.length == 2 ? FACTORIES.get(extension(args[0]) + "-" + extension(args[1])) : null;
        if (factory == null) {
            System.err.println("usage: Example <input> <output>, one of " + FACTORIES.keySet());
            // Exits before any file is opened, so a bad call creates no output file.
            System.exit(1);
        }
        // The output is opened, and so created or truncated, only after the input opens;
        // try-with-resources closes both even when the conversion throws.
        try (InputStream input = new FileInputStream(args[0]); OutputStream output = new FileOutputStream(args[1])) {
            factory.convert(input, output);
        }
    }
}
