/*
 * Wraps one parameter element and serializes it either as C source text or as raw bytes. Each form
 * begins with a 4-byte header: a 16-bit big-endian total length, then a 16-bit big-endian id.
 * length() sums the field children through Field.length() and is recomputed on every render, so
 * the text and binary headers agree as long as the element is not changed between calls. Field
 * children are rendered in document order and other children are skipped, except that the text
 * form prints comment children as C comments.
 */
package com.pelnelio.customizer.devices.cp261x.XMLtoHEX;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class Parameter {
	
	Element rootNode;

	public Parameter(Element parmNode) {
		this.rootNode = parmNode;
	}
	
	public int length() {
  	  // The 4 covers the header itself, so a parameter with fields of sizes 4 and 3 reports 11. A
  	  // field without a size attribute adds 0 unless its type is utf8 or utf8usb.
  	  int ret = 4;  // Add parameter length field plus parameter id

  	  Iterator<Element> nodeList = this.rootNode.getChildren().iterator();
  	  while (nodeList.hasNext()) {
  		Element child = nodeList.next();
      	if(child.getName().equals("field")) {
      		Field field = new Field(child);
      		ret = ret + field.length();
      	}
  	  }
  	  
  	  return ret;
	}

	public byte[] renderBytes() {
		return null;
	}
	
	public void renderForC(PrintStream outStream) {
  	    Attribute nameAttr = this.rootNode.getAttribute("name");
  	    if( nameAttr == null) {
  	    	outStream.println("Missing name attribute for parm");
  	    	return;  	    	
  	    }

  	    Attribute idAttr = this.rootNode.getAttribute("id");
  	    if( idAttr == null) {
  	    	outStream.println("Missing id attribute for parm");
  	    	return;  	    	
  	    }

  	    int length = length();
  	    // The id must be a plain decimal string; parseInt throws NumberFormatException for a value
  	    // such as 0x10.
  	    int id = Integer.parseInt(idAttr.getValue());

		outStream.printf("  //..............\n");
  	    outStream.printf("  // parameter name: %s / id %s / length %d\n", nameAttr.getValue(), idAttr.getValue(), length);
  	    Iterator<Element> nodeList = this.rootNode.getChildren().iterator();
  	    while (nodeList.hasNext()) {
  	  		Element child = nodeList.next();		
  	      	if(child.getName().equals("comment")) {
  	      		outStream.printf("  // %s\n", child.getText());
  	      	}
  	    }

		// Only the low 16 bits are emitted, high byte first, so length 11 prints 0x00, 0x0B.
		outStream.printf("  0x%02X, 0x%02X, // parm length\n", (length>>8)&0xFF, length&0xFF);
		outStream.printf("  0x%02X, 0x%02X, // parm id\n", (id>>8)&0xFF, id&0xFF);
		outStream.printf("\n");
		
  	    // Now render the content of the parameter node
  	    Iterator<Element> childList = this.rootNode.getChildren().iterator();
  	    while (childList.hasNext()) {
  	  		Element child = childList.next();		
  	      	if(child.getName().equals("field")) {
  	      		Field field = new Field(child);
  	      		field.renderForC(outStream);
  	      	}
  	    }		
	}
	
	public void renderForBin(OutputStream outStream) {
  	    Attribute nameAttr = this.rootNode.getAttribute("name");
  	    // Unlike renderForC, a missing name or id writes nothing at all, not even the header or an
  	    // error message.
  	    if( nameAttr == null) {
  	    	return;  	    	
  	    }

  	    Attribute idAttr = this.rootNode.getAttribute("id");
  	    if( idAttr == null) {
  	    	return;  	    	
  	    }

  	    int length = length();
  	    int id = Integer.parseInt(idAttr.getValue());

  	    try {
		  	outStream.write((length>>8)&0xFF);
		  	outStream.write(length&0xFF);
		  	outStream.write((id>>8)&0xFF);
		  	outStream.write(id&0xFF);
  	    } catch( IOException e) {
			System.out.println("Error writing to binary output stream in Parameter::renderForBin()");
			System.exit(1);
  	    }

    	// Now render the content of the parameter node
  	    Iterator<Element> childList = this.rootNode.getChildren().iterator();
  	    while (childList.hasNext()) {
  	  		Element child = childList.next();		
  	      	if(child.getName().equals("field")) {
  	      		Field field = new Field(child);
  	      		field.renderForBin(outStream);
  	      	}
  	    }
	}
}
