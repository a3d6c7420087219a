/*
 * Turns an XML description whose root is "config" into Intel hex text. generateHexString parses
 * the XML, then fixupConfigFields writes the computed length and checksum into the element tree in
 * place, and renderBinary serializes the children in document order: field bytes and vararray
 * fixed parts first, then all vararray variable data. Field and VarArray are built from each child
 * element to size and render it. The length must be filled in before the checksum render, because
 * the checksummed bytes include the length field. Companion helpers emit the same layout as a C
 * SEG_CODE byte array with comments.
 */
package com.pelnelio.customizer.devices.cp261x.XMLtoHEX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class CPConfigurator {
	/**
	 * Printed verbatim ahead of the device line by printFileHeader.
	 */
	static String commentHeader =
			"//-----------------------------------------------------------------------------\n" +
			"// Copyright (c) 2014 by Example Devices Corp. All rights reserved.\n" +
			"//\n" +
			"// LICENSE_PLACEHOLDER\n" +
			"//\n" +
			"//------------------------------------------------------------------------------\n" +
			"\n" +
			"#include <stdint.h>\n" +
			"#include \"compiler_defs.h\"\n" +
			"\n" +
			"// ==================================================\n" +
			"// Auto-generated init bytes for device configuration\n";

	/** Iterate over the structure, counting fixed-length fields */
	private static int fixedLength(Element rootNode) {
		int ret = 0;

		// Only direct children named field or vararray count; comment or other children add
		// nothing.
		Iterator<Element> iter = rootNode.getChildren().iterator();
		while (iter.hasNext()) {
			Element child = iter.next();
			if (child.getName().equals("field")) {
				Field field = new Field(child);
				ret += field.length();
			} else if (child.getName().equals("vararray")) {
				VarArray vararray = new VarArray(child);
				ret += vararray.length();
			}
		}
		// Goes to standard output on every call, not to the generated stream.
		System.out.printf("Computed fixed structure length of %d (incl header)\n", ret);	// DEBUG
		return ret;
	}

	/** Iterate over the structure, counting variable-length fields */
	private static int variableLength(Element rootNode) {
		int ret = 0;

		Iterator<Element> iter = rootNode.getChildren().iterator();
		while (iter.hasNext()) {
			Element child = iter.next();
			// Plain fields have no variable part, so only vararrays contribute here.
			if (child.getName().equals("vararray")) {
				VarArray vararray = new VarArray(child);
				ret += vararray.varLength();
			}
		}
		System.out.printf("Computed variable structure length of %d\n", ret);	// DEBUG
		return ret;
	}

	private static void printFileHeader(PrintStream outStream, String deviceName) {
		outStream.print(commentHeader);
		outStream.printf("// DEVICE: %s\n\n", deviceName);
	}

	/** Get and print any comment lines at the head of the file */
	private static void printLeadingComments(PrintStream outStream, Element rootNode) {
		Iterator<Element> iter = rootNode.getChildren().iterator();
		while (iter.hasNext()) {
			Element comment = iter.next();
			// Stops at the first non-comment child, so comments placed after any field are not
			// printed here.
			if (!comment.getName().equals("comment")) {
				break;
			}
			outStream.printf("// %s\n", comment.getText());
		}
		outStream.printf("\n");
	}
	
	private static void printStructureOpen(PrintStream outStream, String structName) {
		outStream.printf("const uint8_t SEG_CODE %s[] =\n{\n", structName);
	}
	private static void printStructureClose(PrintStream outStream) {
		outStream.printf("};\n\n");
	}
	private static void updateComputedLength(Element rootNode, int computedLength) {
		// Replace the value in the first length field we find with the computed length
		Iterator<Element> nodeList = rootNode.getChildren().iterator();
		// Only the first field named length whose type is computed is changed; its type becomes
		// num, so a repeat call finds nothing left to update.
		while (nodeList.hasNext()) {
			Element child = nodeList.next();
			String childName = child.getName();
			if (!childName.equals("field")) {
				continue;
			}
			// Look for length field
			Attribute nameAttr = child.getAttribute("name");
			if (!nameAttr.getValue().equals("length")) {
				continue;
			}
			// Check if computed
			Attribute typeAttr = child.getAttribute("type");
			if (typeAttr.getValue().equals("computed")) {
				Element valueNode = child.getChild("value");
				// Stored as a decimal string, which the num type lets Field read back as a literal
				// value.
				valueNode.setText(""+computedLength);
				child.setAttribute("type", "num");
				break;
			}
		}
	}
	private static void updateComputedChecksum(Element rootNode, int checksum) {
		// Replace the value in the first checksum field with the computed checksum
		Iterator<Element> nodeList = rootNode.getChildren().iterator();
		// Same search as updateComputedLength, keyed on a field named checksum.
		while (nodeList.hasNext()) {
			Element child = nodeList.next();
			String childName = child.getName();
			if (!childName.equals("field")) {
				continue;
			}
			// Look for checksum field
			Attribute nameAttr = child.getAttribute("name");
			if (!nameAttr.getValue().equals("checksum")) {
				continue;
			}
			// Check if computed
			Attribute typeAttr = child.getAttribute("type");
			if (typeAttr.getValue().equals("computed")) {
				Element valueNode = child.getChild("value");
				valueNode.setText(""+checksum);
				child.setAttribute("type", "num");
				break;
			}
		}
	}

	private static short computeChecksum(byte[] binData) {
		short checksum = 0;
		for (int i = 0; i < binData.length; i++) {
			// Masking with 0xFF makes each byte count as 0 to 255 rather than a negative value;
			// the short sum wraps at 16 bits, e.g. bytes 0xFF and 0x02 give 0x0101.
			checksum += (short)(binData[i]&0xFF);		// Pick up low byte
		}
		return (short)(checksum&0xFFFF);
	}

	private static void fixupConfigFields(Element rootNode) {
		int fixedLength = CPConfigurator.fixedLength(rootNode);
		// The stored length excludes these 44 bytes: with a fixed total of 60 and 10 variable
		// bytes, the length written is 16 + 10 = 26.
		int headerLength = 44;	// Header length for config
		fixedLength -= headerLength;		// Only the part after length field is the length
		int varLength = CPConfigurator.variableLength(rootNode);
		// Must run before renderBinary so the rendered bytes already hold the real length.
		CPConfigurator.updateComputedLength(rootNode, fixedLength+varLength);

		// Now compute and update checksum
		ByteArrayOutputStream binStream = new ByteArrayOutputStream();
		CPConfigurator.renderBinary(binStream, rootNode);			// Render out binary file
		// Offset 42, so the sum covers the last two header bytes and everything after them.
		headerLength -= 2;		// Checksummed portion starts two bytes before the end of the header
		byte binData[] = binStream.toByteArray();
		// Copies from offset 42 to the end of the rendered data.
		byte checksumData[] = Arrays.copyOfRange(binData, headerLength, binStream.size());
		short checksum = computeChecksum(checksumData);
		CPConfigurator.updateComputedChecksum(rootNode, checksum);
	}
	
	private static void printContent(PrintStream outStream, Element rootNode) {
		// Running total of variable bytes emitted so far; each vararray receives it so it knows
		// where its data will land after the fixed region.
		int varOffset = 0;
		ByteArrayOutputStream varOutStream = new ByteArrayOutputStream();		// Buffer var fields for output at end
		// Variable data is collected here and printed only after every static initializer.
		PrintStream varStream = new PrintStream(varOutStream);
		
		outStream.printf("  // --- Static fields initializers ---\n\n");

		Iterator<Element> nodeList = rootNode.getChildren().iterator();
		while (nodeList.hasNext()) {
			Element child = nodeList.next();
			String childName = child.getName();
			if (childName.equals("field")) {
				Field field = new Field(child);
				field.renderForC(outStream);
			} else if (childName.equals("vararray")) {
				VarArray vararray = new VarArray(child);
				// The return value advances the offset for the next vararray.
				varOffset += vararray.renderForC(varOffset, outStream, varStream);
			}
		}
		outStream.printf("  // --- Variable field initializers ---\n\n");
		// Appends the buffered variable initializers once all fields are printed.
		outStream.print(varOutStream.toString());
	}

	private static void renderBinary(ByteArrayOutputStream outStream, Element rootNode) {
		int varOffset = 0;
		// Holds variable data until the loop ends so it follows all fixed bytes, the same layout
		// as printContent.
		ByteArrayOutputStream varStream = new ByteArrayOutputStream();		// Buffer var fields for output at end

		Iterator<Element> nodeList = rootNode.getChildren().iterator();
		while (nodeList.hasNext()) {
			Element child = nodeList.next();
			String childName = child.getName();
			if (childName.equals("field")) {
				Field field = new Field(child);
				field.renderForBin(outStream);
			} else if (childName.equals("vararray")) {
				VarArray vararray = new VarArray(child);
				varOffset += vararray.renderForBin(varOffset, outStream, varStream);
			}
		}
		// ByteArrayOutputStream writes to memory, but write(byte[]) is declared to throw
		// IOException, so it must be caught.
		try {
			outStream.write(varStream.toByteArray());
		} catch (IOException e) {
			System.out.println("Error writing var data to output file");		// Should never happen
		}
	}
	
	/** Print out data in the Intel hex format */
	private static void renderHex(byte[] binData, PrintStream hexStream, int address) {
		int byteCount = 0;
		byte checksum = 0;
		for (int i = 0; i < binData.length; i++) {
			// Each record is ":" count, 16-bit address, type 00, data, then a checksum.
			if ((i%16)==0) {				// 16 bytes per line
				checksum = 0;
				// The last record takes only what remains: 20 bytes give records of 16 and 4.
				byteCount = binData.length-i>16 ? 16 : binData.length-i;
				hexStream.printf(":%02X%02X%02X00", byteCount, (address>>8)&0xFF, address&0xFF);
				checksum += byteCount;
				checksum += (address>>8)&0xFF;
				checksum += address&0xFF;
			}
			hexStream.printf("%02X", binData[i]);
			checksum += binData[i];
			if ((i%16)==byteCount-1) {
				checksum = (byte)-checksum;
				hexStream.printf("%02X\n", checksum&0xFF);
				address += byteCount;
			}
		}
		// Intel hex end-of-file record.
		hexStream.printf(":00000001FF\n");		// End of file marker
	}
	
	/** Render data in the Intel hex format into a string */
	private static String renderHexString(byte[] binData, int address) {
		String hexString = "";
		int byteCount = 0;
		byte checksum = 0;
		int currentAddress = address;
		for (int i = 0; i < binData.length; i++) {
			// A new record starts every 16 bytes; the checksum restarts from count and address
			// bytes.
			if ((i%16)==0) {				// 16 bytes per line
				checksum = 0;
				// E.g. 20 bytes give a record of 16 and then one of 4.
				byteCount = binData.length-i>16 ? 16 : binData.length-i;
				hexString += String.format(":%02X%02X%02X00", byteCount, (currentAddress>>8)&0xFF, currentAddress&0xFF);
				checksum += byteCount;
				checksum += (currentAddress>>8)&0xFF;
				checksum += currentAddress&0xFF;
			}
			// Byte formatting with %02X prints the unsigned two-digit value.
			hexString += String.format("%02X", binData[i]);
			checksum += binData[i];
			// Closes the record at its last byte, whether 16 or shorter.
			if ((i%16)==byteCount-1) {
				// The two's complement makes count, address, type and data bytes sum to zero mod
				// 256: one byte 0x01 at address 0 sums to 2, so the checksum is 0xFE.
				checksum = (byte)-checksum;
				hexString += String.format("%02X\n", checksum&0xFF);
				// Only the low 16 bits of the address are printed; no extended-address records are
				// written.
				currentAddress += byteCount;
			}
		}
		// Empty input yields only this end-of-file line.
		hexString += String.format(":00000001FF\n");		// End of file marker
		return hexString;
	}

	/**
	 * Returns null on a parse error, a root not named config, or a missing device or outfile
	 * attribute.
	 */
	public static String generateHexString(String xmlFileInput) {
		SAXBuilder jdomBuilder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		jdomBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document jdomDocument = new Document() ;
		try {
			jdomDocument = jdomBuilder.build(new StringReader(xmlFileInput));
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Element rootNode = jdomDocument.getRootElement();
		if (!rootNode.getName().equals("config")) {
			return null;
		}
		Attribute deviceAttr = rootNode.getAttribute("device");
		if (deviceAttr == null) {
			return null;		// Missing device attribute
		}
		// Mutates the tree before the outfile check, so computed fields are already rewritten even
		// if null is returned next.
		CPConfigurator.fixupConfigFields(rootNode);									// Insert lengths, checksum
		Attribute outfileAttr = rootNode.getAttribute("outfile");
		if (outfileAttr == null) {
			return null;		// Missing outfile attribute
		}
		ByteArrayOutputStream binStream = new ByteArrayOutputStream();
		// Rendered again after fixup so the bytes contain the filled-in length and checksum.
		CPConfigurator.renderBinary(binStream, rootNode);			// Render out binary file

		int address = 0;
		Attribute addressAttr = rootNode.getAttribute("address");			// Optional load address
		if (addressAttr != null) {
			address = Integer.decode(addressAttr.getValue());
		}
		CPConfigurator.renderHexString(binStream.toByteArray(), address);	// Render out config in hex form at the load address
		// Addresses start at zero so the text can be pasted without regard to the load address.
		String relativeHexString = CPConfigurator.renderHexString(binStream.toByteArray(), 0);	// Render out config in hex form, for copy/paste
		return relativeHexString;
	}

}
