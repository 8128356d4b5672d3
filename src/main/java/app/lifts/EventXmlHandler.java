package app.lifts;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import model.Dictionary;

/**
 * Reads an XML event feed for EventLoader: each <event> (or RSS <item>) element becomes one event
 * from its child elements title, link, description, image, start and end. Dates are read with the
 * loader's configured date format.
 */
public final class EventXmlHandler extends DefaultHandler
{
public final EventLoader loader;
public final StringBuilder text = new StringBuilder();

public EventXmlHandler(EventLoader loader)
    {
    this.loader = loader;
    }

@Override
public void startElement(String uri,String localName,String qName,Attributes attributes)
    {
    String name = localName.isEmpty()?qName:localName;
    if(name.equals("event") || name.equals("item"))
        loader.currentEvent = new Dictionary();
    text.setLength(0);
    }

@Override
public void characters(char[] ch,int start,int length)
    {
    text.append(ch,start,length);
    }

@Override
public void endElement(String uri,String localName,String qName)
    {
    String name = localName.isEmpty()?qName:localName;
    Dictionary event = loader.currentEvent;
    // Elements outside an event (feed title, channel link) are ignored.
    if(event==null)
        return;
    String value = text.toString().trim();
    if(name.equals("event") || name.equals("item"))
        loader.addEvent(event);
    else if(name.equals("title"))
        event.putString(value,"eventTitle");
    else if(name.equals("link"))
        event.putString(value,"eventLink");
    else if(name.equals("description"))
        event.putString(value,"eventDescription");
    else if(name.equals("image"))
        event.putString(value,"eventImageURL");
    else if(name.equals("start"))
        loader.putDate("eventStart",value);
    else if(name.equals("end"))
        loader.putDate("eventEnd",value);
    text.setLength(0);
    }
}
