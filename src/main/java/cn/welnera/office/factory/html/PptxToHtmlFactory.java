package cn.welnera.office.factory.html;

import cn.welnera.office.factory.AbstractFactory;
import cn.welnera.office.factory.html.com.HtmlDocumentFacadeWithPpt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.w3c.dom.Document;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class PptxToHtmlFactory extends AbstractToHtmlFactory<XMLSlideShow, Document> implements AbstractFactory {
    // Rewrites every text run of the shape in place to one fixed font family; unlike the ppt
    // variant, no font index is set.
    private static void setFont(XSLFTextShape shape) {
        for (XSLFTextParagraph paragraph : shape) {
            for (XSLFTextRun textRun : paragraph) {
                textRun.setFontFamily("宋体");
            }
        }
    }

    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    @Override
    public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
        transform(outputStream, loadDocument(new XMLSlideShow(inputStream), slideShow -> {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            HtmlDocumentFacadeWithPpt htmlDocument = new HtmlDocumentFacadeWithPpt(document);


            // One page-sized buffer is shared by all slides, and each slide is drawn over the
            // previous one after a white fill. createPage must use the pixels before the next draw.
            Dimension dimension = slideShow.getPageSize();
            BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            List<XSLFSlide> slides = slideShow.getSlides();
            // Page numbers are zero based; an empty deck produces only the stylesheet.
            for (int i = 0; i < slides.size(); i++) {
                XSLFSlide slide = slides.get(i);
                for (XSLFShape shape : slide.getShapes()) {
                    // Fonts are set before draw so that the rendered image reflects them.
                    if (shape instanceof XSLFTextShape) {
                        setFont((XSLFTextShape) shape);
                    }
                }
                // A slide with no background of its own is drawn on white, not over the last one.
                graphics.setPaint(Color.WHITE);
                graphics.fillRect(0, 0, dimension.width, dimension.height);
                slide.draw(graphics);
                htmlDocument.createPage(i, image);
            }
            graphics.dispose();

            // Called once after the loop so the stylesheet covers every page created.
            htmlDocument.updateStylesheet();
            return htmlDocument.getDocument();
        }));
    }
}
