/*
 * Concrete 261x-family device: the constructor marks it as not one-time-programmable, shows only
 * the ID page (no baud rate or pins), and builds a config library bound to this device that
 * supplies the ID properties and the XML text. program() pauses device detection, has the library
 * build the XML, writes a copy to the temp directory, hands the XML to
 * CPConfigurator.generateHexString and logs progress. Detection restarts in the finally block even
 * if a step throws.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.cp261x.XMLtoHEX.CPConfigurator;
import com.pelnelio.customizer.log.MessageLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class Device2614 extends Device261x {

	CP2614ConfigLibrary configLibrary;

	Device2614(String serial) {
		super(serial);
		setOTP(false);
		setShowConfigureIds(true);
		setShowConfigureBaudRate(false);
		setShowConfigurePins(false);
		configLibrary = new CP2614ConfigLibrary(this);
	}

	@Override
	public String getType() {
		return "CP2614";
	}


	@Override
	protected synchronized Property[] createIds() {
		return configLibrary.getIdProperties();
	}
	
	@Override
	public void resetDevice() throws Exception {/*No reset needed*/}

	@Override
	public final void resetSiliconLabsDefaultValues() {/*No default values supported*/}
	
	@Override
	public void program() {
    	MessageLog log;  
		DeviceDetector.getDefault().stop();
		try {
			 log = new MessageLog();
			
			 log.logInfo("CP261x Device programming generating programming options...");
			 String DataCopy = configLibrary.constructXMLFile();
		     // Dump the generated XML to a file for inspection
		     try (FileWriter write = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "test.xml"), false)) {
		         write.write(DataCopy);
		         write.flush();
		       } catch (IOException e) {
		         e.printStackTrace();
		       }
			  CPConfigurator.generateHexString(DataCopy);
			  log.logInfo("CP261x Device programming started...");
			  log.logInfo("Device programming completed.");
			  log.dispose();
			 
		} finally {
			DeviceDetector.getDefault().start();
		}
	}
	
}
