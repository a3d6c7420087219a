/*
 * Shared by the device stand-ins (see each .c file): the list of connected devices, chosen by an
 * environment variable, and the copying of strings to and from the Java caller.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEY_SIZE 64

/* Sets a record to the factory values of the device an entry names; 0 for an unserved entry. */
typedef int (*MakeDevice)(void *record, const char *entry, const char *serial);

/*
 * Fills present with the devices of the list in the variable (comma-separated entries, each
 * optionally followed by "=serial"), or of the defaults when it is unset, and returns their
 * count. Each record of the pool starts with its key (char[KEY_SIZE]). A device whose entry stays
 * keeps its record; the records of removed ones are forgotten, so their slots serve new devices.
 * A device without a serial gets its place in the list, in serialFormat.
 */
static int listDevices(const char *variable, const char *defaults, const char *serialFormat,
		char *pool, size_t size, int max, void **present, int count, MakeDevice make) {
	static char last[1024] = "\1";
	const char *spec = getenv(variable);
	if (spec == NULL)
		spec = defaults;
	if (strcmp(spec, last) == 0)
		return count;
	snprintf(last, sizeof last, "%s", spec);
	char buf[1024];
	snprintf(buf, sizeof buf, "%s", spec);
	count = 0;
	int index = 0;
	for (char *save, *tok = strtok_r(buf, ",", &save); tok && count < max;
			tok = strtok_r(NULL, ",", &save), index++) {
		char key[KEY_SIZE], serial[64];
		snprintf(key, sizeof key, "%s#%d", tok, index);
		char *eq = strchr(tok, '=');
		if (eq) {
			*eq = 0;
			snprintf(serial, sizeof serial, "%s", eq + 1);
		} else {
			snprintf(serial, sizeof serial, serialFormat, index + 1);
		}
		char *record = NULL;
		for (int i = 0; i < max; i++)
			if (strcmp(pool + i * size, key) == 0)
				record = pool + i * size;
		for (int i = 0; i < max && record == NULL; i++) {
			if (pool[i * size] != 0)
				continue;
			if (!make(pool + i * size, tok, serial))
				break;
			record = pool + i * size;
			snprintf(record, KEY_SIZE, "%s", key);
		}
		if (record != NULL)
			present[count++] = record;
	}
	for (int i = 0; i < max; i++) {
		int kept = 0;
		for (int j = 0; j < count; j++)
			kept |= present[j] == pool + i * size;
		if (!kept)
			pool[i * size] = 0;
	}
	return count;
}

/* Copies text into the caller's buffer of the given size, with its NUL where it fits. */
static void putString(const char *text, char *buf, int size, uint8_t *len) {
	int n = (int)strlen(text);
	if (n > size)
		n = size;
	memcpy(buf, text, n);
	if (n < size)
		buf[n] = 0;
	if (len)
		*len = (uint8_t)n;
}

/* Takes the caller's text of len bytes, its NUL counted, into dest; max is the part's limit. */
static int takeString(char *dest, int max, const char *src, uint8_t len) {
	if (len > max)
		return 0x02;
	memcpy(dest, src, len);
	dest[len] = 0;
	return 0;
}
