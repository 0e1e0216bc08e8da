/*
 * Builds an AdResponse from a VAST XML stream by giving a SAX handler to parseXml. The handler
 * turns each watched start-tag attribute, and the trimmed text of each leaf element, into a
 * ParsedEvent. handleEvent drops events with null or empty values, logs the rest and passes them
 * to routeEvent. routeEvent copies each value onto the shared adData or onto a TrackingEvent that
 * is still being built. At endDocument the handler logs timing and tracking data and adds adData
 * to adResponse; adData is created only when an Ad id or Error text is routed, so one of those
 * must come first.
 */
package vast.parser;

import android.content.Context;

import adsdk.network.model.AdData;
import adsdk.network.model.AdResponse;
import adsdk.network.model.TrackingEvent;
import mezzo.util.AdLog;

import java.io.InputStream;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class VastParser extends XmlParserBase {

    /** Parsed VAST response */
    private AdResponse adResponse;

    /** Unit advertisement data */
    private AdData adData;

    /** Tracking event currently being built from a Tracking tag */
    private TrackingEvent tracking;

    /** Last tracking event built from a Breakaway tag */
    private TrackingEvent breakaway;

    /**
     * Name of the most recent start tag; it is not restored when a child closes, so after a
     * Duration inside Linear has closed it still holds Duration.
     */
    private String currentElement = "";
    /**
     * Only compared with currentElement inside endElement.
     */
    private String lastEndTag = "";
    /**
     * Text of the current element, emptied at every start tag and at endDocument; SAX may deliver
     * one text node in several chunks, so chunks are appended.
     */
    private StringBuffer text = new StringBuffer();

    /** The parser start time */
    private long startTime = 0L;

    /**
     * Attribute events are emitted in the order written below, and routeEvent depends on it: for
     * Tracking the event attribute must come before offset, because the event branch creates the
     * TrackingEvent that offset writes to. Element names are compared case-sensitively.
     */
    private DefaultHandler handler = new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // initialize current string buffer
            text = new StringBuffer();
            currentElement = qName;

            if ("VAST".equals(currentElement)) {
                handleEvent(new ParsedEvent(currentElement, "version",
                        attributes.getValue("version")));
            }
            else if ("Ad".equals(currentElement)) {
                handleEvent(new ParsedEvent(currentElement, "id", attributes
                        .getValue("id")));
                handleEvent(new ParsedEvent(currentElement, "sequence", attributes
                        .getValue("sequence")));
            }
            else if ("adsystem".equals(currentElement)) {
            	handleEvent(new ParsedEvent(currentElement, "version", attributes.getValue("version")));
            }
            else if ("Creative".equals(currentElement)) {
                handleEvent(new ParsedEvent(currentElement, "id",
                		attributes.getValue("id")));
                handleEvent(new ParsedEvent(currentElement, "sequence",
                		attributes.getValue("sequence")));
            }
            else if ("Linear".equals(currentElement)) {
                handleEvent(new ParsedEvent(currentElement, "skipoffset",
                		attributes.getValue("skipoffset")));
            }

            else if ("Tracking".equals(currentElement)) {
                handleEvent(new ParsedEvent(currentElement, "event",
                		attributes.getValue("event")));
                handleEvent(new ParsedEvent(currentElement, "offset",
                		attributes.getValue("offset")));
            }
            else if ("MediaFile".equals(currentElement)) {
            	
                // getValue gives null for a missing attribute, so handleEvent drops that event and
                // adData keeps its earlier value for that field.
                handleEvent(new ParsedEvent(currentElement, "delivery",
                		attributes.getValue("delivery")));            	
                handleEvent(new ParsedEvent(currentElement, "type",
                		attributes.getValue("type")));
                handleEvent(new ParsedEvent(currentElement, "width",
                		attributes.getValue("width")));
                handleEvent(new ParsedEvent(currentElement, "height",
                		attributes.getValue("height")));
                handleEvent(new ParsedEvent(currentElement, "bitrate",
                		attributes.getValue("bitrate")));
            }

        }

        /** Collect the element text read on the XML document */
        @Override
        public void characters(char[] cp, int start, int length) {
        	// used for recording value
        	text.append(decodeChars(cp, start, length));

        }

        /** Handle an end tag being read on the XML document */
        @Override
        public void endElement(String uri, String localName, String qName) {
        	// used for recording value
            lastEndTag = qName;

            // Text is emitted only for a leaf element. For <Linear
            // skipoffset="5"><Duration>10</Duration></Linear>, closing Duration finds
            // currentElement equal to Duration and emits "10". Closing Linear finds currentElement
            // still set to Duration, so the whitespace inside Linear is never routed.
            if(currentElement.equals(lastEndTag)) {
    			if (text != null
    					&& text.toString().trim().getBytes().length > 0
    					&& !"\n".equals(text.toString().trim())
    					) {
                    // An empty attribute name is how routeEvent tells element text apart from
                    // attribute values.
                    handleEvent(new ParsedEvent(currentElement, "", text.toString().trim()));
                }            	
            }

        }

        /** Mark the end of the document */
        @Override
        public void endDocument() {
            // The value is empty, so handleEvent skips routing and only runs its endDocument
            // branch.
            handleEvent(new ParsedEvent("endDocument", "", ""));
        }

        /** mark the start of the document */
        @Override
        public void startDocument() {
            // Start time in milliseconds, used to log the elapsed time at endDocument.
            startTime = Calendar.getInstance().getTimeInMillis();
            handleEvent(new ParsedEvent("startDocument", "", ""));
        }
    };

    @Override
    public boolean parse(Context context, InputStream is) {
    	// Only adResponse is created or reset here; adData and the tracking fields keep whatever
    	// earlier parses left in them.
    	if (adResponse == null) {
            adResponse = new AdResponse();
    	}
    	else {
    		adResponse.reset();
    	}

        // The same handler instance is reused for every parse.
        return parseXml(is, handler);
    }

    @Override
    public AdResponse getResult() {
        // Null until parse has been called once.
        return adResponse;
    }

    /** ParsedEvent will contain information about a parsed VAST event */
    public class ParsedEvent {
        public String element;
        /**
         * Attribute name, or empty for element text and for the document markers.
         */
        public String attribute;
        public String value;
        public ParsedEvent (String element, String attribute, String value) {
            this.element = element;
            this.attribute = attribute;
            this.value = value;
        }
    }

    public void handleEvent(ParsedEvent pEvent) {

        // This check filters out missing attributes (null) and the document markers (empty value);
        // those still reach the logging and document branches below.
        if(pEvent.value != null && !"".equals(pEvent.value)){
	        if("".equals(pEvent.attribute)){
	            AdLog.debug("☆main : " + pEvent.element);
	        }else{
	            AdLog.debug("☆main : " + pEvent.element + " /   sub : " + pEvent.attribute);
	        }
	            AdLog.debug("Value : " + pEvent.value);

	        routeEvent(pEvent);

        }

        AdLog.debug("\n");

        if ("startDocument".equals(pEvent.element)) {
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("☆☆☆☆☆☆☆☆☆☆☆☆☆Parsing start☆☆☆☆☆☆☆☆☆☆☆☆☆");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");

        }
        else if ("endDocument".equals(pEvent.element)) {
            // Clears leftover text so the next parse starts with an empty buffer.
            text = new StringBuffer();

            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("☆☆☆☆☆☆☆☆☆☆☆☆☆Parsing end☆☆☆☆☆☆☆☆☆☆☆☆☆");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            // Milliseconds since startDocument, after which startTime goes back to zero.
            AdLog.debug("☆endDocument☆ GAP: " + ( Calendar.getInstance().getTimeInMillis() - startTime));
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            startTime = 0L;


            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");
            AdLog.debug("\n");

            // adData must already exist here, created by an Ad id or Error text event earlier in
            // the document.
            if (adData.getTrackingCount() > 0) {
                for (int i = 0; i < adData.getTrackingCount(); i++) {
                    TrackingEvent event = adData.getTracking(i);
                    AdLog.debug(event.toString() + "\n");
                }
            }

            // addAdData is called once at the end of each document.
            adResponse.addAdData(adData);

            AdLog.debug(adResponse.toString());

        }
    }

    /**
     * Dispatches first by element name, then by attribute; an empty attribute means the value is
     * the element's text. Only the Ad id and Error text branches create adData, and every other
     * branch writes to adData without creating it.
     */
    private void routeEvent(ParsedEvent pEvent) {

        String value = pEvent.value;

        if ("VAST".equals(pEvent.element)) {
            if ("version".equals(pEvent.attribute)) {
                adResponse.setVersion(value);
            }
        }

        else if ("Ad".equals(pEvent.element)) {
            if ("id".equals(pEvent.attribute)) {
                ensureAdData();
                adData.setAdId(value);
            }
            else if ("sequence".equals(pEvent.attribute)) {
                // Relies on the id event coming first; startElement emits id before sequence for
                // the same Ad tag.
                adData.setSequence(value);
            }
        }

        else if ("adsystem".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)
                    && "version".equals(pEvent.attribute)) {
                adData.setAdSystemVersion(value);
            }
        }

        else if ("AdTitle".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                adData.setAdTitle(value);
            }
        }
        else if ("requestID".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                adData.setRequestId(value);
            }                        
        }
        else if ("Error".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                ensureAdData();
                adData.setError(value);
            }
        }

        else if ("Impression".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                // Each Impression text is appended, so all Impression tags in the document stay
                // listed.
                adData.getImpressions().add(value);
            }            
        }
        else if ("Creative".equals(pEvent.element)) {
            if ("id".equals(pEvent.attribute)) {
                adData.setCreativeId(value);
            }
            else if ("sequence".equals(pEvent.attribute)) {
                adData.setCreativeSequence(value);
            }
        }

        else if ("Linear".equals(pEvent.element)) {
            if ("skipoffset".equals(pEvent.attribute)) {
                adData.setSkipOffset(value);
            }
        }

        else if ("Duration".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                adData.setDuration(value);
            }
        }
        // The "event" attribute starts a new tracking event; the element text completes it
        else if ("Tracking".equals(pEvent.element)) {
            // For <Tracking event="skip" offset="5">address text</Tracking>, this branch builds a
            // TrackingEvent with autoSend false. The offset event then sets "5" on it, and the
            // closing text sets its URL and stores it.
            if ("event".equals(pEvent.attribute)) {
                tracking = new TrackingEvent();
                // Any event name other than skip, in any letter case, is marked for automatic
                // sending.
                if (!"skip".equalsIgnoreCase(value)) {
                    tracking.setAutoSend(true);
                }
                else {
                    tracking.setAutoSend(false);
                }
                tracking.setSent(false);
                tracking.setEvent(value);

                AdLog.debug("trackingSize : " + adData.getTrackingCount());

             }
            else if ("offset".equals(pEvent.attribute)) {
                // Writes to the TrackingEvent just created by the event attribute of the same tag.
                tracking.setOffset(value);
            }
            else {

                if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

                }
                else {
                    tracking.setUrl(value);
                    // A tracking event is stored only when its text arrives, so a Tracking tag
                    // with no text is never added to adData.
                    adData.addTracking(tracking);
                }
            }
        }
        else if ("Breakaway".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                // Each Breakaway text gets its own TrackingEvent that is never auto-sent; the
                // field keeps only the most recent one.
                breakaway = new TrackingEvent();
                breakaway.setUrl(value);
                breakaway.setAutoSend(false);
                breakaway.setSent(false);
                adData.getBreakaways().add(breakaway);
            }
        }
        
        else if ("ClickThrough".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                adData.setClickThrough(value);
            }
        }
        
        else if ("LinearType".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                adData.setLinearType(value);
            }
        }

        else if ("ClickTracking".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                // Appended like Impression, so every ClickTracking text is kept.
                adData.getClickTrackings().add(value);
            }            
        }
        else if ("Offset".equals(pEvent.element)) {
            if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

            }
            else {
                adData.setOffset(value);
            }
        }        
        else if ("MediaFile".equals(pEvent.element)) {
            // MediaFile fields are single values, so later tags overwrite earlier ones: with width
            // 640 and then 1280, setWidth runs twice and adData keeps "1280".
            if ("delivery".equals(pEvent.attribute)) {
            	adData.setDelivery(value);
            }
            else if ("type".equals(pEvent.attribute)) {
            	adData.setMediaType(value);
            }            
            else if ("width".equals(pEvent.attribute)) {
            	adData.setWidth(value);
            }   
            else if ("height".equals(pEvent.attribute)) {
            	adData.setHeight(value);
            }   
            else if ("bitrate".equals(pEvent.attribute)) {
            	adData.setBitrate(value);
            }            
            else {
                if (pEvent.attribute != null && !"".equals(pEvent.attribute)) {

                }
                else {
                	// The MediaFile text becomes the media URL, again replacing any earlier value.
                	adData.setMediaUrl(value);
                }
            }
        }
    }

    /**
     * Creates adData once; later calls keep the existing object, so repeated Ad or Error tags fill
     * the same AdData.
     */
    private void ensureAdData() {
        if (adData == null) {
            adData = new AdData();
        }
    }
}
