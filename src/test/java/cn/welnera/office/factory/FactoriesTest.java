/*
 * Runs each factory end to end: every test builds or loads a small document, passes it through
 * convert into memory and checks what comes out. HTML results are decoded as UTF-8 and searched
 * for expected text, markup or embedded PNG pictures, while PDF results are read back to plain
 * text with PDFBox. The .doc tests read a sample.doc test resource; the other inputs are built in
 * memory with POI or PDFBox and serialised through bytes. The docx builder is shared by the
 * docx-to-HTML and docx-to-PDF tests, so both paths see the same input.
 */
package cn.welnera.office.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.welnera.office.factory.html.DocToHtmlFactory;
import cn.welnera.office.factory.html.DocxToHtmlFactory;
import cn.welnera.office.factory.html.PdfToHtmlFactory;
import cn.welnera.office.factory.html.PptToHtmlFactory;
import cn.welnera.office.factory.html.PptxToHtmlFactory;
import cn.welnera.office.factory.html.XlsToHtmlFactory;
import cn.welnera.office.factory.html.XlsxToHtmlFactory;
import cn.welnera.office.factory.pdf.DocToPdfFactory;
import cn.welnera.office.factory.pdf.DocxToPdfFactory;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

/**
 * Each conversion, called as a user calls it, on small input built here.
 */
class FactoriesTest {

    /**
     * Collects the converted bytes in memory so no test needs files; the input stream is not
     * closed here.
     */
    private static byte[] convert(AbstractFactory factory, InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        factory.convert(input, output);
        return output.toByteArray();
    }

    /**
     * Decodes as UTF-8 explicitly, so a check on a non-ASCII word such as "café" does not depend
     * on the platform charset.
     */
    private static String html(AbstractFactory factory, byte[] input) throws Exception {
        return new String(convert(factory, new ByteArrayInputStream(input)), StandardCharsets.UTF_8);
    }

    /**
     * Reads the PDF back to plain text; try-with-resources closes the loaded document afterwards.
     */
    private static String pdfText(byte[] pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** Writes a document built here, e.g. {@code workbook::write}. */
    private interface Written {
        void writeTo(OutputStream output) throws IOException;
    }

    /**
     * Serialises a document built in memory, so the converters read the same bytes a saved file
     * would hold.
     */
    private static byte[] bytes(Written document) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        document.writeTo(output);
        return output.toByteArray();
    }

    /** A docx with styles and a section, as XDocReport's PDF converter needs. */
    private static byte[] docx() throws Exception {
        XWPFDocument document = new XWPFDocument();
        document.createStyles();
        CTSectPr section = document.getDocument().getBody().addNewSectPr();
        // Width and height of the page are given in twentieths of a point, the unit of this OOXML
        // attribute.
        section.addNewPgSz().setW(BigInteger.valueOf(11906));
        section.getPgSz().setH(BigInteger.valueOf(16838));
        // Both this paragraph text and the cell text below are searched for by docxToHtml and
        // docxToPdf.
        document.createParagraph().createRun().setText("Docx paragraph text");
        XWPFTable table = document.createTable(1, 1);
        table.getCTTbl().addNewTblGrid().addNewGridCol().setW(BigInteger.valueOf(4000));
        table.getRow(0).getCell(0).setText("Docx cell text");
        return bytes(document::write);
    }

