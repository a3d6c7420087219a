/*
 * Stand-in for the CP210x manufacturing library (libcp210xmanufacturing.so), used in place of
 * the real chips and driver. It emulates CP210x devices in memory: one record per device, starting
 * at the factory values, keeping what is written and returning it on the next read.
 *
 * CP210X_STUB_DEVICES chooses the devices: a comma-separated list of parts (2101, 2102, 2103,
 * 2104, 2105, 2108, 2109), each optionally followed by "=serial". It is read again on every
 * GetNumDevices: a device whose entry stays keeps its record, a removed entry disconnects it and
 * its record is forgotten.
 * Unset: one device of each part.
 */
#include "stand_in.h"

#define OK 0x00
#define INVALID_PARAMETER 0x02
#define DEVICE_NOT_FOUND 0xFF
#define MAX_DEVICES 32

typedef struct {
	char key[KEY_SIZE];
	int part;
	char path[256];
	int vid, pid, version, maxPower, selfPower, locked, flush, eci, sci;
	char serial[64], product[128], manufacturer[64], interfaces[4][64];
	uint8_t baud[384], port[7], dualPort[9], quadPort[73];
	int productMax, serialMax, interfaceMax;
} Device;

static Device pool[MAX_DEVICES];
static int made; /* devices made so far, numbering their paths */
static Device *present[MAX_DEVICES];
static int presentCount;

#include "cp210xmanufacturing_factory.h"

static void factory(Device *d, int part, const char *serial) {
	memset(d, 0, sizeof(*d));
	d->part = part;
	d->vid = 0x10C4;
	d->pid = 0xEA60;
	d->maxPower = 0x32;
	d->version = 0x0100;
	d->productMax = 126;
	d->serialMax = 63;
	snprintf(d->serial, sizeof d->serial, "%s", serial);
	snprintf(d->product, sizeof d->product, "CP21%02X USB to UART Bridge", part);
	memcpy(d->baud, FACTORY_BAUD, sizeof d->baud);
	switch (part) {
	case 0x03:
	case 0x04:
		snprintf(d->product, sizeof d->product, "CP210%d USB to UART Bridge Controller", part);
		d->flush = part == 0x04 ? 0x05 : 0;
		memcpy(d->port, FACTORY_PORT_2103_4, sizeof d->port);
		break;
	case 0x05:
		d->pid = 0xEA70;
		d->flush = 0x33;
		d->eci = 1;
		d->sci = 1;
		d->productMax = 47;
		d->serialMax = 16;
		d->interfaceMax = 32;
		snprintf(d->product, sizeof d->product, "CP2105 Dual USB to UART Bridge Controller");
		snprintf(d->interfaces[0], 64, "Enhanced Com Port");
		snprintf(d->interfaces[1], 64, "Standard Com Port");
		memcpy(d->dualPort, FACTORY_PORT_2105, sizeof d->dualPort);
		break;
	case 0x08:
		d->pid = 0xEA71;
		d->version = 0x0140;
		d->flush = 0x3333;
		d->interfaceMax = 43;
		snprintf(d->manufacturer, sizeof d->manufacturer, "Silicon Labs");
		snprintf(d->product, sizeof d->product, "CP2108 Quad USB to UART Bridge Controller");
		for (int i = 0; i < 4; i++)
			snprintf(d->interfaces[i], 64, "CP2108 Interface %d", i);
		memcpy(d->quadPort, FACTORY_PORT_2108, sizeof d->quadPort);
		break;
	}
}

static int partOf(const char *name) {
	if (strncmp(name, "CP", 2) == 0)
		name += 2;
	int n = (int)strtol(name, NULL, 16);
	switch (n) {
	case 0x2101: case 0x2102: case 0x2103: case 0x2104: case 0x2105: case 0x2108: case 0x2109:
		return n & 0xFF;
	}
	return -1;
}

/* Builds the list of connected devices from the environment, keeping the records of entries that
 * were there before. */

static int makeDevice(void *record, const char *entry, const char *serial) {
	int part = partOf(entry);
	if (part < 0)
		return 0;
	Device *d = record;
	factory(d, part, serial);
	snprintf(d->path, sizeof d->path, "/dev/stub/cp210x/%d-%s", ++made, entry);
	return 1;
}

static void enumerate(void) {
	presentCount = listDevices("CP210X_STUB_DEVICES", "2101,2102,2103,2104,2105,2108,2109", "%04d",
			(char *)pool, sizeof(Device), MAX_DEVICES, (void **)present, presentCount, makeDevice);
}

static Device *dev(void *handle) {
	return (Device *)handle;
}



int CP210x_GetNumDevices(int32_t *num) {
	enumerate();
	*num = presentCount;
	return OK;
}

int CP210x_GetProductString(int32_t index, char *buf, int32_t flags) {
	enumerate();
	if (index < 0 || index >= presentCount)
		return DEVICE_NOT_FOUND;
	if (flags == 0x00)
		putString(present[index]->serial, buf, 63, NULL);
	else if (flags == 0x02)
		putString(present[index]->path, buf, 256, NULL);
	else
		return INVALID_PARAMETER;
	return OK;
}

int CP210x_Open(int32_t index, void **handle) {
	enumerate();
	if (index < 0 || index >= presentCount)
		return DEVICE_NOT_FOUND;
	*handle = present[index];
	return OK;
}

int CP210x_Close(void *handle) {
	return OK;
}

int CP210x_Reset(void *handle) {
	return OK;
}

