package com.normezo.watch.ota;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The JVM's SAX parser as Android's default one behaves: it reports elements' local names.
 */
public class AndroidSaxParserFactory extends javax.xml.parsers.SAXParserFactory {
    private final javax.xml.parsers.SAXParserFactory mJvm = javax.xml.parsers.SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        mJvm.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mJvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mJvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mJvm.getFeature(name);
    }
}
