/*
 * Presents the device's 32-entry baud-rate table as a group of editable properties, one per
 * contiguous range of requested rates. The constructor reads the table from the device and builds
 * the children in table order. readValueFromDevice refreshes both defaults and values from the
 * device. program turns the children back into a CP210xBaudConfig and writes it. It then reads the
 * table back so each child's default reflects what the device stored, and flags any child whose
 * requested value did not survive.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupBaudConfigRoot;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyBaudConfig;
import com.pelnelio.customizer.log.MessageLog;

class CP210xGroupBaudConfigRoot extends GroupBaudConfigRoot {	
		
	/**
	 * This holds the last table read from the device. It stays null if the constructor's read
	 * fails, and getBaudConfig then throws.
	 */
	CP210xBaudConfig baudConfig = null;
		
	public CP210xGroupBaudConfigRoot(final Device device) {
		super(device, "CP210xBaudConfigGroup");
		
		try {
			// A failed read is only printed, so the group is still built with its children.
			baudConfig = readBaudConfig();
		}
		catch (Exception e) {
			e.printStackTrace();
		}				
		
		// i is each child's table index, so child n maps to entry n of CP210xBaudConfig. The
		// ranges are contiguous: each lower bound is one above the next entry's upper bound, as
		// 2457601 follows 2457600. They run from 4294967295, the largest value the 4-byte rate
		// field holds, down to 57.
		int i = 0;
		// One entry per baud rate range, highest range first
		children = new PropertyBaudConfig[] { 
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "4294967295", "2457601"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "2457600", "1474561"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "1474560", "1053258"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "1053257", "670255"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "670254", "567139"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "567138", "491521"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "491520", "273067"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "273066", "254235"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "254234", "237833"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "237832", "156869"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "156868", "129348"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "129347", "117029"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "117028", "77609"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "77608", "64112"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "64111", "58054"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "58053", "56281"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "56280", "51559"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "51558", "38602"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "38601", "28913"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "28912", "19251"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "19250", "16063"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "16062", "14429"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "14428", "9613"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "9612", "7208"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "7207", "4804"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "4803", "4001"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "4000", "2401"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "2400", "1801"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "1800", "1201"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "1200", "601"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "600", "301"),
		new PropertyBaudConfig(this.getDevice(), this, i++, CP210xManufacturing.CP210x_SYSCLK, CP210xManufacturing.CP210x_TIMEOUT_CLOCK, "300", "57"),
		};
		
		// This runs only after children is assigned.
		initProperty();
	}		
	
	@Override
	public void program() {		
		
		// Nothing is written when the group reports no change or an error.
		if(!isChanged() || isError()) {
			return;			
		}
		
		CP210xBaudConfig writeConfig = null;
		
		try {										
			// The table is built from the children's current values. This throws
			// IllegalArgumentException if the child count differs from the table size, and
			// writeConfig is then left null for the log.
			writeConfig = createBaudConfig();
			
			// In a dry run the requested table becomes the defaults directly and the device is
			// never accessed.
			if (Application.DRY_RUN) {
				updateDefaults(writeConfig);
			}
			else {
				getDevice().setBaudConfig(getDevice(), writeConfig);
				// Reading back makes the defaults hold what the device actually stored, not what
				// was sent.
				CP210xBaudConfig newDefaults = readBaudConfig();
				updateDefaults(newDefaults);
			}
			
			// Children are marked written even if some are flagged in error on the next line.
			updateWritten(true);
			// This must follow updateDefaults. Any child whose read-back default differs from its
			// requested value is flagged, such as a rate the device did not keep.
			updateError();
			logWrite(isError(), null, writeConfig);
		}
		catch (Exception exc) {
			// Any exception from building, writing or reading back ends here. The written and
			// error flags are left unchanged, and writeConfig may be null.
			logWrite(true, exc, writeConfig);
		}
	}
	
	@Override
	protected String readValueFromDevice() throws Exception {		
		// This refreshes the cached table and sets both defaults and values from it. The empty
		// string is returned because the data goes into the children instead. Nothing happens
		// while children is still null.
		if(children != null) {
			baudConfig = readBaudConfig();		
			updateDefaults(baudConfig);
			updateValues(baudConfig);						
		}
		return "";
	}
	
	@Override
	protected String getBaudConfig(int index) throws Exception {
		if (baudConfig != null) {
			// index must lie within the table, otherwise the array access throws.
			return String.format("%d", baudConfig.baudConfigs[index].baudRate);
		}
		throw new NullPointerException("baudConfig");	
	}
	
	private CP210xBaudConfig createBaudConfig() {				
		final PropertyBaudConfig[] pBaudConfigs = getChildren();
		return new CP210xBaudConfig(pBaudConfigs);
	}
	
	private final void logWrite(final boolean error, final Exception exc, final CP210xBaudConfig writeConfig) {
		// error selects info or error level. exc is passed only to the error log and may be null.
		if (!error) {
			MessageLog.info(String.format("%s Successul write of %s: %s", 
					getDevice().getType(), 
					getName(),
					writeConfig));
		}
		else {
			final String message = String.format("%s FAILED write of %s: %s", 
					getDevice().getType(), 
					getName(),
					writeConfig);
			
			MessageLog.error(message, exc);				
		}
	}
	
	private CP210xBaudConfig readBaudConfig() throws Exception {		
		return getDevice().getBaudConfig(getDevice());		
	}
	
	private void updateDefaults(final CP210xBaudConfig config) {		
		final Property[] pBaudConfigs = getChildren();
		if (pBaudConfigs.length != getChildren().length) {
			throw new IllegalStateException ("Error in number of configurable pins!");
		}

		for (int i = 0; i < pBaudConfigs.length; i++) {							
			// The long is formatted in decimal, so the full unsigned 32-bit range prints without a
			// sign, e.g. 4294967295. config must hold at least as many entries as there are
			// children.
			final String baudValue = String.format("%d", config.baudConfigs[i].baudRate);
			pBaudConfigs[i].setDefaultValue(baudValue);
		}
	}	
	
	private void updateError() {
		for (Property prop : this.getChildren()) {
			// This is an exact string comparison, so a default counts as equal only if it is
			// formatted exactly like the entered value.
			final boolean error = !prop.getDefaultValue().equals(prop.getValue());									    
			prop.setError(error);			
		}
	}
	
	/**
	 * This uses the same index mapping as updateDefaults but sets each child's current value
	 * instead.
	 */
	private void updateValues(final CP210xBaudConfig config) {		
		final Property[] pBaudConfigs = getChildren();
		if (pBaudConfigs.length != getChildren().length) {
			throw new IllegalStateException ("Error in number of configurable pins!");
		}

		for (int i = 0; i < pBaudConfigs.length; i++) {							
			final String baudValue = String.format("%d", config.baudConfigs[i].baudRate);
			pBaudConfigs[i].setValue(baudValue);
		}
	}
	
	/**
	 * The same flag is applied to every child.
	 */
	private void updateWritten(final boolean written) {
		for (Property prop : this.getChildren()) {
			prop.setWritten(written);			
		}
	}
	
	@Override
	public void resetSiliconLabsDefaultValues() {		
		final Property[] pBaudConfigs = getChildren();
		if (pBaudConfigs.length != getChildren().length) {
			throw new IllegalStateException ("Error in number of configurable pins!");
		}
		
		// Fixed rates are assigned by index in the same highest-range-first order as the children;
		// indexes 0 and 1 both get 1500000.
		pBaudConfigs[0].reset("1500000");
		pBaudConfigs[1].reset("1500000");
		pBaudConfigs[2].reset("1200000");
		pBaudConfigs[3].reset("921600");
		pBaudConfigs[4].reset("576000");
		pBaudConfigs[5].reset("500000");
		pBaudConfigs[6].reset("460800");
		pBaudConfigs[7].reset("256000");
		pBaudConfigs[8].reset("250000");
		pBaudConfigs[9].reset("230400");
		pBaudConfigs[10].reset("153600");
		pBaudConfigs[11].reset("128000");
		pBaudConfigs[12].reset("115200");
		pBaudConfigs[13].reset("76800");
		pBaudConfigs[14].reset("64000");
		pBaudConfigs[15].reset("57600");
		pBaudConfigs[16].reset("56000");
		pBaudConfigs[17].reset("51200");
		pBaudConfigs[18].reset("38400");
		pBaudConfigs[19].reset("28800");
		pBaudConfigs[20].reset("19200");
		pBaudConfigs[21].reset("16000");
		pBaudConfigs[22].reset("14400");
		pBaudConfigs[23].reset("9600");
		pBaudConfigs[24].reset("7200");
		pBaudConfigs[25].reset("4800");
		pBaudConfigs[26].reset("4000");
		pBaudConfigs[27].reset("2400");
		pBaudConfigs[28].reset("1800");
		pBaudConfigs[29].reset("1200");
		pBaudConfigs[30].reset("600");
		pBaudConfigs[31].reset("300");		
	}
}