int CP210x_GetPartNumber(void *h, int32_t *part) { *part = dev(h)->part; return OK; }
int CP210x_GetDeviceVid(void *h, int32_t *v) { *v = dev(h)->vid; return OK; }
int CP210x_GetDevicePid(void *h, int32_t *v) { *v = dev(h)->pid; return OK; }
int CP210x_GetMaxPower(void *h, uint8_t *v) { *v = (uint8_t)dev(h)->maxPower; return OK; }
int CP210x_GetSelfPower(void *h, uint8_t *v) { *v = dev(h)->selfPower ? 1 : 0; return OK; }
int CP210x_GetDeviceVersion(void *h, int32_t *v) { *v = dev(h)->version; return OK; }
int CP210x_GetLockValue(void *h, uint8_t *v) { *v = dev(h)->locked ? 1 : 0; return OK; }
int CP210x_GetFlushBufferConfig(void *h, int32_t *v) { *v = dev(h)->flush; return OK; }

int CP210x_GetDeviceMode(void *h, uint8_t *eci, uint8_t *sci) {
	*eci = (uint8_t)dev(h)->eci;
	*sci = (uint8_t)dev(h)->sci;
	return OK;
}

/* A locked device refuses every write. */
#define WRITE(h) Device *d = dev(h); if (d->locked) return INVALID_PARAMETER

int CP210x_SetVid(void *h, int32_t v) { WRITE(h); d->vid = v & 0xFFFF; return OK; }
int CP210x_SetPid(void *h, int32_t v) { WRITE(h); d->pid = v & 0xFFFF; return OK; }
int CP210x_SetMaxPower(void *h, uint8_t v) { WRITE(h); d->maxPower = v; return OK; }
int CP210x_SetSelfPower(void *h, int32_t v) { WRITE(h); d->selfPower = v != 0; return OK; }
int CP210x_SetDeviceVersion(void *h, int32_t v) { WRITE(h); d->version = v & 0xFFFF; return OK; }
int CP210x_SetLockValue(void *h) { WRITE(h); d->locked = 1; return OK; }
int CP210x_SetFlushBufferConfig(void *h, int64_t v) { WRITE(h); d->flush = (int)v; return OK; }

int CP210x_SetDeviceMode(void *h, uint8_t eci, uint8_t sci) {
	WRITE(h);
	d->eci = eci;
	d->sci = sci;
	return OK;
}

int CP210x_GetDeviceProductString(void *h, char *buf, uint8_t *len, int32_t unicode) {
	putString(dev(h)->product, buf, dev(h)->productMax, len);
	return OK;
}

int CP210x_GetDeviceSerialNumber(void *h, char *buf, uint8_t *len, int32_t unicode) {
	putString(dev(h)->serial, buf, dev(h)->serialMax, len);
	return OK;
}

int CP210x_GetDeviceManufacturerString(void *h, char *buf, uint8_t *len, int32_t unicode) {
	putString(dev(h)->manufacturer, buf, 45, len);
	return OK;
}

int CP210x_GetDeviceInterfaceString(void *h, uint8_t ifc, char *buf, uint8_t *len, int32_t unicode) {
	if (ifc > 3 || dev(h)->interfaceMax == 0)
		return INVALID_PARAMETER;
	/* The caller terminates the text itself at buf[len], so len stays below the buffer size. */
	putString(dev(h)->interfaces[ifc], buf, dev(h)->interfaceMax - 1, len);
	return OK;
}

int CP210x_SetProductString(void *h, const char *s, uint8_t len, int32_t unicode) {
	WRITE(h);
	return takeString(d->product, d->productMax, s, len);
}

int CP210x_SetSerialNumber(void *h, const char *s, uint8_t len, int32_t unicode) {
	WRITE(h);
	return takeString(d->serial, d->serialMax, s, len);
}

int CP210x_SetManufacturerString(void *h, const char *s, uint8_t len, int32_t unicode) {
	WRITE(h);
	return takeString(d->manufacturer, 45, s, len);
}

int CP210x_SetInterfaceString(void *h, uint8_t ifc, const char *s, uint8_t len, int32_t unicode) {
	WRITE(h);
	if (ifc > 3 || d->interfaceMax == 0)
		return INVALID_PARAMETER;
	return takeString(d->interfaces[ifc], d->interfaceMax, s, len);
}

int CP210x_GetBaudRateConfig(void *h, uint8_t *buf) { memcpy(buf, dev(h)->baud, 384); return OK; }
int CP210x_GetPortConfig(void *h, uint8_t *buf) { memcpy(buf, dev(h)->port, 7); return OK; }
int CP210x_GetDualPortConfig(void *h, uint8_t *buf) { memcpy(buf, dev(h)->dualPort, 9); return OK; }
int CP210x_GetQuadPortConfig(void *h, uint8_t *buf) { memcpy(buf, dev(h)->quadPort, 73); return OK; }
int CP210x_SetBaudRateConfig(void *h, const uint8_t *buf) { WRITE(h); memcpy(d->baud, buf, 384); return OK; }
int CP210x_SetPortConfig(void *h, const uint8_t *buf) { WRITE(h); memcpy(d->port, buf, 7); return OK; }
int CP210x_SetDualPortConfig(void *h, const uint8_t *buf) { WRITE(h); memcpy(d->dualPort, buf, 9); return OK; }
int CP210x_SetQuadPortConfig(void *h, const uint8_t *buf) { WRITE(h); memcpy(d->quadPort, buf, 73); return OK; }
