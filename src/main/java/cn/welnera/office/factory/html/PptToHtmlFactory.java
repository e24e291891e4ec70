/*
 * Converts a legacy binary PowerPoint file to HTML by rendering each slide as an image. The text
 * runs are first switched to one font. Each slide is then drawn into a single page-sized buffer,
 * and the facade turns that buffer into page i. transform prints the finished DOM.
 */
package cn.welnera.office.factory.html;

import cn.welnera.office.factory.AbstractFactory;
import cn.welnera.office.factory.html.com.HtmlDocumentFacadeWithPpt;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hslf.usermodel.HSLFTextRun;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.w3c.dom.Document;

/**
 * 转换为HTML文件
 */
@SuppressWarnings({"unused"})
public class PptToHtmlFactory extends AbstractToHtmlFactory<HSLFSlideShow, Document> implements AbstractFactory {
    // Rewrites every text run of the shape in place to one fixed font family. The family is set
    // after font index 1, so its own index wins. This changes the loaded slide show in memory only.
    private static void setFont(HSLFTextShape shape) {
        for (HSLFTextParagraph paragraph : shape) {
            for (HSLFTextRun textRun : paragraph) {
                textRun.setFontIndex(1);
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
        // The slide show is closed once the lambda returns, before transform prints the DOM.
        transform(outputStream, loadDocument(new HSLFSlideShow(inputStream), slideShow -> {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            HtmlDocumentFacadeWithPpt htmlDocument = new HtmlDocumentFacadeWithPpt(document);

            Dimension dimension = slideShow.getPageSize();
            // The buffer matches the page size: a 720 by 540 page gives a 720 by 540 RGB image
            // with no alpha channel.
            BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            List<HSLFSlide> slides = slideShow.getSlides();
            for (int i = 0; i < slides.size(); i++) {
                HSLFSlide slide = slides.get(i);
                // Fonts are changed before draw so that the rendered text uses the new family.
                for (HSLFShape shape : slide.getShapes()) {
                    if (shape instanceof HSLFTextShape) {
                        setFont((HSLFTextShape) shape);
                    }
                }
                slide.draw(graphics);
                // Page numbers start at 0. The same buffer is reused, so createPage must take the
                // pixels before the next slide is drawn.
                htmlDocument.createPage(i, image);
            }
            graphics.dispose();

            // Called once, after all pages exist.
            htmlDocument.updateStylesheet();
            return htmlDocument.getDocument();
        }));
    }
}
