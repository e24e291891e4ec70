/*
 * Shared base for converters that turn an office file into a DOM and print it as HTML. A subclass
 * opens its source as a Closeable model T and passes it, with a building function, to
 * loadDocument. That method returns the function's result R and closes the model. The subclass
 * then hands that DOM to transform.
 */
package cn.welnera.office.factory.html;

import cn.welnera.common.fun.ExFunction;
import cn.welnera.office.factory.AbstractFactory;

import java.io.Closeable;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

@SuppressWarnings({"UnusedReturnValue"})
public abstract class AbstractToHtmlFactory<T extends Closeable, R> implements AbstractFactory {
    // Runs an identity transform of the whole DOM onto the caller's stream.
    protected void transform(OutputStream outputStream, Document htmlDocument) throws Exception {
        StreamResult streamResult = new StreamResult(outputStream);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer serializer = tf.newTransformer();
        serializer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
        // The html output method writes HTML syntax rather than XML, for example no self-closing
        // empty elements.
        serializer.setOutputProperty(OutputKeys.METHOD, "html");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");

        DOMSource domSource = new DOMSource(htmlDocument);
        serializer.transform(domSource, streamResult);
    }

    protected R loadDocument(T document, ExFunction<T, R> function) throws Exception {
        // The model is closed when the function returns or throws, so R must not need the open
        // model afterwards.
        try (document) {
            return function.apply(document);
        }
    }
}
