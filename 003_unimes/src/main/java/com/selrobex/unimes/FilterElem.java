package com.selrobex.unimes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One extra-data filter entry read from the attributes of the first dataExtra element in an XML
 * string.
 */
class FilterElem {
    public String   Name;
    public mesDataType dataType;
    public boolean toString;

    public enum mesDataType {
        stringExtra, stringArrayExtra, shortExtra, shortArrayExtra,
        longExtra, longArrayExtra, intExtra, intArrayExtra,
        floatExtra, floatArrayExtra, doubleExtra, doubleArrayExtra,
        charExtra, charArrayExtra, byteExtra, byteArrayExtra,
        booleanExtra, booleanArrayExtra, unknownExtra, nullExtra
    }

    public FilterElem(String xmlData) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations where the parser supports it
        try {
            // Not every parser knows this feature. When it is refused, parsing goes on with
            // DOCTYPE allowed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputStream input = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8));
        Document doc = builder.parse(input);
        input.close();
        NodeList nL = doc.getElementsByTagName("dataExtra");
        // Unknown attributes are ignored. With no dataExtra element, Name stays null and the check
        // below throws.
        if (nL.getLength() > 0){
            Node node = nL.item(0);
            NamedNodeMap nM = node.getAttributes();
            for (int i = 0; i < nM.getLength(); i++){
                Node nd = nM.item(i);
                String val = nd.getNodeValue();
                switch (nd.getNodeName()){
                    case "name":
                        Name = val; break;
                    case "dataType":
                        // dataType is the ordinal of mesDataType, e.g. "4" gives longExtra. A
                        // non-number or an out-of-range index throws from the constructor.
                        dataType = mesDataType.values()[Integer.valueOf(val)];
                        break;
                    case "arrayToString":
                        // Anything other than "true", ignoring case, gives false.
                        toString = Boolean.valueOf(val);
                        break;
                }
            }
        }
        if (Name == null || Name.isEmpty()){
            throw new Exception("Data name is void or empty");
        }
    }
}
