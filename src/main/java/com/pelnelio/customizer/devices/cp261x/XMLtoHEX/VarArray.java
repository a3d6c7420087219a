/*
 * Describes one variable-length block whose 4-byte header goes to one stream while its payload
 * goes to a separate stream. The header is a 16-bit offset then a 16-bit payload length, both high
 * byte first. The caller supplies the offset. The payload is rendered from field, descriptor,
 * parameter and parametergroup children in document order, and its size comes from varLength(),
 * which sums the same four kinds of children so the header matches the bytes written. Both render
 * methods return that payload length, or 0 when the name attribute is missing.
 */
package com.pelnelio.customizer.devices.cp261x.XMLtoHEX;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class VarArray { 

	Element node;
	
	public VarArray(Element varNode) {
		node = varNode;
	}
	
	public int length() {
	   // Only the header written to the main stream counts here; the payload size is reported
	   // separately by varLength().
	   return 4;
	}
	
	public int varLength() {
	  // Determine the size of the data payload rep by this VarArray
	  // This asks each of the children how long they are and compute a
	  // total. It does NOT include the 4 bytes of the vararry header
	  // content in the length
	  int ret = 0;

	  Iterator<Element> iter = this.node.getChildren().iterator();
	  while (iter.hasNext()) {
	    Element child = iter.next();
	    String childName = child.getName();
	    // Children with any other name, including comment, add nothing to the payload length.
	    if(childName.equals("field")) {
	    	Field field = new Field(child);
	    	ret+=field.length();
	    } else if( childName.equals("descriptor")) {
	    	Descriptor desc = new Descriptor(child);
	    	ret+=desc.length();	    	
	    } else if( childName.equals("parameter")) {
	    	Parameter parm = new Parameter(child);
	    	ret+=parm.length();	    	
	    } else if( childName.equals("parametergroup")) {
	    	ParameterGroup parmgroup = new ParameterGroup(child);
	    	ret+=parmgroup.length();	    	
	    }
	  }
	  return ret;
	}
	
	public int renderForC(int offset, PrintStream outStream, PrintStream varStream) {

  	    Attribute nameAttr = this.node.getAttribute("name");
  	    if( nameAttr == null) {
  	    	outStream.println("Missing name attribute for vararry");
  	    	return 0;
  	    }

  	    int length = varLength();

    	outStream.printf("  // vararry: %s\n", nameAttr.getValue());
  	    outStream.printf("  // { offset=%d, length=%d }\n", offset, length);

  	    varStream.printf("  ////////////////\n");
      	varStream.printf("  // vararry: %s\n", nameAttr.getValue());
  	    varStream.printf("  // { offset=%d, length=%d }\n", offset, length);

  	    // Leading comment children are printed to both streams
  	    Iterator<Element> iter = this.node.getChildren().iterator();
  	    // Stops at the first non-comment child, so a comment placed after any field or other child
  	    // is never printed.
  	    while (iter.hasNext()) {
  	    	Element child = iter.next();
  	    	String childName = child.getName();
  	    	if(childName.equals("comment")) {
  		      	outStream.printf("  // %s\n", child.getText());
  		      	varStream.printf("  // %s\n", child.getText());
    		} else {
    			break;
    		}
  	    }
    	// The header bytes are printed in decimal, not hex. Example: offset 300 with a 23-byte
    	// payload gives 1, 44, 0, 23, since 300 >> 8 is 1 and 300 & 0xFF is 44.
    	outStream.printf("  %d, %d, %d, %d,\n\n", (offset>>8)&0xFF, offset&0xFF, (length>>8)&0xFF, length&0xFF);

    	varStream.printf("\n");

  	    iter = this.node.getChildren().iterator();
  	    while (iter.hasNext()) {
  	      	Element child = iter.next();
  	      	String childName = child.getName();
  	      	if(childName.equals("field")) {
  	      		Field field = new Field(child);
  	      		field.renderForC(varStream);
  	      	} else if( childName.equals("descriptor")) {
  	      		Descriptor desc = new Descriptor(child);
  	      		desc.renderForC(varStream);
  	  	    } else if( childName.equals("parameter")) {
  	  	    	Parameter parm = new Parameter(child);
  	  	    	parm.renderForC(varStream);
  	  	    } else if( childName.equals("parametergroup")) {
  	  	    	ParameterGroup parmgroup = new ParameterGroup(child);
  	  	    	parmgroup.renderForC(varStream);
  	  	    }
  	    }
  	    
		return length;
	}

	public int renderForBin(int offset, OutputStream outStream, OutputStream varStream) {
  	    Attribute nameAttr = this.node.getAttribute("name");
  	    if( nameAttr == null) {
  	    	// No message here, unlike renderForC; nothing is written to either stream.
  	    	return 0;  	    	
  	    }

  	    int length = varLength();

  	    try {
  	    	outStream.write(((offset>>8)&0xFF));
  	    	outStream.write((offset&0xFF));
  	    	outStream.write(((length>>8)&0xFF));
  	    	outStream.write((length&0xFF));  	    	
  	    }catch( IOException e) {
  			System.out.println("Error writing to binary output stream in VarArray::renderForBin()");
  			System.exit(1);
  	    }  	    

  	    // Children go to varStream only, so outStream receives just the 4 header bytes for each
  	    // VarArray.
  	    Iterator<Element> iter = this.node.getChildren().iterator();
  	    while (iter.hasNext()) {
  	      	Element child = iter.next();
  	      	String childName = child.getName();
  	      	if(childName.equals("field")) {
  	      		Field field = new Field(child);
  	      		field.renderForBin(varStream);
  	      	} else if( childName.equals("descriptor")) {
  	      		Descriptor desc = new Descriptor(child);
  	      		desc.renderForBin(varStream);
  	  	    } else if( childName.equals("parameter")) {
  	  	    	Parameter parm = new Parameter(child);
  	  	    	parm.renderForBin(varStream);
  	  	    } else if( childName.equals("parametergroup")) {
  	  	    	ParameterGroup parmgroup = new ParameterGroup(child);
  	  	    	parmgroup.renderForBin(varStream);
  	  	    }
  	    }
  	    
		return length;
	}

}
