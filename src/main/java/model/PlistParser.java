package model;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.XMLPropertyListParser;

import org.json.JSONTokener;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads property lists (XML through this factory, binary "bplist" through dd-plist) and JSON text
 * into model nodes.
 */
public abstract class PlistParser {
    public static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    static {
        factory.setValidating(false);
        factory.setIgnoringComments(true);
        factory.setCoalescing(true);
    }

    public static JsonNode parse(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        byte[] bytes = out.toByteArray();
        if (bytes.length >= 6 && new String(bytes, 0, 6, StandardCharsets.US_ASCII).equals("bplist"))
            return JsonNode.fromPlist(BinaryPropertyListParser.parse(bytes));
        DocumentBuilder builder;
        synchronized (factory) {
            builder = factory.newDocumentBuilder();
        }
        // The plist DOCTYPE names Apple's DTD; it is not fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return JsonNode.fromPlist(XMLPropertyListParser.parse(builder.parse(new ByteArrayInputStream(bytes))));
    }

    /** Reads JSON text (object, array or a single value). */
    public static JsonNode parseJson(String text) throws Exception {
        return JsonNode.fromJson(new JSONTokener(text).nextValue());
    }
}
