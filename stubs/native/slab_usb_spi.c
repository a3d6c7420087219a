/*
 * Stand-in for the USB-to-SPI library (libslab_usb_spi.so), used in place of the real CP2130
 * chips and their library. It emulates CP2130 devices in memory: one record per device, starting
 * at the factory values, keeping what is written and returning it on the next read.
 *
 * USBSPI_STUB_DEVICES chooses the devices: a comma-separated list of CP2130 entries, each
 * optionally followed by "=serial". It is read again on every GetNumDevices: a device whose entry
 * stays keeps its record; the record of a removed one is forgotten. Unset: one CP2130.
 */
#include "stand_in.h"

#define OK 0x00
#define INVALID_PARAMETER 0x02
#define DEVICE_NOT_FOUND 0x04
#define MAX_DEVICES 16

typedef struct {
	char key[KEY_SIZE];
	char serial[64], manufacturer[64], product[64];
	int vid, pid, power, powerMode, release, transferPriority, lock;
	uint8_t pins[20];
} Device;

static Device pool[MAX_DEVICES];
static Device *present[MAX_DEVICES];
static int presentCount;

#include "slab_usb_spi_factory.h"

static void factory(Device *d, const char *serial) {
	memset(d, 0, sizeof(*d));
	snprintf(d->serial, sizeof d->serial, "%s", serial);
	snprintf(d->manufacturer, sizeof d->manufacturer, "Silicon Laboratories");
	snprintf(d->product, sizeof d->product, "CP2130 HID USB-to-SPI Bridge");
	d->vid = 0x10C4;
	d->pid = 0xEA80;
	d->power = 0x32;
	d->release = 0x0100;
	d->transferPriority = 0x01;
	d->lock = 0xFFFF;
	memcpy(d->pins, FACTORY_PINS_2130, sizeof d->pins);
}


static int makeDevice(void *record, const char *entry, const char *serial) {
	if (strcmp(entry, "CP2130") != 0)
		return 0;
	factory(record, serial);
	return 1;
}

static void enumerate(void) {
	presentCount = listDevices("USBSPI_STUB_DEVICES", "CP2130", "SPI%04d",
			(char *)pool, sizeof(Device), MAX_DEVICES, (void **)present, presentCount, makeDevice);
}

static Device *dev(void *handle) {
	return (Device *)handle;
}


/* A locked device refuses every write. */
#define WRITE(h) Device *d = dev(h); if (d->lock == 0) return INVALID_PARAMETER


int CP213x_GetLibraryVersion(int32_t *major, int32_t *minor, int32_t *release) {
	*major = 1;
	*minor = 0;
	*release = 1;
	return OK;
}

int CP213x_GetNumDevices(int32_t *num) {
	enumerate();
	*num = presentCount;
	return OK;
}

int CP213x_OpenByIndex(int32_t index, void **handle) {
	enumerate();
	if (index < 0 || index >= presentCount)
		return DEVICE_NOT_FOUND;
	*handle = present[index];
	return OK;
}

int CP213x_Close(void *h) {
	return OK;
}

int CP213x_Reset(void *h) {
	return OK;
}

int CP213x_GetSerialString(void *h, char *buf, uint8_t *len) { putString(dev(h)->serial, buf, 30, len); return OK; }
int CP213x_GetManufacturingString(void *h, char *buf, uint8_t *len) { putString(dev(h)->manufacturer, buf, 62, len); return OK; }
int CP213x_GetProductString(void *h, char *buf, uint8_t *len) { putString(dev(h)->product, buf, 62, len); return OK; }
int CP213x_SetSerialString(void *h, const char *s, uint8_t len) { WRITE(h); return takeString(d->serial, 30, s, len); }
int CP213x_SetManufacturingString(void *h, const char *s, uint8_t len) { WRITE(h); return takeString(d->manufacturer, 62, s, len); }
int CP213x_SetProductString(void *h, const char *s, uint8_t len) { WRITE(h); return takeString(d->product, 62, s, len); }

int CP213x_GetUsbConfig(void *h, int32_t *vid, int32_t *pid, uint8_t *power, uint8_t *powerMode,
		int32_t *release, uint8_t *transferPriority) {
	Device *d = dev(h);
	*vid = d->vid;
	*pid = d->pid;
	*power = (uint8_t)d->power;
	*powerMode = (uint8_t)d->powerMode;
	*release = d->release;
	*transferPriority = (uint8_t)d->transferPriority;
	return OK;
}

int CP213x_SetUsbConfig(void *h, int32_t vid, int32_t pid, uint8_t power, uint8_t powerMode,
		int32_t release, uint8_t transferPriority, uint8_t mask) {
	WRITE(h);
	if (mask & 0x01) d->vid = vid & 0xFFFF;
	if (mask & 0x02) d->pid = pid & 0xFFFF;
	if (mask & 0x04) d->power = power;
	if (mask & 0x08) d->powerMode = powerMode;
	if (mask & 0x10) d->release = release & 0xFFFF;
	if (mask & 0x80) d->transferPriority = transferPriority;
	return OK;
}

int CP213x_GetPinConfig(void *h, uint8_t *pins) { memcpy(pins, dev(h)->pins, 20); return OK; }
int CP213x_SetPinConfig(void *h, const uint8_t *pins) { WRITE(h); memcpy(d->pins, pins, 20); return OK; }
int CP213x_GetLock(void *h, int16_t *lock) { *lock = (int16_t)dev(h)->lock; return OK; }
int CP213x_SetLock(void *h, int16_t lock) { WRITE(h); d->lock = (uint16_t)lock; return OK; }
