package vast.parser;

import mezzo.util.AdLog;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parsing shared by the XML parsers.
 */
public abstract class XmlParserBase extends ParserBase {

    /**
     * Runs the handler over the stream, read as UTF-8 unless the document declares otherwise.
     * Any parse or read error is logged and gives false.
     */
    protected boolean parseXml(InputStream is, DefaultHandler handler) {
        if (is == null) {
            return false;
        }
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            InputSource source = new InputSource(is);
            source.setEncoding("UTF-8");
            parser.parse(source, handler);
            return true;
        } catch (Exception e) {
            AdLog.error("parseXml : " + e);
            return false;
        }
    }

    /** The characters the SAX callback reports, as a String. */
    protected String decodeChars(char[] ch, int start, int length) {
        return new String(ch, start, length);
    }
}
