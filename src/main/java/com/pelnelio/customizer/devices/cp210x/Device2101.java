/*
 * Describes the CP2101 variant of a CP210x device. It reports its type name, builds seven ID
 * properties while device detection is paused, and resets those properties to fixed default
 * strings by their position in that array.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyPID;
import com.pelnelio.customizer.devices.PropertyPower;
import com.pelnelio.customizer.devices.PropertyPowerMode;
import com.pelnelio.customizer.devices.PropertyProductDescr;
import com.pelnelio.customizer.devices.PropertyReleaseVer;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.PropertyVID;

final class Device2101 extends Device210x
{
	Device2101(final String aSerial, final String aDeviceString) {
		super(aSerial, aDeviceString);
		setShowConfigureIds(true);
		setShowConfigureBaudRate(false);
		setShowConfigurePins(false);
	}
	
	@Override
	public String getType() {
		return "CP2101";
	}

	@Override
	protected synchronized Property [] createIds() {
		// Detection stays stopped while the property objects are built and starts again
		// afterwards.
		DeviceDetector.getDefault().stop();
		final Property [] ids = new Property [] {
				new PropertyVID(this),
				new PropertyPID(this),
				new PropertyPower(this),
				new PropertyPowerMode(this),
				new PropertyReleaseVer(this),
				new PropertyProductDescr(this),
				new PropertySerial(this, maxSerialStrlen)
		};
		DeviceDetector.getDefault().start();
		return ids;	
	}

	@Override
	public final void resetSiliconLabsDefaultValues() {
		// The positions match the order of the array in createIds (VID, PID, power, power mode,
		// release version, product description, serial), so the two lists have to change together.
		final Property[] idProps = getIds();
		idProps[0].reset("10C4");
		idProps[1].reset("EA60");
		idProps[2].reset("32");
		idProps[3].reset("00");
		idProps[4].reset("0100");
		idProps[5].reset("CP2101 USB to UART Bridge");
		idProps[6].reset("0001");
	}

}
