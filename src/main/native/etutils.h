/* Shared by etutilsd and etutilsproxyd. */
#ifndef ETUTILS_H
#define ETUTILS_H
#include <jni.h>
#include <windows.h>

#define REGISTRY_PACKAGE "com/lanronia/javautils/win32/registry/"
#define JNI(function, ...) (*env)->function(env, __VA_ARGS__)

enum ValueKind { STRING_VALUE, INTEGER_VALUE, BINARY_VALUE, ANY_VALUE };

/* The native key object whose address RegistryKeyImpl keeps in etRegistryKeyPtr. */
typedef struct {
	HKEY hKey;
} ETRegistryKey;

/* NULL once the key is closed, which then throws if required is set. */
HKEY getKeyHandle(JNIEnv *env, jobject regKey, jboolean required);

/* A String (REG_SZ, REG_EXPAND_SZ), Integer (REG_DWORD) or byte[] (other types) of that kind, or for
   ANY_VALUE RegValueData(name, type, value); NULL after an error. */
jobject readValue(JNIEnv *env, HKEY hKey, jstring name, enum ValueKind kind, LONG *error);
#endif
