/* The natives of RegistryKeyIterator and RegistryValueIterator. */
#include "etutils.h"

#define ITERATOR_NATIVE(type, name, ...) \
	JNIEXPORT type JNICALL Java_com_lanronia_javautils_win32_registry_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define MAX_NAME_LENGTH 16384

/* The iterators keep in etIteratorPtr one more than the index of their next entry, or 0 once done, so
   no native memory is held; each step reads the handle of their key anew. */
static jlong createIterator(JNIEnv *env, jobject regKey, jboolean required) {
	return getKeyHandle(env, regKey, required) != NULL;
}

/* Whether the cursor has an entry; given entry, reads it and moves past. */
static jboolean step(JNIEnv *env, jobject self, jboolean values, jobject *entry) {
	jclass iteratorClass = JNI(GetObjectClass, self);
	jfieldID field = JNI(GetFieldID, iteratorClass, "etIteratorPtr", "J");
	jlong position = JNI(GetLongField, self, field);
	HKEY hKey = position ? getKeyHandle(env, JNI(GetObjectField, self,
		JNI(GetFieldID, iteratorClass, "regKey", "L" REGISTRY_PACKAGE "RegistryKeyImpl;")), JNI_FALSE) : NULL;
	WCHAR name[MAX_NAME_LENGTH], className[MAX_NAME_LENGTH];
	DWORD nameLength = MAX_NAME_LENGTH, classLength = MAX_NAME_LENGTH;
	LONG error = !hKey ? ERROR_NO_MORE_ITEMS : values
		? RegEnumValueW(hKey, position - 1, name, &nameLength, NULL, NULL, NULL, NULL)
		: RegEnumKeyExW(hKey, position - 1, name, &nameLength, NULL, className, &classLength, NULL);
	jclass keyData = JNI(FindClass, REGISTRY_PACKAGE "RegistryKeyIterator$RegKeyData");
	if (!error && entry && values)
		*entry = readValue(env, hKey, JNI(NewString, name, nameLength), ANY_VALUE, &error);
	else if (!error && entry)
		*entry = JNI(NewObject, keyData, JNI(GetMethodID, keyData, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"),
			JNI(NewString, name, nameLength), JNI(NewString, className, classLength));
	if (error || entry)
		JNI(SetLongField, self, field, error ? 0 : position + 1);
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
