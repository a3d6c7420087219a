package com.pelnelio.customizer.devices.cp261x.XMLtoHEX;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;

/**
 * Wraps one descriptor element. Rendering changes the XML tree in place by filling computed
 * lengths and replacing symbolic values.
 */
public class Descriptor {
	Element rootNode;	// Root node of this descriptor in the in-memory XML tree
	
	// Map to do substitutions for human-friendly names in descriptors
	private static final Map<String, String> usbNameMap;
	static {
		usbNameMap = new HashMap<String, String>();
		
		usbNameMap.put("DEVICE", "0x01");		// nTypes
		usbNameMap.put("CONFIGURATION", "0x02");
		usbNameMap.put("STRING", "0x03");
		usbNameMap.put("INTERFACE", "0x04");
		usbNameMap.put("ENDPOINT", "0x05");
		
		usbNameMap.put("AUDIO", "0x01");
		usbNameMap.put("AUDIOCONTROL", "0x01");			// nSubClasses
		usbNameMap.put("AUDIOSTREAMING", "0x02");

		usbNameMap.put("CS_DEVICE", "0x21");
		usbNameMap.put("CS_CONFIGURATION", "0x22");
		usbNameMap.put("CS_STRING", "0x23");
		usbNameMap.put("CS_INTERFACE", "0x24");
		usbNameMap.put("CS_ENDPOINT", "0x25");
		
		usbNameMap.put("HEADER", "0x01");				// nCSINterfaceSubClasses
		usbNameMap.put("INPUT_TERMINAL", "0x02");
		usbNameMap.put("OUTPUT_TERMINAL", "0x03");
		usbNameMap.put("MIXER_UNIT", "0x04");
		usbNameMap.put("SELECTOR_UNIT", "0x05");
		usbNameMap.put("FEATURE_UNIT", "0x06");
		usbNameMap.put("PROCESSING_UNIT", "0x07");
		usbNameMap.put("EXTENSION_UNIT", "0x08");

		usbNameMap.put("AS_GENERAL", "0x01");
		usbNameMap.put("FORMAT_TYPE", "0x02");
		usbNameMap.put("FORMAT_SPECIFIC", "0x03");

		usbNameMap.put("EP_GENERAL", "0x01");
		
		usbNameMap.put("USB_STREAMING", "0x0101");		// Terminal types
		usbNameMap.put("MICROPHONE", "0x0201");
		usbNameMap.put("SPEAKER", "0x0301");
		usbNameMap.put("HEADPHONES", "0x0302");
		usbNameMap.put("LINE_CONNECTOR", "0x0603");
		
		usbNameMap.put("PCM", "0x01");					// wFormatTags
		usbNameMap.put("FORMAT_TYPE_I", "0x01");		// nFormatTypes
	}

	public Descriptor(Element descNode) {
		rootNode = descNode;
	}
	
	/** Compute total length and set the computed wTotalLength value */
	void updateTotalLength() {
		Iterator<Element> nodeList = rootNode.getChildren().iterator();
		while (nodeList.hasNext()) {
			Element child = nodeList.next();
			String childName = child.getName();
			if (!childName.equals("field")) {
				continue;
			}
			// Look for totalLength field
			Attribute nameAttr = child.getAttribute("name");
			if (!nameAttr.getValue().equals("wTotalLength")) {
				continue;
			}
			// Check if computed
			Attribute typeAttr = child.getAttribute("type");
			if (typeAttr.getValue().equals("computed")) {
				Element valueNode = child.getChild("value");
				valueNode.setText(""+length());
				child.setAttribute("type", "num");
				break;
			}
		}
	}
	/**
	 * Prints an error line instead of data when the type attribute is missing.
	 */
	public void renderForC(PrintStream outStream) {
		Attribute typeAttr = rootNode.getAttribute("type");
		if (typeAttr == null) {
			outStream.println("Missing type attribute");
			return;
		}
		// Must come before the field loop so the length field renders as a number.
		updateTotalLength();
		
		outStream.printf("  //--------------\n");			// Print comment header
		outStream.printf("  // descriptor type: %s\n", typeAttr.getValue());
		Element comment = rootNode.getChild("comment");
		if (comment != null) {
			outStream.printf("  // %s\n\n", comment.getText());
		}
		Iterator<Element> childList = rootNode.getChildren().iterator();
		while (childList.hasNext()) {
			Element child = childList.next();
			// For descriptors, we need to replace symbolic names for standard fields with hex constants
			if (child.getName().equals("field")) {
				Attribute typeSubst = child.getAttribute("type");
				if (typeSubst != null) {
					if (typeSubst.getValue().equals("subst")) {		// Do substitutions of u-ix constant names
						Element valueNode = child.getChild("value");
						String substKey = valueNode.getValue();
						String substVal = usbNameMap.get(substKey);
						// Names missing from the map keep type subst and are passed to Field
						// unchanged.
						if (substVal != null) {
							valueNode.setText(substVal);
							child.setAttribute("type", "hex");
							child.setAttribute("order", "le");
							// Need to print the key, so add a comment
							Element commentNode = child.getChild("comment");
							if (commentNode == null) {
								commentNode = new Element("comment");
								commentNode.setText(substKey);
								// Added only when the field has no comment, so the symbolic name
								// still appears in the C output after the value becomes hex.
								child.addContent(0, commentNode);
							}
						}
					}
				}
				Field field = new Field(child);
				field.renderForC(outStream);
			} else if (child.getName().equals("descriptor")) {		// Generally, allow for special case of descriptor within descriptor
				Descriptor desc = new Descriptor(child);
				// Nested descriptors recurse, and each fills its own wTotalLength.
				desc.renderForC(outStream);
			}
		}
	}

