package com.selrobex.unimes;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a Settings XML document from pages, groups and parameters. close serializes it and should
 * be called only once.
 */
class ParametersBuilder
{
    public class InvalidParentElementException extends Exception{
        public InvalidParentElementException(String message){
            super(message);
        }
    }

    private Document m_doc;
    private Element m_root;

    public  ParametersBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docB = docFactory.newDocumentBuilder();
        m_doc = docB.newDocument();
        // The root is not attached to the document until close, so pages and groups can be added
        // in any order first.
        m_root = m_doc.createElement("Settings");
    }

    public Element getRoot(){
        return m_root;
    }

    /**
     * Only creates the element; it is not in the tree until addPage attaches it.
     */
    public Element createPage(String caption){
        Element ret = m_doc.createElement( "Page");
        ret.setAttribute("Caption", caption);
        return ret;
    }

    public Element createGroup(String caption){
        Element ret = m_doc.createElement( "Group");
        ret.setAttribute("Caption", caption);
        return ret;
    }

    public  void addParameter(Element parent,
               String name,
               String caption,
               String typevalue) throws InvalidParentElementException {
        // Same as the full overload with no default value and no field format.
        addParameter( parent,
        name,
        caption,
        typevalue,
        null,
        "");
    }

    public void addParameter(Element parent,
                String name,
                String caption,
                String typevalue,
                String defaultValue,
                String fieldFormat) throws InvalidParentElementException {
        String sName = parent.getTagName();
        // Tag names are compared ignoring case. A parameter may also go straight under the
        // Settings root, even though the message names only Page and Group.
        if (sName == null || (!sName.equalsIgnoreCase("Page")&& !sName.equalsIgnoreCase("Group") && !sName.equalsIgnoreCase("Settings"))){
            throw new InvalidParentElementException("Element's parent should be Page or Group");
        }
        Element par = m_doc.createElement("Parameter");
        par.setAttribute("Name", name);
        par.setAttribute("Caption", caption);
        par.setAttribute("TypeValue", typevalue);
        // Null and empty optional values both mean the attribute is left out.
        if (defaultValue != null && !defaultValue.isEmpty()){
            par.setAttribute("DefaultValue", defaultValue);
        }
        if (fieldFormat != null && !fieldFormat.isEmpty()){
            par.setAttribute("FieldFormat", fieldFormat);
        }
        parent.appendChild(par);
    }

    /**
     * Overload for a choice parameter. Each ChoiceItem becomes <Item Value="...">Name</Item>
     * inside a ChoiceList.
     */
    public void addParameter(Element parent,
                String name,
                String caption,
                String typevalue,
                String defaultValue,
                List<ChoiceItem> items,
                String description,
                String itemsLabel) throws InvalidParentElementException {
        String sName = parent.getTagName();
        if (sName == null || (!sName.equalsIgnoreCase("Page")&& !sName.equalsIgnoreCase("Group") && !sName.equalsIgnoreCase("Settings"))){
            throw new InvalidParentElementException("Element's parent should be Page or Group");
        }
        Element par = m_doc.createElement( "Parameter");
        par.setAttribute("Name", name);
        par.setAttribute("Caption", caption);
        par.setAttribute("TypeValue", typevalue);
        if (defaultValue != null && !defaultValue.isEmpty()){
            par.setAttribute("DefaultValue", defaultValue);
        }
        // With null or empty items, no ChoiceList is written and itemsLabel is ignored.
        if (items != null && !items.isEmpty()){
            Element choice = m_doc.createElement("ChoiceList");
            for(ChoiceItem item : items) {
                Element it = m_doc.createElement("Item");
                it.setAttribute("Value", item.Value);
                it.appendChild(m_doc.createTextNode(item.Name));
                choice.appendChild(it);
            }
            if (itemsLabel != null) {
                choice.setAttribute("Label", itemsLabel);
            }
            par.appendChild(choice);
        }
        // Unlike the default value, an empty description is still written, as an empty attribute.
        if (description != null){
            par.setAttribute("Description", description);
        }
        parent.appendChild(par);
    }

    /**
     * Groups can only sit inside a Page, and only Group elements are accepted here.
     */
    public void addGroup(Element parent, Element group) throws InvalidParentElementException {
        String sName = parent.getTagName();
        if (sName == null || !sName.equalsIgnoreCase("Page")){
            throw new InvalidParentElementException("Group's parent should be Page");
        }
        sName = group.getTagName();
        if (sName == null || !sName.equalsIgnoreCase("Group")){
            throw new InvalidParentElementException("The method is supposed to add only Groups");
        }
        parent.appendChild(group);
    }

    public void addPage(Element page) throws InvalidParentElementException {
        String sName = page.getTagName();
        if (sName == null || !sName.equalsIgnoreCase("Page")){
            throw new InvalidParentElementException("The method is supposed to add only Pages");
        }
        m_root.appendChild(page);
    }

    public String close() throws TransformerConfigurationException, TransformerException {
        // A document holds a single root element, so a second call fails here.
        m_doc.appendChild(m_root);
        TransformerFactory transFact = TransformerFactory.newInstance();
        Transformer trans = transFact.newTransformer();
        DOMSource dom = new DOMSource(m_doc);
        StringWriter sw = new StringWriter();
        trans.transform(dom, new StreamResult(sw));
        return sw.toString();
    }
}
