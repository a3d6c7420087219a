/*
 * Stand-in for the USB-to-SPI library (libslab_usb_spi.so), used in place of the real CP2130
 * chips and their library. It emulates CP2130 devices in memory: one record per device, starting
 * at the factory values, keeping what is written and returning it on the next read.
 *
 * USBSPI_STUB_DEVICES chooses the devices: a comma-separated list of CP2130 entries, each
 * optionally followed by "=serial". It is read again on every GetNumDevices: a device whose entry
 * stays keeps its record; the record of a removed one is forgotten. Unset: one CP2130.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define OK 0x00
#define INVALID_PARAMETER 0x02
#define DEVICE_NOT_FOUND 0x04
#define MAX_DEVICES 16

typedef struct {
	char key[64];
	char serial[64], manufacturer[64], product[64];
	int vid, pid, power, powerMode, release, transferPriority, lock;
	uint8_t pins[20];
} Device;

static Device pool[MAX_DEVICES];
static Device *present[MAX_DEVICES];
static int presentCount;
static char lastSpec[1024] = "\1";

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

static int isPresent(Device *d) {
	for (int i = 0; i < presentCount; i++)
		if (present[i] == d)
			return 1;
	return 0;
}

static void enumerate(void) {
	const char *spec = getenv("USBSPI_STUB_DEVICES");
	if (spec == NULL)
		spec = "CP2130";
	if (strcmp(spec, lastSpec) == 0)
		return;
	snprintf(lastSpec, sizeof lastSpec, "%s", spec);
	char buf[1024];
	snprintf(buf, sizeof buf, "%s", spec);
	presentCount = 0;
	int index = 0;
	for (char *save, *tok = strtok_r(buf, ",", &save); tok && presentCount < MAX_DEVICES;
			tok = strtok_r(NULL, ",", &save), index++) {
		char key[64];
		snprintf(key, sizeof key, "%s#%d", tok, index);
		char serial[64];
		char *eq = strchr(tok, '=');
		if (eq) {
			*eq = 0;
			snprintf(serial, sizeof serial, "%s", eq + 1);
		} else {
			snprintf(serial, sizeof serial, "SPI%04d", index + 1);
		}
		if (strcmp(tok, "CP2130") != 0)
			continue;
		Device *d = NULL;
		for (int i = 0; i < MAX_DEVICES; i++)
			if (strcmp(pool[i].key, key) == 0)
				d = &pool[i];
		for (int i = 0; i < MAX_DEVICES && d == NULL; i++) {
			if (pool[i].key[0] != 0)
				continue;
			d = &pool[i];
			factory(d, serial);
			snprintf(d->key, sizeof d->key, "%s", key);
		}
		if (d == NULL)
			break;
		present[presentCount++] = d;
	}
	/* Records of disconnected devices are forgotten, so their slots serve new devices. */
	for (int i = 0; i < MAX_DEVICES; i++)
		if (!isPresent(&pool[i]))
			pool[i].key[0] = 0;
}

static Device *dev(void *handle) {
	return (Device *)handle;
}

static void putString(const char *text, char *buf, int size, uint8_t *len) {
	int n = (int)strlen(text);
	if (n > size)
		n = size;
	memcpy(buf, text, n);
	if (n < size)
		buf[n] = 0;
	*len = (uint8_t)n;
}

/* A locked device refuses every write. */
#define WRITE(h) Device *d = dev(h); if (d->lock == 0) return INVALID_PARAMETER

static int takeString(char *dest, int max, const char *src, uint8_t len) {
	if (len > max)
		return INVALID_PARAMETER;
	memset(dest, 0, 64);
	memcpy(dest, src, len);
	return OK;
}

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
