/* The natives of RegistryKeyImpl. A closed key's NULL handle gets ERROR_INVALID_HANDLE from the registry. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "etutils.h"

#define KEY_NATIVE(type, name, ...) \
	JNIEXPORT type JNICALL Java_com_lanronia_javautils_win32_registry_RegistryKeyImpl_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

enum OpenHow { OPEN_EXISTING, CREATE_NEW, CREATE_OR_OPEN };

/* Throws RegistryKeyException("path\\name: Windows error n"); name may be NULL. */
static void throwRegistryKeyException(JNIEnv *env, jstring path, jstring name, LONG error) {
	char message[2048];
	const char *pathText = JNI(GetStringUTFChars, path, NULL), *nameText = name ? JNI(GetStringUTFChars, name, NULL) : NULL;
	snprintf(message, sizeof message, "%s%s%s: Windows error %ld", pathText, nameText ? "\\" : "", nameText ? nameText : "",
		(long)error);
	JNI(ReleaseStringUTFChars, path, pathText);
	if (name)
		JNI(ReleaseStringUTFChars, name, nameText);
	JNI(ThrowNew, JNI(FindClass, REGISTRY_PACKAGE "RegistryKeyException"), message);
}

static WCHAR *newWideString(JNIEnv *env, jstring string) {
	jsize length = string ? JNI(GetStringLength, string) : 0;
	WCHAR *wide = calloc(length + 1, sizeof(WCHAR));
	if (string)
		JNI(GetStringRegion, string, 0, length, (jchar *)wide);
	return wide;
}

static jstring keyPathOf(JNIEnv *env, jobject regKey) {
	return JNI(GetObjectField, regKey, JNI(GetFieldID, JNI(GetObjectClass, regKey), "keyPath", "Ljava/lang/String;"));
}

static jfieldID keyPointerField(JNIEnv *env, jobject regKey) {
	return JNI(GetFieldID, JNI(GetObjectClass, regKey), "etRegistryKeyPtr", "J");
}

HKEY getKeyHandle(JNIEnv *env, jobject regKey, jboolean required) {
	ETRegistryKey *key = (ETRegistryKey *)(intptr_t)JNI(GetLongField, regKey, keyPointerField(env, regKey));
	if (!key && required)
		throwRegistryKeyException(env, keyPathOf(env, regKey), NULL, ERROR_INVALID_HANDLE);
	return key ? key->hKey : NULL;
}

jobject readValue(JNIEnv *env, HKEY hKey, jstring name, enum ValueKind kind, LONG *error) {
	WCHAR *valueName = newWideString(env, name);
	BYTE *data = NULL;
	DWORD type = 0, size;
	jint number = 0;
	jobject value;
	jclass integer = JNI(FindClass, "java/lang/Integer"), valueType = JNI(FindClass, REGISTRY_PACKAGE "EnumValueType"),
		valueData = JNI(FindClass, REGISTRY_PACKAGE "RegistryValueIterator$RegValueData");
	enum ValueKind found;
	if (!(*error = RegQueryValueExW(hKey, valueName, NULL, &type, NULL, &size)))
		*error = RegQueryValueExW(hKey, valueName, NULL, &type, data = malloc(size + 1), &size);
	free(valueName);
	found = type == REG_SZ || type == REG_EXPAND_SZ ? STRING_VALUE : type == REG_DWORD ? INTEGER_VALUE : BINARY_VALUE;
	if (!*error && kind != ANY_VALUE && kind != found)
		*error = ERROR_UNSUPPORTED_TYPE;
	if (*error) {
		free(data);
		return NULL;
	}
	if (found == STRING_VALUE) { /* without its terminating NUL */
		size /= sizeof(jchar);
		value = JNI(NewString, (jchar *)data, size && !((jchar *)data)[size - 1] ? size - 1 : size);
	} else if (found == INTEGER_VALUE) {
		memcpy(&number, data, size < sizeof number ? size : sizeof number);
		value = JNI(CallStaticObjectMethod, integer, JNI(GetStaticMethodID, integer, "valueOf", "(I)Ljava/lang/Integer;"), number);
	} else {
		value = JNI(NewByteArray, size);
		JNI(SetByteArrayRegion, value, 0, size, (jbyte *)data);
	}
	free(data);
	return kind != ANY_VALUE ? value : JNI(NewObject, valueData, JNI(GetMethodID, valueData, "<init>",
		"(Ljava/lang/String;L" REGISTRY_PACKAGE "EnumValueType;Ljava/lang/Object;)V"), name, JNI(CallStaticObjectMethod,
		valueType, JNI(GetStaticMethodID, valueType, "valueOf", "(I)L" REGISTRY_PACKAGE "EnumValueType;"), (jint)type), value);
}

static jboolean succeeded(JNIEnv *env, jobject self, jstring name, LONG error) {
	if (error)
		throwRegistryKeyException(env, keyPathOf(env, self), name, error);
	return !error;
}

static jmethodID methodOf(JNIEnv *env, jobject object, const char *name, const char *signature) {
	return JNI(GetMethodID, JNI(GetObjectClass, object), name, signature);
}

