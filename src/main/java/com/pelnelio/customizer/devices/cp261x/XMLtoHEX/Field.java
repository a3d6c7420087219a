package com.pelnelio.customizer.devices.cp261x.XMLtoHEX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * Wraps one field element and renders its value two ways: as C initializer text and as raw bytes.
 * The bytes produced depend on the "type", "size" and "order" attributes.
 */
public class Field {
	Element node;
	
	/**
	 * Construct a Field with an incoming JDOM Element.
	 * 
	 * @param fieldNode The "field" tag parsed by the JDOM library
	 */
	public Field(Element fieldNode) {
		this.node = fieldNode;
	}
	
	/**
	 * Construct a Field object from scratch. 
	 * 
	 * @param name Field name
	 * @param size Size in bytes
	 * @param type Field type string
	 * @param orderAttrUsed Set to true if the order attribute is to be set in the field.
	 * @param byteOrder Byte order to use for num field types. Ignored if orderAttrUsed == false.  
	 * @param value Field value.  
	 */
	public Field(String name, int size, String type, boolean orderAttrUsed, ByteOrder byteOrder, String value){
		if( name==null){
			throw new IllegalArgumentException("argument name cannot be null");
		}
		if( value==null){
			throw new IllegalArgumentException("argument value cannot be null");
		}
		
		this.node = new Element("field");
		this.node.setAttribute("name", name);
		
		// A size of 0 leaves the "size" attribute off. length() and render() then compute the size
		// from the value, and only utf8 and utf8usb give a nonzero result.
		if( size!=0) {
			this.node.setAttribute("size", ""+size);
		}
		
		if( type!=null) {
			// "type" is a String
			this.node.setAttribute("type",type);
		}
		
		// When orderAttrUsed is false, no "order" attribute is written and render() treats the
		// field as big-endian. Any byteOrder other than BIG_ENDIAN, including null, becomes "le".
		if( orderAttrUsed ){
			// "order" is either "be" or "le"
			if( byteOrder == ByteOrder.BIG_ENDIAN) {
				this.node.setAttribute("order","be");
			} else {
				this.node.setAttribute("order","le");			
			}
		}
		
		Element valueNode = new Element("value");
		valueNode.setText(value);
		this.node.addContent(valueNode);
	}

	/**
	 * Add a child comment node to this <field> node. If comment == null,
	 * this method is a no-op.
	 * 
	 * @param comment A string containing the comment to add to the <field> node
	 */
	public void addComment(String comment) {
		if( comment!=null) {
			Element commentNode = new Element("comment");
			commentNode.setText(comment);
			this.node.addContent(commentNode);
		}
	}
	
	public Element getElement() {
		return this.node;
	}
	
	/**
	 * Return a byte ordered string in hex format representing the "num" passed in. 
	 * The "count" is used to determine how many bytes to pull from the "num" for the 
	 * rendered String.
	 * 
	 * @param num Number in int format
	 * @param count Size in bytes
	 * @param order Requested byte ordering for the returned string of hex values
	 * @return A byte ordered string of hex byte values
	 */
	static String getOrderedByteString(int num, int count, ByteOrder order) {
		// ByteBuffer has no 3-byte put, so a 3-byte value is written as an int and three of the
		// four bytes are printed. Example: 0x123456 big-endian is 00 12 34 56 and prints "0x12,
		// 0x34, 0x56, ". Little-endian is 56 34 12 00, and the first three bytes are printed.
		ByteBuffer bbuf = ByteBuffer.allocate(count!=3?count:4);
		int startByteIdx = 0;
		int iterationCount = count;
		byte[] orderedBytes;
		String orderedString;
		
		// Render the data in the byte order requested by the caller
		bbuf.order(order);
		
		switch(count) {
		case 1:
			// The casts keep only the low bytes, so higher bits are dropped silently. Example:
			// 0x1FF with count 1 gives "0xFF, ".
			bbuf.put((byte) num);			
			break;
		case 2: 
			bbuf.putShort((short) num);
			break;
		case 3:
		case 4:
			// 3-byte values are written as a 4-byte int
			bbuf.putInt(num);
			break;
		default:
			return "unexpected count for byte string\n";
		}

		// pull the bytes out of the ByteBuffer
		orderedBytes = bbuf.array();
		
		orderedString = new String();
		
		// If the count is size 3 and the byte order is "be",
		// then start with the right-most byte which is at index 1 
		// since we're only interested in the right-most 3 of 4 bytes
		if( count==3 && order==ByteOrder.BIG_ENDIAN) {
			// Starting at 1 and extending the end to 4 prints indices 1 to 3, skipping the high
			// byte that putInt put first.
			startByteIdx = 1;
			iterationCount++;
		}

		for( int idx=startByteIdx; idx < iterationCount; idx++) {
			// For a byte, %X adds 256 to negative values, so -1 prints as "0xFF". Every byte is
			// followed by ", ", so the result always ends in a trailing comma.
			orderedString = orderedString.concat(String.format("0x%02X, ", orderedBytes[idx]));
		}
		
		return orderedString;
	}
	
