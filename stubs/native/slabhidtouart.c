/*
 * Stand-in for the HID-to-UART library (libslabhidtouart.so), used in place of the real CP2110
 * and CP2114 chips and their library. It emulates the devices in memory: one record per device,
 * starting at the factory values, keeping what is written and returning it on the next read. A
 * CP2114 also holds its OTP configuration slots, boot slot and DAC registers.
 *
 * HIDUART_STUB_DEVICES chooses the devices: a comma-separated list of CP2110 and CP2114:<firmware
 * version>, each optionally followed by "=serial". It is read again on every GetNumDevices: a
 * device whose entry stays keeps its record; the record of a removed one is forgotten. Unset: one
 * CP2110, one CP2114 with firmware 7 and one with firmware 8.
 */
#include "stand_in.h"

#define OK 0x00
#define DEVICE_NOT_FOUND 0x01
#define INVALID_PARAMETER 0x02
#define INVALID_CONFIG_INDEX 0x20
#define BOOT_INDEXES_DEPLETED 0x21
#define CONFIG_NOT_PROGRAMMED 0x22
#define BOOT_INDEX_UNCHANGED 0x26
#define OTP_FULL 0x29
#define MAX_DEVICES 16
#define SLOTS 32
#define OTP_BASE 0x6800

typedef struct {
	char key[KEY_SIZE];
	int part, firmware;
	char serial[64], manufacturer[64], product[64];
	int vid, pid, power, powerMode, release, flush, lock;
	uint8_t pins[14];
	int useSuspend, suspendValue, suspendMode, rs485Level, clockDivider;
	/* CP2114: OTP image, where each slot is a little-endian length (with its own 2 bytes) and
	 * the payload; the boot slot and the DAC registers loaded from it. */
	uint8_t otp[32768];
	int otpSize, otpUsed, slotOffset[SLOTS], slotCount, bootSlot, bootIndexesLeft;
	uint16_t dac[256];
} Device;

static Device pool[MAX_DEVICES];
static Device *present[MAX_DEVICES];
static int presentCount;

#include "slabhidtouart_factory.h"

static int registerCount(Device *d) {
	return d->firmware >= 8 ? 50 : 30;
}

static uint8_t *slot(Device *d, int index) {
	return d->otp + d->slotOffset[index];
}

static int slotLength(Device *d, int index) {
	uint8_t *s = slot(d, index);
	return s[0] | s[1] << 8;
}

static int addSlot(Device *d, const uint8_t *payload, int length) {
	if (d->slotCount == SLOTS)
		return INVALID_CONFIG_INDEX;
	if (length < registerCount(d) || d->otpUsed + length + 2 > d->otpSize)
		return OTP_FULL;
	uint8_t *s = d->otp + d->otpUsed;
	s[0] = (uint8_t)(length + 2);
	s[1] = (uint8_t)((length + 2) >> 8);
	memcpy(s + 2, payload, length);
	d->slotOffset[d->slotCount++] = d->otpUsed;
	d->otpUsed += length + 2;
	return OK;
}

/* Loads the DAC registers from the boot slot's DAC string: address then value, one or two value
 * bytes (high first) as register 3 bit 3 says. */
static void boot(Device *d) {
	if (d->part != 0x0E)
		return;
	memset(d->dac, 0, sizeof d->dac);
	uint8_t *regs = slot(d, d->bootSlot) + 2;
	int wide = (regs[3] & 0x08) != 0;
	int end = slotLength(d, d->bootSlot) - 2;
	for (int i = registerCount(d); i + 1 + wide < end; i += 2 + wide)
		d->dac[regs[i]] = wide ? (regs[i + 1] << 8 | regs[i + 2]) : regs[i + 1];
}

static void factory(Device *d, int part, int firmware, const char *serial) {
	memset(d, 0, sizeof(*d));
	d->part = part;
	d->firmware = firmware;
	snprintf(d->serial, sizeof d->serial, "%s", serial);
	snprintf(d->manufacturer, sizeof d->manufacturer, "Silicon Laboratories");
	d->vid = 0x10C4;
	d->power = 0x32;
	d->release = 0x0100;
	d->flush = 0x05;
	d->lock = 0xFFFF;
	if (part == 0x0A) {
		d->pid = 0xEA80;
		snprintf(d->product, sizeof d->product, "CP2110 HID USB-to-UART Bridge");
		memcpy(d->pins, FACTORY_PINS_2110, 13);
		d->useSuspend = FACTORY_SUSPEND_2110[0];
		d->suspendValue = FACTORY_SUSPEND_2110[1];
		d->suspendMode = FACTORY_SUSPEND_2110[2];
		d->rs485Level = FACTORY_SUSPEND_2110[3];
		d->clockDivider = FACTORY_SUSPEND_2110[4];
		return;
	}
	d->pid = 0xEAB0;
	snprintf(d->product, sizeof d->product, "CP2114 USB-Audio Bridge");
	memcpy(d->pins, FACTORY_PINS_2114, 14);
	d->useSuspend = FACTORY_SUSPEND_2114[0];
	d->suspendValue = FACTORY_SUSPEND_2114[1];
	d->suspendMode = FACTORY_SUSPEND_2114[2];
	d->clockDivider = FACTORY_SUSPEND_2114[4];
	d->otpSize = firmware >= 8 ? 32768 : 6144;
	memset(d->otp, 0xFF, sizeof d->otp);
	d->bootIndexesLeft = SLOTS - 1;
	uint8_t payload[64];
	int n = registerCount(d);
	memcpy(payload, firmware >= 8 ? FACTORY_OTP_ENHANCED : FACTORY_OTP_LEGACY, n + 6);
	addSlot(d, payload, n + 6);
	boot(d);
}