static HKEY rootKeyOf(JNIEnv *env, jobject hKey) {
	return (HKEY)(LONG_PTR)JNI(CallLongMethod, hKey, methodOf(env, hKey, "value", "()J"));
}

static REGSAM accessOf(JNIEnv *env, jobject mode) {
	return (REGSAM)JNI(CallIntMethod, mode, methodOf(env, mode, "value", "()I"));
}

static jlong wrapKey(HKEY hKey) {
	ETRegistryKey *key = malloc(sizeof *key);
	key->hKey = hKey;
	return (jlong)(intptr_t)key;
}

static LONG openPath(JNIEnv *env, HKEY hKey, jstring path, REGSAM access, enum OpenHow how, HKEY *result) {
	DWORD disposition = REG_CREATED_NEW_KEY;
	WCHAR *text = newWideString(env, path);
	LONG error = how == OPEN_EXISTING ? RegOpenKeyExW(hKey, text, 0, access, result)
		: RegCreateKeyExW(hKey, text, 0, NULL, 0, access, NULL, result, &disposition);
	free(text);
	if (!error && how == CREATE_NEW && disposition == REG_OPENED_EXISTING_KEY && !RegCloseKey(*result))
		error = ERROR_ALREADY_EXISTS;
	return error;
}

static jlong createKey(JNIEnv *env, jstring host, jobject hKey, jstring subKeyPath, jobject mode) {
	HKEY root = rootKeyOf(env, hKey), result;
	WCHAR *machine = newWideString(env, host);
	LONG error = host ? RegConnectRegistryW(machine, root, &root) : ERROR_SUCCESS;
	free(machine);
	result = root;
	if (!error && subKeyPath)
		error = openPath(env, root, subKeyPath, accessOf(env, mode), OPEN_EXISTING, &result);
	if (host && subKeyPath)
		RegCloseKey(root);
	if (!error)
		return wrapKey(result);
	throwRegistryKeyException(env, JNI(CallObjectMethod, hKey, methodOf(env, hKey, "name", "()Ljava/lang/String;")),
		subKeyPath, error);
	return 0;
}

KEY_NATIVE(jlong, createETRegistryKey__Lcom_lanronia_javautils_win32_registry_EnumHKey_2, jobject hKey) {
	return createKey(env, NULL, hKey, NULL, NULL);
}

KEY_NATIVE(jlong, createETRegistryKey__Lcom_lanronia_javautils_win32_registry_EnumHKey_2Ljava_lang_String_2Lcom_lanronia_javautils_win32_registry_EnumKeyAccess_2, jobject hKey, jstring subKeyPath, jobject mode) {
	return createKey(env, NULL, hKey, subKeyPath, mode);
}

KEY_NATIVE(jlong, createETRegistryKey__Ljava_lang_String_2Lcom_lanronia_javautils_win32_registry_EnumHKey_2, jstring host, jobject hKey) {
	return createKey(env, host, hKey, NULL, NULL);
}

KEY_NATIVE(jlong, createETRegistryKey__Ljava_lang_String_2Lcom_lanronia_javautils_win32_registry_EnumHKey_2Ljava_lang_String_2Lcom_lanronia_javautils_win32_registry_EnumKeyAccess_2, jstring host, jobject hKey, jstring subKeyPath, jobject mode) {
	return createKey(env, host, hKey, subKeyPath, mode);
}

