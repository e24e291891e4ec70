/*
 * Converts a docx stream to PDF by parsing it into an XWPF document and handing it to the shared
 * PdfConverter instance, which writes straight into the given output stream.
 */
package cn.welnera.office.factory.pdf;

import cn.welnera.office.factory.AbstractFactory;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class DocxToPdfFactory implements AbstractFactory {

	@Override
	public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
		PdfConverter.getInstance().convert(new XWPFDocument(inputStream), outputStream, null);
	}

}
