/*
 * Holds one baud-rate entry of a GroupBaudConfigRoot and reads its stored value from that parent
 * by index. Setting a decimal rate derives a prescaler and a 16-bit generator value from the
 * system clock, the rate that pair really gives, and a timer 0 reload from the timer clock. The
 * generator and prescaler are picked by scanning the same candidate table over the four
 * prescalers, so the two results always match.
 */
package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyBaudConfig extends Property {

	public PropertyBaudConfig(Device device, GroupBaudConfigRoot parent,
		int baudConfigIndex, long sysClk, long timerClk,
		String highValue, String lowValue) {

		super(device,
			parent,
			String.format("Baud Config %d", baudConfigIndex),
			null);

		// The index and clocks are stored before initProperty() so they are already set if it
		// reads or sets the value.
		this.baudConfigIndex = baudConfigIndex;
		this.highValue = highValue;
		this.lowValue = lowValue;
		this.sysClk = sysClk;
		this.timerClk = timerClk;
		initProperty();
	}	
	
	int baudConfigIndex;
	String highValue, lowValue;
	int timer0Reload;
	long sysClk, timerClk;
	int baudGen;
	short prescaler;
	long baudRate; 
	/**
	 * The rate the chosen prescaler and generator produce, which can differ from the requested
	 * baudRate.
	 */
	long actualValue;

	@Override	
	public void setDefaultValue(String value) {
		super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
		try {
			// Decimal only; text that does not parse is ignored and nothing is recalculated, while
			// "009600" is stored as "9600".
			Long longValue = Long.parseLong(value, 10);

			super.setValue(String.format("%d", longValue));
			baudRate = longValue;
			updateBaudSettings();
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return ((GroupBaudConfigRoot) getParent()).getBaudConfig(baudConfigIndex);
	}

	public String getHighValue() {
		return highValue;
	}

	public String getLowValue() {
		return lowValue;
	}

	public String getActualValue() {
		return String.format("%d", actualValue);
	}

	private void updateBaudSettings() {
		// The order matters: actualValue needs both the generator and the prescaler, and the timer
		// reload needs actualValue.
		baudGen = calculateBestBaudGen(sysClk, baudRate);
		prescaler = calculateBestPrescaler(sysClk, baudRate);
		actualValue = calculateBaudRate(sysClk, prescaler, baudGen);			
		timer0Reload = calculateTimer0Reload(timerClk, actualValue);
	}

	private int calculateTimer0Reload(long timerClk, long actualBaudRate) {
		// With timerClk 4,000,000 and an actual rate of 9600: 4,000,000 × 18 / 9600 = 7500, so the
		// reload is 65536 − 7500 = 58036.
		double timer0reload = 65536 - (timerClk * (18.0 / actualBaudRate));
		return (int) Math.floor(timer0reload);
	}

	private long calculateBaudRate(long sysClk, int prescaler, int baudGen) {
		if (prescaler == 0)
			return 0;
		// sysClk / prescaler is whole-number division and is truncated before it becomes a double.
		double br = (sysClk / prescaler);
		return Math.round(br / (2.0 * (65536.0 - baudGen)));
	}

	private short calculateBestPrescaler(long sysClk, long desiredBaudRate) {

		short prescale[] = { 1, 4, 12, 48 };
		int baudgen[][] = new int[4][2];
		long tbr[][] = new long[4][2];
		int i = 0, j = 0;
		int indexi = 0;
		int space = 0;

		// For each prescaler, takes the rounded generator plus its neighbour on the other side of
		// the target. With sysClk 48,000,000 and 9600, prescaler 1 gives 63036 → exactly 9600, so
		// the neighbour 63035 gives 9596.
		for (i = 0; i < 4; i++) {
			baudgen[i][0] = calculateBaudGen(sysClk, prescale[i],
					desiredBaudRate);
			tbr[i][0] = calculateBaudRate(sysClk, prescale[i], baudgen[i][0]);
			if (tbr[i][0] >= desiredBaudRate)
				baudgen[i][1] = baudgen[i][0] - 1;
			else
				baudgen[i][1] = baudgen[i][0] + 1;

			tbr[i][1] = calculateBaudRate(sysClk, prescale[i], baudgen[i][1]);

		}

		// A candidate replaces the current best only if it is strictly closer, so on ties the
		// earliest entry is kept. An exact match at prescaler 1 therefore wins.
		space = Math.abs((int) (tbr[0][0] - desiredBaudRate));
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 2; j++) {
				if (space > Math.abs((int) (tbr[i][j] - desiredBaudRate))) {
					indexi = i;
					space = Math.abs((int) (tbr[i][j] - desiredBaudRate));
				}
			}
		}
		return prescale[indexi];
	}

	private int calculateBestBaudGen(long sysClk, long desiredBaudRate) {
		int[] prescale = { 1, 4, 12, 48 };
		int baudgen[][] = new int[4][2];
		long tbr[][] = new long[4][2];
		int i = 0, j = 0;
		int indexi = 0, indexj = 0;
		int space = 0;

		for (i = 0; i < 4; i++) {
			baudgen[i][0] = calculateBaudGen(sysClk, prescale[i],
					desiredBaudRate);
			tbr[i][0] = calculateBaudRate(sysClk, prescale[i], baudgen[i][0]);
			if (tbr[i][0] >= desiredBaudRate)
				baudgen[i][1] = baudgen[i][0] - 1;
			else
				baudgen[i][1] = baudgen[i][0] + 1;

			tbr[i][1] = calculateBaudRate(sysClk, prescale[i], baudgen[i][1]);

		}

		space = Math.abs((int) (tbr[0][0] - desiredBaudRate));
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 2; j++) {
				if (space > Math.abs((int) (tbr[i][j] - desiredBaudRate))) {
					indexi = i;
					indexj = j;
					space = Math.abs((int) (tbr[i][j] - desiredBaudRate));
				}
			}
		}
		return baudgen[indexi][indexj];
	}

	private int calculateBaudGen(long sysClk, int prescaler, long desiredBaudRate) {		
		if (prescaler == 0) return 0;
		if (desiredBaudRate == 0) return 0;
		// The generator counts up to 65536. Example: 48,000,000 / 4 / 19200 = 625, which gives
		// 64911.
		double baudgen = 65536.0 - ((double) sysClk / prescaler) / (2 * desiredBaudRate);
		return (int) Math.round(baudgen);
	}

	public int getBaudGen() {
		return baudGen;
	}

	public short getPrescaler() {
		return prescaler;
	}

	public int getTimer0Reload() {
		return timer0Reload;
	}

	public long getBaudRate() {
		return baudRate;
	}

}
