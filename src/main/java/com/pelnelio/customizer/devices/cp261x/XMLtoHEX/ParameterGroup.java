/*
 * Groups parameter children under one header and renders them as C text or raw bytes, the same way
 * Parameter handles fields one level down. The header is a 16-bit big-endian length followed by a
 * 16-bit big-endian id. The length is the 4 header bytes plus each parameter's full length, which
 * already includes that parameter's own 4-byte header. Only parameter children contribute to the
 * length and the body, in document order; comment children appear only as text comments.
 */
package com.pelnelio.customizer.devices.cp261x.XMLtoHEX;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class ParameterGroup {
	
	Element rootNode;

	public ParameterGroup(Element parmNode) {
		this.rootNode = parmNode;
	}
	
	public int length() {
  	  // Example: two parameters of lengths 11 and 8 give 4 + 11 + 8 = 23. Children of any other
  	  // name add nothing, so the header stays in step with what the render methods write.
  	  int ret = 4; // Add parameter group length field plus parameter group id

  	  // Initialize the parameter list iterator
  	  Iterator<Element> nodeList = this.rootNode.getChildren().iterator();
  	  while (nodeList.hasNext()) {
  		Element child = nodeList.next();
      	if(child.getName().equals("parameter")) {
      		Parameter parm = new Parameter(child);
      		ret = ret + parm.length();  
      	}
  	  }
  	  
  	  return ret;
	}

	public void renderForC(PrintStream outStream) {
  	    Attribute nameAttr = this.rootNode.getAttribute("name");
  	    if( nameAttr == null) {
  	    	outStream.println("Missing name attribute for parm group");
  	    	return;  	    	
  	    }

  	    Attribute idAttr = this.rootNode.getAttribute("id");
  	    if( idAttr == null) {
  	    	outStream.println("Missing id attribute for parm group");
  	    	return;  	    	
  	    }

  	    int length = length();
  	    // Parsed only after both attribute checks pass; a non-decimal id throws here before
  	    // anything has been printed.
  	    int id = Integer.parseInt(idAttr.getValue());

		outStream.printf("  //~~~~~~~~~~~~~~\n");
  	    
	    outStream.printf("  // parameter group name: %s / id %s / length %d\n", nameAttr.getValue(), idAttr.getValue(), length);

	    Iterator<Element> nodeList = this.rootNode.getChildren().iterator();
	    while (nodeList.hasNext()) {
	  		Element child = nodeList.next();		
	      	if(child.getName().equals("comment")) {
	      		outStream.printf("  // %s\n", child.getText());
	      	}
	    }

		// Length 23 prints 0x00, 0x17; a length above 0xFFFF loses its upper bits.
		outStream.printf("  0x%02X, 0x%02X, // parm group length\n", (length>>8)&0xFF, length&0xFF);
		outStream.printf("  0x%02X, 0x%02X, // parm group id\n", (id>>8)&0xFF, id&0xFF);
		outStream.printf("\n");
  		  	    
  	    // Now render the content of the parameter group node
  	    Iterator<Element> childList = this.rootNode.getChildren().iterator();
  	    while (childList.hasNext()) {
  	  		Element child = childList.next();		
  	      	if(child.getName().equals("parameter")) {
  	      		Parameter parm = new Parameter(child);
  	      		parm.renderForC(outStream);
  	      	}
  	    }	  	    
	}

	public void renderForBin(OutputStream outStream) {
  	    Attribute nameAttr = this.rootNode.getAttribute("name");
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
  	    	
		  	// The header has to come before the parameters because their bytes are appended
		  	// straight after it on the same stream.
		  	outStream.write((length>>8)&0xFF);
		  	outStream.write(length&0xFF);
		  	outStream.write((id>>8)&0xFF);
		  	outStream.write(id&0xFF);
  	    } catch( IOException e) {
  			System.out.println("Error writing to binary output stream in ParameterGroup::renderForBin()");
  			System.exit(1);
  	  	}

    	// Now render the content of the parameter group node
  	    Iterator<Element> childList = this.rootNode.getChildren().iterator();
  	    while (childList.hasNext()) {
  	  		Element child = childList.next();		
  	      	if(child.getName().equals("parameter")) {
  	      		Parameter parm = new Parameter(child);
  	      		parm.renderForBin(outStream);
  	      	}
    	}
	}

}