    /**
     * Finds each inline PNG data URI in document order and decodes it to an image. The pattern
     * needs src as the first attribute of img, the form HtmlDocumentFacadeWithPpt writes, so other
     * markup yields no match and a smaller count.
     */
    private static List<BufferedImage> pictures(String html) throws Exception {
        List<BufferedImage> pictures = new ArrayList<>();
        Matcher matcher = Pattern.compile("<img src=\"data:image/png;base64,([^\"]+)\"").matcher(html);
        while (matcher.find()) {
            // ImageIO.read returns null for bytes it cannot read, which would then fail the later
            // size or pixel checks.
            pictures.add(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(matcher.group(1)))));
        }
        return pictures;
    }

    @Test
    void docToHtml() throws Exception {
        // Unlike the other inputs, the .doc comes from a test resource; the checks expect its
        // first paragraph and one table cell.
        String html = html(new DocToHtmlFactory(), getClass().getResourceAsStream("/sample.doc").readAllBytes());
        assertTrue(html.contains("First paragraph of the sample."), html);
        assertTrue(html.contains("Cell two"), html);
    }

    @Test
    void docxToHtml() throws Exception {
        // The same docx as in docxToPdf, so the HTML and PDF paths are checked on identical input.
        String html = html(new DocxToHtmlFactory(), docx());
        assertTrue(html.contains("Docx paragraph text"), html);
        assertTrue(html.contains("Docx cell text"), html);
    }

    /** The HTML is UTF-8, as it declares, whatever the JVM's default charset. */
    @Test
    void pdfToHtml() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Builds a one-page PDF holding one line of Helvetica text, placed at 72, 700.
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(72, 700);
                // The accented character is what makes the explicit UTF-8 decoding in html matter.
                content.showText("Portable café");
                content.endText();
            }
            document.save(pdf);
        }
        String html = html(new PdfToHtmlFactory(), pdf.toByteArray());
        // Each word is expected as the whole text of its own element, between a closing ">" and an
        // opening "<".
        assertTrue(html.contains(">Portable<") && html.contains(">café<"), html);
    }

    @Test
    void pptToHtmlGivesOnePicturePerSlide() throws Exception {
        // Two slides, each with one text box, should give exactly two pictures.
        HSLFSlideShow slideShow = new HSLFSlideShow();
        for (String text : new String[] {"One", "Two"}) {
            HSLFTextBox box = slideShow.createSlide().createTextBox();
            box.setText(text);
            box.setAnchor(new Rectangle(50, 50, 300, 50));
        }
        List<BufferedImage> pictures = pictures(html(new PptToHtmlFactory(), bytes(slideShow::write)));
        assertEquals(2, pictures.size());
        // The second picture must be as wide in pixels as the slide is in points, so later slides
        // are drawn at the same scale as the first.
        assertEquals(slideShow.getPageSize().width, pictures.get(1).getWidth());
    }

    /** The second slide, empty and without a background anywhere, must not show the first. */
    @Test
    void pptxToHtmlGivesOnePicturePerSlide() throws Exception {
        XMLSlideShow slideShow = new XMLSlideShow();
        // First slide: a red 100 by 100 square at the top left, so the pixel at (50, 50) lies
        // inside it.
        XSLFAutoShape shape = slideShow.createSlide().createAutoShape();
        shape.setShapeType(ShapeType.RECT);
        shape.setAnchor(new Rectangle(0, 0, 100, 100));
        shape.setFillColor(Color.RED);
        slideShow.createSlide();
        // With the master background removed nothing paints the empty second slide, so a white
        // pixel at (50, 50) shows the image was cleared between slides and not reused with the red
        // square still on it.
        slideShow.getSlideMasters().get(0).getXmlObject().getCSld().unsetBg();
        List<BufferedImage> pictures = pictures(html(new PptxToHtmlFactory(), bytes(slideShow::write)));
        assertEquals(2, pictures.size());
        assertEquals(Color.RED.getRGB(), pictures.get(0).getRGB(50, 50));
        assertEquals(Color.WHITE.getRGB(), pictures.get(1).getRGB(50, 50));
    }

    /** Default font and a thin border whose colour was never set: both colours are missing. */
    @Test
    void xlsToHtml() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        Row title = sheet.createRow(0);
        title.createCell(0).setCellValue("Prices");
        // Merges A1:B1, so the title cell should carry colspan 2.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue(4);
        // B2 holds A2*3, that is 4 * 3 = 12, the text checked below.
        row.createCell(1).setCellFormula("A2*3");
        CellStyle bordered = workbook.createCellStyle();
        // Only the top border gets a style, with no colour; the check accepts "thin solid"
        // whatever follows it.
        bordered.setBorderTop(BorderStyle.THIN);
        row.getCell(0).setCellStyle(bordered);
        // Evaluating stores each formula result in the workbook, and the converter is expected to
        // show that stored value.
        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();

        String html = html(new XlsToHtmlFactory(), bytes(workbook::write));
        assertTrue(html.contains(">Prices</td>"), html);
        assertTrue(html.contains("colspan=\"2\""), html);
        assertTrue(html.contains("border-top:thin solid"), html);
        assertTrue(html.contains(">4</td>"), html);
        assertTrue(html.contains(">12</td>"), html);
    }

    /** A 2 by 2 merge, a cached formula result, and only the style properties that say something. */
    @Test
    void xlsxToHtml() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        // Fills a 3 by 3 grid with texts such as "r1c2" naming row and column, so cells hidden by
        // the merge can be searched for by name.
        for (int r = 0; r < 3; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < 3; c++) {
                row.createCell(c).setCellValue("r" + r + "c" + c);
            }
        }
        // Merges A1:B2: only r0c0 should remain, with colspan and rowspan 2, and the three other
        // covered cells must not appear.
        sheet.addMergedRegion(new CellRangeAddress(0, 1, 0, 1));
        // Replaces the text r2c0 with a formula whose evaluated result, 2 * 21 = 42, is checked
        // below.
        sheet.getRow(2).getCell(0).setCellFormula("2*21");
        Font bold = workbook.createFont();
        bold.setBold(true);
        CellStyle style = workbook.createCellStyle();
        style.setFont(bold);
        style.setBorderBottom(BorderStyle.THIN);
        // A thin red bottom border is expected in CSS as "thin solid #FF0000", with the colour
        // after the style.
        style.setBottomBorderColor(IndexedColors.RED.getIndex());
        sheet.getRow(2).getCell(1).setCellStyle(style);
        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();

        String html = html(new XlsxToHtmlFactory(), bytes(workbook::write));
        assertTrue(html.contains("<td colspan=\"2\" rowspan=\"2\"") && html.contains("r0c0"), html);
        assertFalse(html.contains("r0c1") || html.contains("r1c0") || html.contains("r1c1"), html);
        assertTrue(html.contains(">42</td>"), html);
        // The bold font comes before the border in the style, and this pair must be the whole
        // style attribute of r2c1.
        assertTrue(html.contains("font-weight:bold;border-bottom:thin solid #FF0000;\">r2c1</td>"), html);
        // No other cell may carry any font-weight, such as normal, and no cell a top border, since
        // unset properties must be left out of the style.
        assertFalse(html.replace("font-weight:bold", "").contains("font-weight") || html.contains("border-top"), html);
    }

    @Test
    void docxToPdf() throws Exception {
        // Converts the shared docx to PDF and reads its text back.
        String text = pdfText(convert(new DocxToPdfFactory(), new ByteArrayInputStream(docx())));
        assertTrue(text.contains("Docx paragraph text"), text);
        assertTrue(text.contains("Docx cell text"), text);
    }

    @Test
    void docToPdf() throws Exception {
        // Passes the resource stream itself instead of its bytes; it is not closed here.
        String text = pdfText(convert(new DocToPdfFactory(), getClass().getResourceAsStream("/sample.doc")));
        assertTrue(text.contains("First paragraph of the sample."), text);
        // Two paragraphs of the sample are checked, the second of them written right above its
        // table.
        assertTrue(text.contains("Second paragraph, with a table below."), text);
    }
}