	/**
	 * Parse the incoming String that contains list of numbers and output them to the 
	 * OutputStream as a series of raw bytes
	 * 
	 * @param numString Comma separated list of numbers
	 * @param binStream Binary output stream the bytes are written to
	 */
	private static void renderNumStringAsBin(String numString, OutputStream binStream) {
		// Each piece is trimmed and passed to Integer.decode, so decimal, "0x" or "#" hex, and
		// leading-zero octal are all accepted. An empty piece in the middle, as in "1,,2", stops
		// parsing, and later values are not written.
		String[] splitString = numString.split(",");
		int num;

		try {
			for( int i =0; i < splitString.length ; i++) {
				if( splitString[i].trim().equals("")) {
					// Break out of the loop if we encounter white space. It lets us 
					// finish up when a blob ends with a ',' such as
					// 0x00, 0x01, 
					break;
				}
				num = Integer.decode(splitString[i].trim());
				// write(int) keeps only the low 8 bits, so 256 writes 0x00 and -1 writes 0xFF. A
				// non-numeric piece throws NumberFormatException, which is not caught here.
				binStream.write(num);
			}
		} catch( IOException e) {
			// An I/O failure ends the whole process with status 1 instead of propagating.
			System.out.println("Error writing to binary output stream in Field::renderNumStringAsBin()");
			System.exit(1);
		}
	}
	
