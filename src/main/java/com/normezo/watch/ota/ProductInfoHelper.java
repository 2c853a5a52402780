/*
 * Parses an XML document of product elements into ProductInfo objects with a SAX parser.
 * getProductList sets up a namespace-aware reader, and ProductXmlHandler builds one ProductInfo
 * per product element. The handler copies the text of model and url children into it and appends
 * it to the caller's list when the element closes. Parse errors are printed, and the products
 * collected up to that point are still returned and dumped.
 */
package com.normezo.watch.ota;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ProductInfoHelper {
    
    private static ProductInfoHelper instance = null;
     
    private ProductInfoHelper (){
         
    }
    
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ProductInfoHelper getInstance(){
        if (instance == null){
            instance = new ProductInfoHelper();
        }
        return instance;
    }

     
    public List<ProductInfo> getProductList(InputStream is){
        List<ProductInfo> productList = new ArrayList<ProductInfo>();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the reader pass localName, which the handler matches against
        // product, model and url.
        spf.setNamespaceAware(true);
        try {
            SAXParser parser = spf.newSAXParser();
            XMLReader xr = parser.getXMLReader();
             
            ProductXmlHandler productXmlHandler = new ProductXmlHandler(productList);
            xr.setContentHandler(productXmlHandler);
            xr.parse(new InputSource(is));
             
            // This is the same list passed in, since the handler appends to it directly.
            productList = productXmlHandler.getProducts();
             
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        for( ProductInfo info : productList )
            info.dump();
            
        return productList;
    }
     
    public List<ProductInfo> getProductList(String xml){
        // getBytes encodes the string with the platform default charset.
        return getProductList(new ByteArrayInputStream(xml.getBytes()));
    }
     
    class ProductXmlHandler extends DefaultHandler {
 
        /**
         * The initializer is replaced by the constructor argument, so results land in the caller's
         * list.
         */
        private List<ProductInfo> products = new ArrayList<ProductInfo>();;
        private ProductInfo currentProduct;
 
        private String currentTag;
        private final StringBuilder currentText = new StringBuilder();
         
        public ProductXmlHandler(List<ProductInfo> products) {
            super();
            this.products = products;
        }
 
        public List<ProductInfo> getProducts() {
 
            return products;
        }
 
        @Override
        public void characters(char[] ch, int start, int length) {
            // Text before the first product element is ignored.
            if (currentProduct == null)
                return;
             
            // SAX may split one text node over several calls, so the text accumulates and the
            // field is reassigned with the whole text so far; for example, chunks "ab" then "cd"
            // leave model as "abcd".
            currentText.append(ch, start, length);
            String theString = currentText.toString();
            if ("model".equals(this.currentTag)){
                currentProduct.model = theString;
            }else if ("url".equals(this.currentTag)){
                currentProduct.url = theString;
            }
        }
 
 
        @Override
        public void endElement(String uri, String localName, String qName) {
            //如果开始节点和结束节点都是"product",说明TAG已经解析完毕
            if ("product".equals(localName)) {
                // The product is added on its closing tag, after all its children have filled it.
                products.add(currentProduct);
            }
            // Clearing the tag stops whitespace between elements from overwriting model or url.
            this.currentTag=null;
        }
 
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
             
            if ("product".equals(localName)){
                currentProduct = new ProductInfo();
            }
            this.currentTag=localName;
            // Reset on every start tag so a child's text does not carry over text from an earlier
            // element.
            currentText.setLength(0);
        }
    }
}
