/* Stand-in for the Win32 registry API (advapi32) on Linux: each machine's registry in memory. Deleted keys
   stay allocated, so their handles answer ERROR_KEY_DELETED. */
#include <stdlib.h>
#include <string.h>
#include <wctype.h>
#include "windows.h"

/* A key, or a value in its key's list of values. */
typedef struct Node {
	WCHAR *name, *className;
	DWORD type, size;
	BYTE *data;
	struct Node *parent, *subkeys, *values, *next;
	int deleted;
} Node;

/* Its subkeys are the machines, the local one named "", and theirs the predefined roots. */
static Node machines;

static const BYTE predefinedCodes[] = {0, 1, 2, 3, 4, 5, 6, 0x50, 0x60};

static size_t length(LPCWSTR s) {
	size_t n = 0;
	while (s && s[n])
		n++;
	return n;
}

static WCHAR *copyString(LPCWSTR s, size_t n) {
	WCHAR *copy = calloc(n + 1, sizeof(WCHAR));
	return n ? memcpy(copy, s, n * sizeof(WCHAR)) : copy;
}

/* Finds, or with create adds, the node named by the first n characters of name. */
static Node *find(Node **list, LPCWSTR name, size_t n, int create, Node *parent) {
	size_t i;
	for (; *list; list = &(*list)->next) {
		for (i = 0; i < n && (*list)->name[i] && towlower((*list)->name[i]) == towlower(name[i]); i++);
		if (i == n && !(*list)->name[n])
			return *list;
	}
	if (create) {
		*list = calloc(1, sizeof(Node));
		(*list)->name = copyString(name, n);
		(*list)->parent = parent;
	}
	return *list;
}

static Node *rootOf(LPCWSTR machineName, HKEY hKey) {
	uintptr_t code = (uintptr_t)hKey - (uintptr_t)HKEY_CLASSES_ROOT;
	WCHAR rootName[1] = {(WCHAR)(code + 1)};
	Node *machine;
	if (code > 0x60 || !memchr(predefinedCodes, (int)code, sizeof predefinedCodes))
		return NULL;
	machine = find(&machines.subkeys, machineName, length(machineName), 1, &machines);
	return find(&machine->subkeys, rootName, 1, 1, machine);
}

static LONG resolve(HKEY hKey, Node **key) {
	*key = rootOf(NULL, hKey);
	if (!*key)
		*key = (Node *)hKey;
	return !*key ? ERROR_INVALID_HANDLE : (*key)->deleted ? ERROR_KEY_DELETED : ERROR_SUCCESS;
}

/* With a disposition to fill, adds the missing keys. */
static LONG walk(HKEY hKey, LPCWSTR subKey, LPCWSTR className, PHKEY result, DWORD *disposition) {
	Node *key, *next;
	LONG error = resolve(hKey, &key);
	size_t n;
	if (disposition)
		*disposition = REG_OPENED_EXISTING_KEY;
	for (; !error && subKey && *subKey; subKey += subKey[n] ? n + 1 : n, key = next) {
		for (n = 0; subKey[n] && subKey[n] != '\\'; n++);
		if (!(next = find(&key->subkeys, subKey, n, disposition != NULL, key)))
			return ERROR_FILE_NOT_FOUND;
		if (!next->className) {
			next->className = subKey[n] ? copyString(NULL, 0) : copyString(className, length(className));
			*disposition = REG_CREATED_NEW_KEY;
		}
	}
	if (!error)
		*result = (HKEY)key;
	return error;
}

LONG RegOpenKeyExW(HKEY hKey, LPCWSTR subKey, DWORD options, REGSAM samDesired, PHKEY result) {
	return walk(hKey, subKey, NULL, result, NULL);
}

LONG RegCreateKeyExW(HKEY hKey, LPCWSTR subKey, DWORD reserved, LPWSTR className, DWORD options,
	REGSAM samDesired, void *security, PHKEY result, DWORD *disposition) {
	DWORD created;
	return walk(hKey, subKey, className, result, disposition ? disposition : &created);
}

LONG RegCloseKey(HKEY hKey) {
	return hKey ? ERROR_SUCCESS : ERROR_INVALID_HANDLE;
}

LONG RegFlushKey(HKEY hKey) {
	Node *key;
	return resolve(hKey, &key);
}

static void markDeleted(Node *key) {
	key->deleted = 1;
	for (key = key->subkeys; key; key = key->next)
		markDeleted(key);
}