	/**
	 * Private method used to render this field to the supplied output stream.
	 * 
	 * @param txtStream Text output stream to render this field to.
	 * @param binStream Binary output stream to render this field to.
	 */
	private void render(PrintStream txtStream, OutputStream binStream) throws IOException {

		// A missing name or value only prints a message to the text stream; nothing is written to
		// binStream for this field.
		Attribute nameAttr = this.node.getAttribute("name");
  	    if( nameAttr == null) {
  	    	txtStream.println("Missing name attribute for <field>");
  	    	return;  	    	
  	    }

  	    Element valueNode = this.node.getChild("value");
  	    if(valueNode==null) {
  	    	txtStream.println("Missing value element for <field name = \""+nameAttr.getValue()+"\">");
  	    	return;
  	    }
  	   
		// If size attribute is missing, then compute the size for variable size fields   	    
  	    Attribute sizeAttr = this.node.getAttribute("size");
  	    int size=0;
  	    if( sizeAttr==null) {
  	    	// This case is for fields where the size is variable (so size attribute is missing)
  	    	// The length() method handles computation for fields where it makes sense
  	    	// and returns 0 if it's not.
  	    	size = length();
  	    } else {
  	    	// A non-numeric size attribute throws NumberFormatException.
  	    	size = Integer.parseInt(sizeAttr.getValue());
  	    }
  	    
  	    Attribute typeAttr = this.node.getAttribute("type");
  	    Attribute orderAttr = this.node.getAttribute("order");

  	    ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
  	    // Only the exact value "le" selects little-endian. A missing or any other order value
  	    // renders big-endian.
  	    if( orderAttr!=null && orderAttr.getValue().equals("le")) {
  	    	byteOrder = ByteOrder.LITTLE_ENDIAN;
  	    }

  	    txtStream.printf("  // field name: %s / size: %d\n", nameAttr.getValue(), size);
  	    txtStream.printf("  // value: %s\n", valueNode.getValue());

	    // *** Render  methods start here ........
  	    Element commentNode= this.node.getChild("comment");  	   
  	    if(commentNode != null) {
  	    	txtStream.printf("  // %s\n", commentNode.getValue());
  	    }
  	   String hexString;
  	   
  	    // Untyped, "blob" and unrecognised types all treat the value as a comma-separated number
  	    // list and emit one byte per entry. The entry count is not checked against size.
  	    if( typeAttr==null ) {
  	    	// print value as a string
  	    	txtStream.printf("  %s,\n", valueNode.getValue());
  			renderNumStringAsBin(valueNode.getValue(), binStream);
  	    } else if (typeAttr.getValue().equals("blob")) {
  	    	txtStream.printf("  %s,\n", valueNode.getValue());
  			renderNumStringAsBin(valueNode.getValue(), binStream);
  	    } else if( typeAttr.getValue().equals("hex")) {
  	    	// Convert value to a hex integer and print to output stream
  	    	// First strip the leading "0x" characters if they are there.
  	    	hexString = valueNode.getValue();
  	    	// Only a lowercase "0x" prefix is removed. The rest must fit parseInt's positive int
  	    	// range, so "FFFFFFFF" throws. Example: "0x0409" with size 2, big-endian, prints
  	    	// "0x04, 0x09, ".
  	    	hexString = (hexString.startsWith("0x"))? hexString.substring(2):hexString;
  	    	// convert the hexString to an integer we can render to the outputstream
  	    	int hexNum = Integer.parseInt(hexString, 16);
  	        hexString = getOrderedByteString(hexNum, size, byteOrder);
  			txtStream.printf("  %s\n",hexString);
  			// The hex text just printed is parsed back, so binStream receives exactly the bytes
  			// shown in the text.
  			renderNumStringAsBin(hexString, binStream);
  	    } else if( typeAttr.getValue().equals("dec")) {
	    	String decString;
	    	// Convert value to a decimal integer and print to output stream
	    	decString = valueNode.getValue();
	    	// convert the decString to an integer we can render to the outputstream
	    	int decNum = Integer.parseInt(decString, 10);
	        // Example: 115200 is 0x1C200. With size 4 it prints "0x00, 0x01, 0xC2, 0x00, "
	        // big-endian, or "0x00, 0xC2, 0x01, 0x00, " little-endian.
	        decString = getOrderedByteString(decNum, size, byteOrder);
			txtStream.printf("  %s\n",decString);
  			renderNumStringAsBin(decString, binStream);
  	    } else if( typeAttr.getValue().equals("num")) {
  	    	String numString;
  	    	// Decode value (decimal, hex or octal) and print to output stream
  	    	numString = valueNode.getValue();
  	    	// convert the numString to an integer we can render to the outputstream
  	    	int num = Integer.decode(numString);
  	        // Integer.decode accepts a sign and hex or octal prefixes, so "010" renders as 8.
  	        numString = getOrderedByteString(num, size, byteOrder);
  			txtStream.printf("  %s\n",numString);
  			renderNumStringAsBin(numString, binStream);
  	    } else if( typeAttr.getValue().equals("utf8") || 
  	    		   typeAttr.getValue().equals("utf8usb")) {
  	    	try {
  	    		byte[] utf8Bytes = valueNode.getValue().getBytes("UTF-8");
  	    		int bytesLen = utf8Bytes.length;
  	    		bytesLen++; // null terminator
  	    		
  	    		// Add 3 to length when the type is utf8usb. This accounts
  	    		// for USB string 3-byte header
  	    		if( typeAttr.getValue().equals("utf8usb")) {
  	    			bytesLen+=3;
  	    		}
  	    		
  	    		// On a mismatch, only a message goes to the text stream and binStream receives
  	    		// nothing. Without a size attribute, size came from length(), which uses this same
  	    		// formula, so the two always match.
  	    		if( bytesLen==size) {
  	    			if( typeAttr.getValue().equals("utf8usb")) {
  	    				// Squeeze in the USB String header
  		    			txtStream.printf("  1, %d, 3, // USB string header\n",utf8Bytes.length*2+2);
  		    			binStream.write(1);
  		    			binStream.write(utf8Bytes.length*2+2);
  		    			binStream.write(3);  		    			
  	    			}
  	    			txtStream.printf("  ");
	  	  	        for( int i = 0, pos=0; i < utf8Bytes.length; i++, pos++) {
	  		        	// The text wraps after every eight bytes; the binary output is unaffected.
	  		        	if(pos==8) {
	  		        		pos = 0;
	  		        		txtStream.printf("\n  ");
	  		        	}
	  	  				txtStream.printf("0x%02X, ", utf8Bytes[i]);
	  	  				binStream.write(utf8Bytes[i]);
	  	  	        }
  	  	        // terminate the string with a NULL 
  	  	        txtStream.printf("0,\n");
  	  			binStream.write(0);
  	    		} else {
  	    			txtStream.println("String length mismatch in field");
  	    		}
  	    		
  	         } catch( UnsupportedEncodingException e) {
  	    		// Every Java platform is required to support UTF-8, so this catch is not reached.
  	    		; // ignore the exception
  	    	}
  	    } else if( typeAttr.getValue().equals("fill") || typeAttr.getValue().equals("computed") ) {
  	    	byte valByte;
  	    	// Fill the array with the value specified. So translate the value into
  	    	// a byte and then render as many of those as specified by the size
  	    	 valByte = (byte) (Short.decode(valueNode.getValue()).shortValue() & 0xFF);
  	    	 txtStream.printf("  ");
  	    	 // With no size attribute the size is 0, so nothing is written.
  	    	 for( int i = 0, pos=0; i < size; i++, pos++) {
  	        	if(pos==8) {
  	        		pos = 0;  	        		
  	        		txtStream.printf("\n  ");
  	        	}
  		  	    txtStream.printf("0x%02X, ", valByte);
  		  	    binStream.write(valByte);
  	    	 }
  	    	 txtStream.printf("\n");
  	    } else {
	    	// Treat value as a String and print to output stream
			txtStream.printf("  %s,\n", valueNode.getValue());	    
	  	    renderNumStringAsBin(valueNode.getValue(), binStream);  	    	
  	    }
  		txtStream.printf("\n");

	}
	
