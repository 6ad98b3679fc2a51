/*
 * Parses an RSS feed with a SAX parser and returns the RssFeed built by an RssHandler. The URL
 * variant opens the stream, delegates to the stream variant, and closes the stream in a finally
 * block even when parsing fails. The stream variant leaves closing to the caller.
 */
package com.renriza.at.occapp.framework.news.rss;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {

        InputStream is = url.openStream();
        try {
            return read(is);
        } finally {
            is.close();
        }
    }

    public static RssFeed read(InputStream is) throws SAXException, IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            // never resolve external entities of the feed
            xmlreader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning empty input instead of null keeps the parser from opening the
                    // entity's system id itself.
                    return new InputSource(new StringReader(""));
                }
            });
            RssHandler rssHandler = new RssHandler();
            InputSource source = new InputSource(is);
            Log.e("parse", "----------------------------");
            Log.e("the input is: ", is.toString());

            xmlreader.setContentHandler(rssHandler);
            xmlreader.parse(source);
            return rssHandler.getResult();
        } catch (ParserConfigurationException e1) {
            // A parser configuration failure is rethrown as a SAXException with no message, so
            // callers only handle SAX and I/O errors.
            throw new SAXException();
        }
    }

}
