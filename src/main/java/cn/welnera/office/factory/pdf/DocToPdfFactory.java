package cn.welnera.office.factory.pdf;

import cn.welnera.office.factory.AbstractFactory;

import java.io.InputStream;
import java.io.OutputStream;

public class DocToPdfFactory implements AbstractFactory {

	/**
	 * The input is never read and the output stays empty.
	 */
	@Override
	public void convert(InputStream inputStream, OutputStream outputStream) throws Exception {
		// no conversion is done, nothing is written to the output
	}

}
