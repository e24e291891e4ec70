package cn.welnera.office.factory.html.com;

import cn.hutool.core.codec.Base64Encoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.poi.hwpf.converter.HtmlDocumentFacade;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTML document of the slide converters: one picture per page.
 */
public class HtmlDocumentFacadeWithPpt extends HtmlDocumentFacade {

    public HtmlDocumentFacadeWithPpt(Document document) {
        super(document);
    }

    /**
     * Adds the slide as a page to the body. The caller draws the next slide into the same image,
     * so it is encoded here at once, as a PNG data URI.
     */
    public Element createPage(int pageIndex, BufferedImage slideImage) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(slideImage, "png", png);
        Element page = createBlock();
        page.appendChild(createImage("data:image/png;base64," + Base64Encoder.encode(png.toByteArray())));
        body.appendChild(page);
        return page;
    }
}