static LONG removeKey(HKEY hKey, LPCWSTR subKey, int withSubkeys) {
	HKEY handle;
	Node *key, **link;
	LONG error = walk(hKey, subKey, NULL, &handle, NULL);
	if (error)
		return error;
	key = (Node *)handle;
	if (key->parent->parent == &machines || (key->subkeys && !withSubkeys))
		return ERROR_ACCESS_DENIED;
	for (link = &key->parent->subkeys; *link != key; link = &(*link)->next);
	*link = key->next;
	markDeleted(key);
	return ERROR_SUCCESS;
}

LONG RegDeleteKeyW(HKEY hKey, LPCWSTR subKey) {
	return removeKey(hKey, subKey, 0);
}

LONG RegDeleteTreeW(HKEY hKey, LPCWSTR subKey) {
	return removeKey(hKey, subKey, 1);
}

/* A NULL data buffer asks only for the type and size. */
static LONG giveValue(Node *value, DWORD *type, BYTE *data, DWORD *dataSize) {
	LONG error = data && *dataSize < value->size ? ERROR_MORE_DATA : ERROR_SUCCESS;
	if (data && !error)
		memcpy(data, value->data, value->size);
	if (type)
		*type = value->type;
	if (dataSize)
		*dataSize = value->size;
	return error;
}

LONG RegQueryValueExW(HKEY hKey, LPCWSTR valueName, DWORD *reserved, DWORD *type, BYTE *data, DWORD *dataSize) {
	Node *key, *value = NULL;
	LONG error = resolve(hKey, &key);
	if (!error && !(value = find(&key->values, valueName, length(valueName), 0, key)))
		error = ERROR_FILE_NOT_FOUND;
	return error ? error : giveValue(value, type, data, dataSize);
}

LONG RegSetValueExW(HKEY hKey, LPCWSTR valueName, DWORD reserved, DWORD type, const BYTE *data, DWORD dataSize) {
	Node *key, *value;
	LONG error = resolve(hKey, &key);
	if (error)
		return error;
	value = find(&key->values, valueName, length(valueName), 1, key);
	free(value->data);
	value->data = memcpy(malloc(dataSize + 1), data, dataSize);
	value->type = type;
	value->size = dataSize;
	return ERROR_SUCCESS;
}

static LONG giveName(LPCWSTR source, LPWSTR name, DWORD *nameLength) {
	size_t n = length(source);
	if (n >= *nameLength)
		return ERROR_MORE_DATA;
	memcpy(name, source, (n + 1) * sizeof(WCHAR));
	*nameLength = n;
	return ERROR_SUCCESS;
}

static LONG nth(HKEY hKey, int values, DWORD index, Node **found) {
	Node *key;
	LONG error = resolve(hKey, &key);
	for (*found = error ? NULL : values ? key->values : key->subkeys; *found && index; index--)
		*found = (*found)->next;
	return error ? error : *found ? ERROR_SUCCESS : ERROR_NO_MORE_ITEMS;
}

LONG RegEnumKeyExW(HKEY hKey, DWORD index, LPWSTR name, DWORD *nameLength, DWORD *reserved,
	LPWSTR className, DWORD *classLength, void *lastWriteTime) {
	Node *subkey;
	LONG error = nth(hKey, 0, index, &subkey);
	if (!error)
		error = giveName(subkey->name, name, nameLength);
	return error || !className ? error : giveName(subkey->className, className, classLength);
}

LONG RegEnumValueW(HKEY hKey, DWORD index, LPWSTR valueName, DWORD *nameLength, DWORD *reserved,
	DWORD *type, BYTE *data, DWORD *dataSize) {
	Node *value;
	LONG error = nth(hKey, 1, index, &value);
	if (!error)
		error = giveName(value->name, valueName, nameLength);
	return error ? error : giveValue(value, type, data, dataSize);
}

static void copyInto(Node *source, Node *destination) {
	Node *node;
	HKEY copy;
	DWORD disposition;
	for (node = source->values; node; node = node->next)
		RegSetValueExW((HKEY)destination, node->name, 0, node->type, node->data, node->size);
	for (node = source->subkeys; node; node = node->next)
		if (!walk((HKEY)destination, node->name, node->className, &copy, &disposition))
			copyInto(node, (Node *)copy);
}

LONG RegCopyTreeW(HKEY source, LPCWSTR subKey, HKEY destination) {
	HKEY from;
	Node *to;
	LONG error = walk(source, subKey, NULL, &from, NULL);
	if (!error)
		error = resolve(destination, &to);
	if (!error)
		copyInto((Node *)from, to);
	return error;
}

/* Contacts no machine. */
LONG RegConnectRegistryW(LPCWSTR machineName, HKEY hKey, PHKEY result) {
	*result = (HKEY)rootOf(machineName, hKey);
	return *result ? ERROR_SUCCESS : ERROR_INVALID_HANDLE;
}