	/**
	 * Method can be called to render this Field for binary output.
	 * 
	 * @param binStream A binary output stream
	 */
	public void renderForBin(OutputStream binStream) {
        // The text rendering goes to a throwaway buffer; only binStream receives output.
        ByteArrayOutputStream dummyOutputStream = new ByteArrayOutputStream();
        PrintStream txtStream = new PrintStream(dummyOutputStream);
        
        try {
			render(txtStream, binStream);
		} catch (IOException e) {
			System.out.println("Error writing to binary output stream in Field::renderForBin()");
			System.exit(1);
		}
	}
	
	/**
	 * Method can be called to render a textual representation of this
	 * Field to the output stream passed in. The raw bytes are written
	 * to an internal buffer that is discarded.
	 * 
	 * @param txtStream A PrintStream to write the text representation to
	 */
	public void renderForC(PrintStream txtStream) {
        ByteArrayOutputStream binStream = new ByteArrayOutputStream();
		
        try {
			render(txtStream, binStream);
		} catch (IOException e) {
			System.out.println("Error writing to binary output stream in Field::renderForC()");
			System.exit(1);
		}
	}
	
	/**
	 * This method returns the length of the <field> node in bytes.
	 * 
	 * @return The length of the <field> node data in bytes
	 */
	public int length() {
		
		// With a size attribute, that value is returned whatever the type. Otherwise only utf8 and
		// utf8usb compute a length, and all other types give 0. Example: "en" gives 3 as utf8 and
		// 6 as utf8usb.
		int ret = 0;
		
		Attribute sizeAttr = this.node.getAttribute("size");
  	    if( sizeAttr!=null) {
  	    	ret = Integer.parseInt(sizeAttr.getValue());
  	    } else {
  	    	// This case is for fields where the size is variable (so size attribute is missing)
  	    	// utf8 types return the length of the value + 1 for the NULL character,
  	    	// utf8usb adds another 3 bytes for the USB string header
  	    	Attribute typeAttr = this.node.getAttribute("type");
  	    	if( typeAttr!=null) {
  	    	  if( typeAttr.getValue().equals("utf8") ||
  	    		  typeAttr.getValue().equals("utf8usb")) {
  	  	        Element valueNode = this.node.getChild("value");
  	  	        if( valueNode != null ) {
  	  	    	  try {
  	  	        	byte[] utf8Bytes = valueNode.getText().getBytes("UTF-8");
  	  	        	ret = utf8Bytes.length;
  	  	        	ret++;  // null terminator included in array
  	  	    		if( typeAttr.getValue().equals("utf8usb")) {
  	  	    			ret+=3;  // 3-byte USB string header at beginning of array which is included in the length
  	  	    		}
  	  	        	
  	  	          } catch( UnsupportedEncodingException e) {
  	  	        	;
  	  	          }
  	  	        }
  	    	  }
  	    	}
  	    }
		return ret;
	}