	/**
	 * Writes nothing when the type attribute is missing. Substitutions made here persist, so a
	 * later renderForC sees hex fields.
	 */
	public void renderForBin(OutputStream outStream) {
		Attribute typeAttr = rootNode.getAttribute("type");
		if (typeAttr == null) {
			return;
		}
		updateTotalLength();
		
		Iterator<Element> childList = rootNode.getChildren().iterator();
		while (childList.hasNext()) {
			Element child = childList.next();
			// For descriptors, we need to replace symbolic names for standard fields with hex constants
			if (child.getName().equals("field")) {
				Attribute typeSubst = child.getAttribute("type");
				if (typeSubst != null) {
					if (typeSubst.getValue().equals("subst")) {		// Do substitutions of u-ix constant names
						Element valueNode = child.getChild("value");
						String substKey = valueNode.getValue();
						String substVal = usbNameMap.get(substKey);
						if (substVal != null) {
							valueNode.setText(substVal);
							child.setAttribute("type", "hex");
							child.setAttribute("order", "le");
							// Need to print the key, so add a comment
							Element commentNode = child.getChild("comment");
							if (commentNode == null) {
								commentNode = new Element("comment");
								commentNode.setText(substKey);
								child.addContent(0, commentNode);
							}
						}
					}
				}
				Field field = new Field(child);
				field.renderForBin(outStream);
			} else if (child.getName().equals("descriptor")) {		// Generally, allow for special case of descriptor within descriptor
				Descriptor desc = new Descriptor(child);
				desc.renderForBin(outStream);
			}
		}
	}

	/**
	 * Counts field bytes and nested descriptors only. Comments and other children add no length.
	 */
	public int length() {
		int ret = 0;
		Iterator<Element> childList = rootNode.getChildren().iterator();
		while (childList.hasNext()) {
			Element child = childList.next();
			if (child.getName().equals("field")) {
				Field field = new Field(child);
				ret += field.length();
			}
			if (child.getName().equals("descriptor")) {		// Generally, allow for special case of descriptor within descriptor
				Descriptor desc = new Descriptor(child);
				ret += desc.length();
			}
		}
		return ret;
	}

	/**
	 * @param args - xmlfile - specifies the xml file to process
	 */
	public static void main(String[] args) throws JDOMException, IOException {
		System.out.println("Hello, world");
		System.out.println("args.length = "+args.length);
		if (args.length != 1) {
			System.out.println("unexpected command line arguments");
			// Exits with status 1 unless exactly one argument, the XML path, is given.
			System.exit(1);	// Error exit
		}

		File xmlFile = new File(args[0]);

		SAXBuilder jdomBuilder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		jdomBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document jdomDocument = jdomBuilder.build(xmlFile);
		Element rootNode = jdomDocument.getRootElement();
		System.out.println(rootNode.getName());

		ElementFilter filter = new ElementFilter("descriptor");
		// Uses only the first descriptor found anywhere in the tree. next() throws
		// NoSuchElementException if there is none.
		Element descriptorNode = rootNode.getDescendants(filter).next();
		Descriptor descriptor = new Descriptor(descriptorNode);
		descriptor.renderForC(System.out);
	}
}
