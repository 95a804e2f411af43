/*
 * Stand-in for the maker's content library (com.content), written for this project from the
 * app's own calls: reads the project's content XML into a tree of containers and its resources.
 *
 * The XML in its plainest form: a root element holding resource elements
 * (<resource file="path inside the content folder"/>) and container elements.
 * A container element is named after its class in the package given to the handler; its
 * identifier and title attributes, its parent and its child elements make the tree, and every
 * other attribute is kept for the container to read.
 */
package com.content;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContentHandler {
    private final ArrayList<ContentContainer> _containers = new ArrayList<>();
    private final ArrayList<ContentResource> _resources = new ArrayList<>();

    public ContentHandler(File file, String containerPackage) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Element element : elements(root)) {
            if (element.getTagName().equals("resource"))
                _resources.add(new ContentResource(new File(file.getParentFile(), element.getAttribute("file")).getPath()));
            else
                _containers.add(read(element, null, containerPackage));
        }
    }

    /**
     * The top-level containers, in document order.
     */
    public ArrayList<ContentContainer> getContainers() {
        return _containers;
    }

    public ArrayList<ContentResource> getResources() {
        return _resources;
    }

    /**
     * Every descendant of the parent (not the parent itself) that is of the type, depth first in
     * document order.
     */
    public static <T> ArrayList<T> getAllContainerFromParent(ContentContainer parent, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        for (ContentContainer child : parent.getChildren()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            found.addAll(getAllContainerFromParent(child, type));
        }
        return found;
    }

    private ContentContainer read(Element element, ContentContainer parent, String containerPackage) throws Exception {
        ContentContainer container = (ContentContainer) Class.forName(containerPackage + "." + element.getTagName())
                .getDeclaredConstructor().newInstance();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            container.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        container.setIdentifier(container.getAttribute("identifier"));
        container.setTitle(container.getAttribute("title"));
        container.setParent(parent);

        ArrayList<ContentContainer> children = new ArrayList<>();
        for (Element child : elements(element))
            children.add(read(child, container, containerPackage));
        container.setChildren(children);
        return container;
    }

    private static ArrayList<Element> elements(Element parent) {
        ArrayList<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                elements.add((Element) nodes.item(i));
        return elements;
    }
}