	/**
	 * Main was added for unit testing the Field() class.
	 * 
	 * @param args Unused
	 */
	public static void main(String[] args) {
		Field field;
		Element testField;
		Element testValue;
		Element testComment;
		
		System.out.println("Unit test for Field class");

		// Test Field()
		testField = new Element("field");
		testField.setAttribute("name", "serialDataRate");
		testField.setAttribute("size", "4");
		testField.setAttribute("type", "num");
		testValue = new Element("value");
		testValue.setText("115200");
		testField.addContent(testValue);
		testComment = new Element("comment");
		testComment.setText("Serial data is set at 115200");
		testField.addContent(testComment);
		field = new Field(testField);
		System.out.println("Test element");
		System.out.println("------------");
		System.out.println("name=serialDataRate size=4 type=num");
		System.out.println("------------");
		System.out.println("Rendered output of field");
		System.out.println("========================");
		field.renderForC(System.out);
		System.out.println("========================");
		System.out.println("length()="+field.length());			
		
		// Test Field() with order attribute
		testField.setAttribute("order", "le");
		// The same element is reused with only the order changed, so the output differs from the
		// previous run only in byte order.
		field = new Field(testField);
		System.out.println("Repeat but with le");
		System.out.println("========================");
		field.renderForC(System.out);
		System.out.println("========================");
		System.out.println("length()="+field.length());			
		
		// Test Field alternate constructor
       	field = new Field("usbLanguageCode", 2, "hex",false, null, "0x0409");
        System.out.println("Test element");
        System.out.println("------------");
        System.out.println("name=usbLanguageCode size=2 type=hex");			
		System.out.println("------------");
        System.out.println("Rendered output of field");
        System.out.println("========================");
		field.renderForC(System.out);
		System.out.println("========================");
		System.out.println("length()="+field.length());
		
		// Test Field class with a utf8 string
		testField = new Element("field");
		testField.setAttribute("name", "mfiDefaultLanguageStr");
		// Size 3 equals "en" plus the terminator, so the string is rendered rather than the
		// mismatch message.
		testField.setAttribute("size", "3");
		testField.setAttribute("type", "utf8");
		testValue = new Element("value");
		testValue.setText("en");
		testField.addContent(testValue);
		testComment = new Element("comment");
		testComment.setText("Support language is english");
		testField.addContent(testComment);
		field = new Field(testField);
		System.out.println("Test element");
		System.out.println("------------");
		System.out.println("name=mfiDefaultLanguageStr size=3 type=utf8");
		System.out.println("------------");
		System.out.println("Rendered output of field");
		System.out.println("========================");
		field.renderForC(System.out);
		System.out.println("========================");
		System.out.println("length()="+field.length());			
	}
}
