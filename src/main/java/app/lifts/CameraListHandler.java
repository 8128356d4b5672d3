/*
 * SAX handler that fills CamsManager.activeCams from a cam list document. Each "cam" start tag
 * becomes a Dictionary with "name" and "camURL", added in document order. Theme ordinals 1, 10, 14
 * and 16 read the URL from "url", ordinal 18 reads it from "src", and other themes add no cams.
 * Element text is collected only while currentText is non-null and is cleared at every end tag.
 */
package app.lifts;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import model.Dictionary;
import app.util.EnumUtils;

// Parses the cam list XML; the attribute holding the cam URL depends on the theme
public final class CameraListHandler extends DefaultHandler {
    /**
     * characters appends only when this is already non-null. endElement sets it back to null.
     */
    public String currentText;
    /**
     * The cam created most recently by startElement.
     */
    public Dictionary currentCamera;
    public final CamsManager loader;

    public CameraListHandler(CamsManager loader) {
        super();
        this.loader = loader;
    }

    @Override
    public final void characters(char[] chars, int start, int length) {
        String text = this.currentText;
        if(text != null) {
            // A SAX parser may split one text run across several characters calls, so the pieces
            // are joined.
            this.currentText = text.concat(String.valueOf(chars, start, length));
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        switch(EnumUtils.ordinalOf(ResortApplication.themeId)) {
            case 1:
            case 10:
            case 14:
            case 16:
            case 18: {
                break;
            }
            default: {
                break;
            }
        }

        // Cleared at each end tag so text does not carry into the next element.
        this.currentText = null;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // For example, theme ordinal 18 with a cam tag that has name and src gives a cam whose
        // camURL is the src value.
        switch(EnumUtils.ordinalOf(ResortApplication.themeId)) {
            case 1:
            case 10:
            case 14:
            case 16: {
                if(localName.equals("cam")) {
                    this.currentCamera = new Dictionary();
                    this.currentCamera.putString(attributes.getValue("name"), "name");
                    this.currentCamera.putString(attributes.getValue("url"), "camURL");
                    this.loader.activeCams.add(this.currentCamera);
                }

                break;
            }
            case 18: {
                if(localName.equals("cam")) {
                    this.currentCamera = new Dictionary();
                    this.currentCamera.putString(attributes.getValue("name"), "name");
                    this.currentCamera.putString(attributes.getValue("src"), "camURL");
                    this.loader.activeCams.add(this.currentCamera);
                }

                break;
            }
        }
    }
}
