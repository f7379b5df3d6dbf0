// Stand-in for the team platform: writes mappings as XML and reads them back, with the JDK's DOM.
//   <systemDefinitionMappings>
//     <mapping type="ResourceDefinition">
//       <pair srcUUID="..." srcName="..." targetUUID="..." targetName="..."/>
package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMapping;
import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMappingPair;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SystemDefinitionMappingParser {

    public String toXML(List<ISystemDefinitionMapping> mappings) throws TeamRepositoryException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = (Element) document.appendChild(document.createElement("systemDefinitionMappings")); //$NON-NLS-1$
            for (ISystemDefinitionMapping mapping : mappings) {
                Element element = (Element) root.appendChild(document.createElement("mapping")); //$NON-NLS-1$
                element.setAttribute("type", mapping.getType()); //$NON-NLS-1$
                for (ISystemDefinitionMappingPair pair : mapping.getPairs()) {
                    Element pairElement = (Element) element.appendChild(document.createElement("pair")); //$NON-NLS-1$
                    pairElement.setAttribute("srcUUID", pair.getSrcUUID().getUuidValue()); //$NON-NLS-1$
                    pairElement.setAttribute("srcName", pair.getSrcName()); //$NON-NLS-1$
                    if (pair.getTargetUUID() != null)
                        pairElement.setAttribute("targetUUID", pair.getTargetUUID().getUuidValue()); //$NON-NLS-1$
                    if (pair.getTargetName() != null)
                        pairElement.setAttribute("targetName", pair.getTargetName()); //$NON-NLS-1$
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /** @return the mappings of the document whose type is one of the given type names */
    public List<ISystemDefinitionMapping> parse(String xml, List<String> types) throws TeamRepositoryException {
        List<ISystemDefinitionMapping> mappings = new ArrayList<ISystemDefinitionMapping>();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            NodeList elements = document.getElementsByTagName("mapping"); //$NON-NLS-1$
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                if (!types.contains(element.getAttribute("type"))) //$NON-NLS-1$
                    continue;
                SystemDefinitionMapping mapping = new SystemDefinitionMapping(element.getAttribute("type")); //$NON-NLS-1$
                NodeList pairs = element.getElementsByTagName("pair"); //$NON-NLS-1$
                for (int j = 0; j < pairs.getLength(); j++) {
                    Element pair = (Element) pairs.item(j);
                    String target = pair.getAttribute("targetUUID"); //$NON-NLS-1$
                    mapping.addPair(new SystemDefinitionMappingPair(UUID.valueOf(pair.getAttribute("srcUUID")), //$NON-NLS-1$
                            pair.getAttribute("srcName"), target.isEmpty() ? null : UUID.valueOf(target), //$NON-NLS-1$
                            pair.hasAttribute("targetName") ? pair.getAttribute("targetName") : null)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                mappings.add(mapping);
            }
        } catch (Exception e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
        return mappings;
    }
}