static int makeDevice(void *record, const char *entry, const char *serial) {
	int firmware;
	if (strcmp(entry, "CP2110") == 0)
		factory(record, 0x0A, 0, serial);
	else if (sscanf(entry, "CP2114:%d", &firmware) == 1)
		factory(record, 0x0E, firmware, serial);
	else
		return 0;
	return 1;
}

static void enumerate(void) {
	presentCount = listDevices("HIDUART_STUB_DEVICES", "CP2110,CP2114:7,CP2114:8", "HID%04d",
			(char *)pool, sizeof(Device), MAX_DEVICES, (void **)present, presentCount, makeDevice);
}

static Device *dev(void *handle) {
	return (Device *)handle;
}


/* A locked device refuses every write. */
#define WRITE(h) Device *d = dev(h); if (d->lock == 0) return INVALID_PARAMETER


static void version(int32_t *major, int32_t *minor, int32_t *release) {
	*major = 1;
	*minor = 0;
	*release = 1;
}

int HidUart_GetLibraryVersion(int32_t *major, int32_t *minor, int32_t *release) {
	version(major, minor, release);
	return OK;
}

int HidUart_GetHidLibraryVersion(int32_t *major, int32_t *minor, int32_t *release) {
	version(major, minor, release);
	return OK;
}

int HidUart_GetNumDevices(int32_t *num, int32_t vid, int32_t pid) {
	enumerate();
	*num = presentCount;
	return OK;
}

int HidUart_GetString(int32_t index, int32_t vid, int32_t pid, char *buf, int16_t flags) {
	enumerate();
	if (index < 0 || index >= presentCount)
		return DEVICE_NOT_FOUND;
	if (flags != 4)
		return INVALID_PARAMETER;
	putString(present[index]->serial, buf, 512, NULL);
	return OK;
}

int HidUart_Open(void **handle, int32_t index, int32_t vid, int32_t pid) {
	enumerate();
	if (index < 0 || index >= presentCount)
		return DEVICE_NOT_FOUND;
	*handle = present[index];
	return OK;
}

int HidUart_Close(void *h) {
	return OK;
}

int HidUart_Reset(void *h) {
	boot(dev(h));
	return OK;
}

int HidUart_GetPartNumber(void *h, int32_t *part, int32_t *ver) {
	*part = dev(h)->part;
	*ver = 1;
	return OK;
}

int HidUart_GetUsbConfig(void *h, int32_t *vid, int32_t *pid, uint8_t *power, uint8_t *powerMode,
		int32_t *release, uint8_t *flush) {
	Device *d = dev(h);
	*vid = d->vid;
	*pid = d->pid;
	*power = (uint8_t)d->power;
	*powerMode = (uint8_t)d->powerMode;
	*release = d->release;
	*flush = (uint8_t)d->flush;
	return OK;
}

int HidUart_SetUsbConfig(void *h, int32_t vid, int32_t pid, uint8_t power, uint8_t powerMode,
		int32_t release, uint8_t flush, uint8_t mask) {
	WRITE(h);
	if (mask & 0x01) d->vid = vid & 0xFFFF;
	if (mask & 0x02) d->pid = pid & 0xFFFF;
	if (mask & 0x04) d->power = power;
	if (mask & 0x08) d->powerMode = powerMode;
	if (mask & 0x10) d->release = release & 0xFFFF;
	if (mask & 0x20) d->flush = flush;
	return OK;
}

int HidUart_GetManufacturingString(void *h, char *buf, uint8_t *len) { putString(dev(h)->manufacturer, buf, 62, len); return OK; }
int HidUart_GetProductString(void *h, char *buf, uint8_t *len) { putString(dev(h)->product, buf, 62, len); return OK; }
int HidUart_GetSerialString(void *h, char *buf, uint8_t *len) { putString(dev(h)->serial, buf, 30, len); return OK; }
int HidUart_SetManufacturingString(void *h, const char *s, uint8_t len) { WRITE(h); return takeString(d->manufacturer, 62, s, len); }
int HidUart_SetProductString(void *h, const char *s, uint8_t len) { WRITE(h); return takeString(d->product, 62, s, len); }
int HidUart_SetSerialString(void *h, const char *s, uint8_t len) { WRITE(h); return takeString(d->serial, 30, s, len); }

