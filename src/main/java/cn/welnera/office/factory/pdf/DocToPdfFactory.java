package cn.welnera.office.factory.pdf;

import cn.welnera.office.factory.AbstractFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToFoConverter;

public class DocToPdfFactory implements AbstractFactory {

	@Override
	public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
		// The doc is turned into XSL-FO, which FOP renders to PDF straight into the output stream.
		// The try block closes the document even if conversion fails.
		try (HWPFDocument document = new HWPFDocument(inputStream)) {
			WordToFoConverter foConverter = new WordToFoConverter(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			foConverter.processDocument(document);

			Fop fop = FopFactory.newInstance(new File(".").toURI()).newFop(MimeConstants.MIME_PDF, outputStream);
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(foConverter.getDocument()), new SAXResult(fop.getDefaultHandler()));
		}
	}

}