static jobject openSubKey(JNIEnv *env, jobject self, jstring subKeyPath, jobject mode, enum OpenHow how) {
	HKEY result;
	LONG error = openPath(env, getKeyHandle(env, self, JNI_FALSE), subKeyPath, accessOf(env, mode), how, &result);
	jclass keyClass = JNI(FindClass, REGISTRY_PACKAGE "RegistryKeyImpl");
	jmethodID concat = JNI(GetMethodID, JNI(FindClass, "java/lang/String"), "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	if (!succeeded(env, self, subKeyPath, error))
		return NULL;
	return JNI(NewObject, keyClass, JNI(GetMethodID, keyClass, "<init>", "(JLjava/lang/String;)V"), wrapKey(result),
		JNI(CallObjectMethod, JNI(CallObjectMethod, keyPathOf(env, self), concat, JNI(NewStringUTF, "\\")), concat, subKeyPath));
}

KEY_NATIVE(jobject, openKey, jstring subKeyPath, jobject mode) {
	return openSubKey(env, self, subKeyPath, mode, OPEN_EXISTING);
}

KEY_NATIVE(jobject, createKey, jstring subKeyPath, jobject mode) {
	return openSubKey(env, self, subKeyPath, mode, CREATE_NEW);
}

KEY_NATIVE(jobject, createOrOpenKey, jstring subKeyPath, jobject mode) {
	return openSubKey(env, self, subKeyPath, mode, CREATE_OR_OPEN);
}

static void deleteSubKey(JNIEnv *env, jobject self, jstring subKeyPath, LONG (*remove)(HKEY, LPCWSTR)) {
	WCHAR *path = newWideString(env, subKeyPath);
	succeeded(env, self, subKeyPath, remove(getKeyHandle(env, self, JNI_FALSE), path));
	free(path);
}

KEY_NATIVE(void, deleteKey, jstring subKeyPath) {
	deleteSubKey(env, self, subKeyPath, RegDeleteKeyW);
}

KEY_NATIVE(void, deleteKeyAndSubkeys, jstring subKeyPath) {
	deleteSubKey(env, self, subKeyPath, RegDeleteTreeW);
}

KEY_NATIVE(jboolean, hasSubKey, jstring subKeyPath, jobject mode) {
	HKEY result;
	LONG error = openPath(env, getKeyHandle(env, self, JNI_FALSE), subKeyPath, accessOf(env, mode), OPEN_EXISTING, &result);
	if (!error)
		RegCloseKey(result);
	return error == ERROR_FILE_NOT_FOUND ? JNI_FALSE : succeeded(env, self, subKeyPath, error);
}

KEY_NATIVE(void, flushKey) {
	succeeded(env, self, NULL, RegFlushKey(getKeyHandle(env, self, JNI_FALSE)));
}

static jobject query(JNIEnv *env, jobject self, jstring name, enum ValueKind kind) {
	LONG error;
	jobject value = readValue(env, getKeyHandle(env, self, JNI_FALSE), name, kind, &error);
	if (error != ERROR_FILE_NOT_FOUND)
		succeeded(env, self, name, error);
	return value;
}

KEY_NATIVE(jobject, queryValue, jstring name) {
	return query(env, self, name, ANY_VALUE);
}

KEY_NATIVE(jstring, queryStringValue, jstring name) {
	return query(env, self, name, STRING_VALUE);
}

KEY_NATIVE(jobject, queryIntegerValue, jstring name) {
	return query(env, self, name, INTEGER_VALUE);
}

KEY_NATIVE(jbyteArray, queryBinaryValue, jstring name) {
	return query(env, self, name, BINARY_VALUE);
}

static void store(JNIEnv *env, jobject self, jstring name, DWORD type, const void *data, DWORD size) {
	WCHAR *valueName = newWideString(env, name);
	succeeded(env, self, name, RegSetValueExW(getKeyHandle(env, self, JNI_FALSE), valueName, 0, type, data, size));
	free(valueName);
}

/* Stored with its terminating NUL, as Windows expects. */
KEY_NATIVE(void, setValue__Ljava_lang_String_2Ljava_lang_String_2, jstring name, jstring value) {
	WCHAR *text = newWideString(env, value);
	store(env, self, name, REG_SZ, text, (JNI(GetStringLength, value) + 1) * sizeof(WCHAR));
	free(text);
}

KEY_NATIVE(void, setValue__Ljava_lang_String_2Ljava_lang_Integer_2, jstring name, jobject value) {
	jint number = JNI(CallIntMethod, value, methodOf(env, value, "intValue", "()I"));
	store(env, self, name, REG_DWORD, &number, sizeof number);
}

KEY_NATIVE(void, setValue__Ljava_lang_String_2_3B, jstring name, jbyteArray value) {
	jbyte *bytes = JNI(GetByteArrayElements, value, NULL);
	store(env, self, name, REG_BINARY, bytes, JNI(GetArrayLength, value));
	JNI(ReleaseByteArrayElements, value, bytes, JNI_ABORT);
}

/* Copies sourcePath under the local root hSrcKey to destinationPath here; move then deletes the source. */
static jboolean copy(JNIEnv *env, jobject self, jobject hSrcKey, jstring sourcePath, jstring destinationPath, jboolean move) {
	HKEY hKey = getKeyHandle(env, self, JNI_TRUE), root, source, destination;
	WCHAR *from;
	LONG error;
	if (!hKey)
		return JNI_FALSE;
	root = rootKeyOf(env, hSrcKey);
	from = newWideString(env, sourcePath);
	if (!(error = RegOpenKeyExW(root, from, 0, KEY_READ, &source))) {
		error = openPath(env, hKey, destinationPath, KEY_ALL_ACCESS, CREATE_OR_OPEN, &destination);
		if (!error) {
			error = RegCopyTreeW(source, NULL, destination);
			RegCloseKey(destination);
		}
		RegCloseKey(source);
		if (!error && move)
			error = RegDeleteTreeW(root, from);
	}
	free(from);
	return error != ERROR_FILE_NOT_FOUND && succeeded(env, self, destinationPath, error);
}

KEY_NATIVE(jboolean, copyBranch, jobject hSrcKey, jstring sourcePath, jstring destinationPath) {
	return copy(env, self, hSrcKey, sourcePath, destinationPath, JNI_FALSE);
}

KEY_NATIVE(jboolean, renameBranch, jobject hSrcKey, jstring sourcePath, jstring destinationPath) {
	return copy(env, self, hSrcKey, sourcePath, destinationPath, JNI_TRUE);
}

KEY_NATIVE(void, nativeCloseKey) {
	ETRegistryKey *key = (ETRegistryKey *)(intptr_t)JNI(GetLongField, self, keyPointerField(env, self));
	if (key)
		succeeded(env, self, NULL, RegCloseKey(key->hKey));
	free(key);
	JNI(SetLongField, self, keyPointerField(env, self), 0);
}