int HidUart_GetLock(void *h, int16_t *lock) { *lock = (int16_t)dev(h)->lock; return OK; }
int HidUart_SetLock(void *h, int16_t lock) { WRITE(h); d->lock = (uint16_t)lock; return OK; }

int HidUart_GetPinConfig(void *h, uint8_t *pins, int32_t *useSuspend, int32_t *suspendValue,
		int32_t *suspendMode, uint8_t *rs485Level, int16_t *clockDivider) {
	Device *d = dev(h);
	memcpy(pins, d->pins, 13);
	*useSuspend = d->useSuspend;
	*suspendValue = d->suspendValue;
	*suspendMode = d->suspendMode;
	*rs485Level = (uint8_t)d->rs485Level;
	*clockDivider = (int16_t)d->clockDivider;
	return OK;
}

int HidUart_SetPinConfig(void *h, const uint8_t *pins, int32_t useSuspend, int32_t suspendValue,
		int32_t suspendMode, uint8_t rs485Level, int16_t clockDivider) {
	WRITE(h);
	memcpy(d->pins, pins, 13);
	d->useSuspend = useSuspend != 0;
	d->suspendValue = suspendValue;
	d->suspendMode = suspendMode;
	d->rs485Level = rs485Level;
	d->clockDivider = clockDivider;
	return OK;
}

int CP2114_GetPinConfig(void *h, uint8_t *pins, int32_t *useSuspend, int32_t *suspendValue,
		int32_t *suspendMode, int16_t *clockDivider) {
	uint8_t rs485Level;
	HidUart_GetPinConfig(h, pins, useSuspend, suspendValue, suspendMode, &rs485Level, clockDivider);
	pins[13] = dev(h)->pins[13];
	return OK;
}

int CP2114_SetPinConfig(void *h, const uint8_t *pins, int32_t useSuspend, int32_t suspendValue,
		int32_t suspendMode, int16_t clockDivider) {
	int status = HidUart_SetPinConfig(h, pins, useSuspend, suspendValue, suspendMode, 0, clockDivider);
	if (status == OK)
		dev(h)->pins[13] = pins[13];
	return status;
}

int CP2114_GetVersions(void *h, uint8_t *api, uint8_t *firmware, uint8_t *config) {
	*api = 1;
	*firmware = (uint8_t)dev(h)->firmware;
	*config = 1;
	return OK;
}

int CP2114_GetDeviceCaps(void *h, uint8_t *caps) {
	Device *d = dev(h);
	int free = d->otpSize - d->otpUsed;
	caps[0] = (uint8_t)d->bootIndexesLeft;
	caps[1] = (uint8_t)(SLOTS - d->slotCount);
	caps[2] = (uint8_t)d->bootSlot;
	caps[3] = (uint8_t)free;
	caps[4] = (uint8_t)(free >> 8);
	return OK;
}

int CP2114_GetOtpConfig(void *h, uint8_t index, uint8_t *buf) {
	Device *d = dev(h);
	if (index >= SLOTS)
		return INVALID_CONFIG_INDEX;
	if (index >= d->slotCount)
		return CONFIG_NOT_PROGRAMMED;
	int length = slotLength(d, index);
	memcpy(buf, slot(d, index), length > 1024 ? 1024 : length);
	return OK;
}

int CP2114_CreateOtpConfig(void *h, int16_t length, const uint8_t *payload) {
	WRITE(h);
	return addSlot(d, payload, (uint16_t)length);
}

int CP2114_SetBootConfig(void *h, uint8_t index) {
	WRITE(h);
	if (index >= SLOTS)
		return INVALID_CONFIG_INDEX;
	if (d->bootIndexesLeft == 0)
		return BOOT_INDEXES_DEPLETED;
	if (index >= d->slotCount)
		return CONFIG_NOT_PROGRAMMED;
	if (index == d->bootSlot)
		return BOOT_INDEX_UNCHANGED;
	d->bootSlot = index;
	d->bootIndexesLeft--;
	return OK;
}

int CP2114_GetRamConfig(void *h, uint8_t *buf) {
	Device *d = dev(h);
	buf[0] = 32;
	buf[1] = 0;
	memcpy(buf + 2, slot(d, d->bootSlot) + 2, 30);
	return OK;
}

int CP2114_GetDacRegisters(void *h, uint8_t start, uint8_t count, uint8_t *out) {
	Device *d = dev(h);
	int wide = (slot(d, d->bootSlot)[2 + 3] & 0x08) != 0;
	for (int i = 0; i < count; i++) {
		uint16_t value = d->dac[(start + i) & 0xFF];
		if (wide) {
			*out++ = (uint8_t)(value >> 8);
			*out++ = (uint8_t)value;
		} else {
			*out++ = (uint8_t)value;
		}
	}
	return OK;
}

int CP2114_ReadOTP(void *h, int32_t offset, uint8_t *buf, int32_t n) {
	Device *d = dev(h);
	if (offset < OTP_BASE || n < 0 || offset - OTP_BASE + n > d->otpSize)
		return INVALID_PARAMETER;
	memcpy(buf, d->otp + (offset - OTP_BASE), n);
	return OK;
}
