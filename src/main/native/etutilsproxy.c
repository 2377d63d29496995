/* The natives of RegistryKeyIterator and RegistryValueIterator. */
#include <stdlib.h>
#include "etutils.h"

#define ITERATOR_NATIVE(type, name, ...) \
	JNIEXPORT type JNICALL Java_com_lanronia_javautils_win32_registry_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define MAX_NAME_LENGTH 16384

/* The native cursor whose address the iterators keep in etIteratorPtr. */
typedef struct {
	HKEY hKey;
	DWORD index;
} ETIterator;

static jlong createIterator(JNIEnv *env, jobject regKey, jboolean required) {
	HKEY hKey = getKeyHandle(env, regKey, required);
	ETIterator *iterator = hKey ? calloc(1, sizeof(ETIterator)) : NULL;
	if (iterator)
		iterator->hKey = hKey;
	return (jlong)(intptr_t)iterator;
}

/* Whether the cursor has an entry; given entry, reads it and moves past. At the end the cursor is freed. */
static jboolean step(JNIEnv *env, jobject self, jboolean values, jobject *entry) {
	jfieldID field = JNI(GetFieldID, JNI(GetObjectClass, self), "etIteratorPtr", "J");
	ETIterator *iterator = (ETIterator *)(intptr_t)JNI(GetLongField, self, field);
	WCHAR name[MAX_NAME_LENGTH], className[MAX_NAME_LENGTH];
	DWORD nameLength = MAX_NAME_LENGTH, classLength = MAX_NAME_LENGTH;
	LONG error = !iterator ? ERROR_NO_MORE_ITEMS : values
		? RegEnumValueW(iterator->hKey, iterator->index, name, &nameLength, NULL, NULL, NULL, NULL)
		: RegEnumKeyExW(iterator->hKey, iterator->index, name, &nameLength, NULL, className, &classLength, NULL);
	jclass keyData = JNI(FindClass, REGISTRY_PACKAGE "RegistryKeyIterator$RegKeyData");
	if (!error && entry && values)
		*entry = readValue(env, iterator->hKey, JNI(NewString, name, nameLength), ANY_VALUE, &error);
	else if (!error && entry)
		*entry = JNI(NewObject, keyData, JNI(GetMethodID, keyData, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"),
			JNI(NewString, name, nameLength), JNI(NewString, className, classLength));
	if (!error && entry)
		iterator->index++;
	if (error) {
		free(iterator);
		JNI(SetLongField, self, field, 0);
	}
	if (error && entry)
		JNI(ThrowNew, JNI(FindClass, "java/util/NoSuchElementException"), NULL);
	return !error;
}

static jobject next(JNIEnv *env, jobject self, jboolean values) {
	jobject entry = NULL;
	step(env, self, values, &entry);
	return entry;
}

ITERATOR_NATIVE(jlong, RegistryKeyIterator_createIterator, jobject regKey) {
	return createIterator(env, regKey, JNI_FALSE);
}

ITERATOR_NATIVE(jboolean, RegistryKeyIterator_getHasNext) {
	return step(env, self, JNI_FALSE, NULL);
}

ITERATOR_NATIVE(jobject, RegistryKeyIterator_getNext) {
	return next(env, self, JNI_FALSE);
}

ITERATOR_NATIVE(jlong, RegistryValueIterator_createIterator, jobject regKey) {
	return createIterator(env, regKey, JNI_TRUE);
}

ITERATOR_NATIVE(jboolean, RegistryValueIterator_getHasNext) {
	return step(env, self, JNI_TRUE, NULL);
}

ITERATOR_NATIVE(jobject, RegistryValueIterator_getNext) {
	return next(env, self, JNI_TRUE);
}
