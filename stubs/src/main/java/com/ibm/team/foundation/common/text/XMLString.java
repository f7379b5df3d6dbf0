// Stand-in for the team platform: text as XML markup.
package com.ibm.team.foundation.common.text;

public final class XMLString {

    private final String xmlText;

    private XMLString(String xmlText) {
        this.xmlText = xmlText;
    }

    /** @return the plain text with the XML special characters escaped */
    public static XMLString createFromPlainText(String plainText) {
        StringBuilder xml = new StringBuilder(plainText.length());
        for (char c : plainText.toCharArray()) {
            switch (c) {
            case '&': xml.append("&amp;"); break; //$NON-NLS-1$
            case '<': xml.append("&lt;"); break; //$NON-NLS-1$
            case '>': xml.append("&gt;"); break; //$NON-NLS-1$
            case '"': xml.append("&quot;"); break; //$NON-NLS-1$
            case '\'': xml.append("&apos;"); break; //$NON-NLS-1$
            default: xml.append(c);
            }
        }
        return new XMLString(xml.toString());
    }

    public String getXMLText() {
        return xmlText;
    }
}
