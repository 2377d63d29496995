/* Stand-in for the Win32 registry API on Linux: only what the native sources use. */
#ifndef WINDOWS_H
#define WINDOWS_H
#include <stdint.h>

typedef uint16_t WCHAR;
typedef WCHAR *LPWSTR;
typedef const WCHAR *LPCWSTR;
typedef uint8_t BYTE;
typedef uint32_t DWORD;
typedef DWORD REGSAM;
typedef int32_t LONG;
typedef intptr_t LONG_PTR;
typedef struct HKEY__ *HKEY;
typedef HKEY *PHKEY;

#define ERROR_SUCCESS 0L
#define ERROR_FILE_NOT_FOUND 2L
#define ERROR_ACCESS_DENIED 5L
#define ERROR_INVALID_HANDLE 6L
#define ERROR_ALREADY_EXISTS 183L
#define ERROR_MORE_DATA 234L
#define ERROR_NO_MORE_ITEMS 259L
#define ERROR_KEY_DELETED 1018L
#define ERROR_UNSUPPORTED_TYPE 1630L

#define REG_SZ 1
#define REG_EXPAND_SZ 2
#define REG_BINARY 3
#define REG_DWORD 4
#define REG_CREATED_NEW_KEY 1
#define REG_OPENED_EXISTING_KEY 2
#define KEY_READ 0x20019
#define KEY_ALL_ACCESS 0xF003F
#define HKEY_CLASSES_ROOT ((HKEY)(LONG_PTR)(LONG)0x80000000)

LONG RegOpenKeyExW(HKEY, LPCWSTR, DWORD, REGSAM, PHKEY);
LONG RegCreateKeyExW(HKEY, LPCWSTR, DWORD, LPWSTR, DWORD, REGSAM, void *, PHKEY, DWORD *);
LONG RegCloseKey(HKEY);
LONG RegDeleteKeyW(HKEY, LPCWSTR);
LONG RegDeleteTreeW(HKEY, LPCWSTR);
LONG RegFlushKey(HKEY);
LONG RegQueryValueExW(HKEY, LPCWSTR, DWORD *, DWORD *, BYTE *, DWORD *);
LONG RegSetValueExW(HKEY, LPCWSTR, DWORD, DWORD, const BYTE *, DWORD);
LONG RegEnumKeyExW(HKEY, DWORD, LPWSTR, DWORD *, DWORD *, LPWSTR, DWORD *, void *);
LONG RegEnumValueW(HKEY, DWORD, LPWSTR, DWORD *, DWORD *, DWORD *, BYTE *, DWORD *);
LONG RegCopyTreeW(HKEY, LPCWSTR, HKEY);
LONG RegConnectRegistryW(LPCWSTR, HKEY, PHKEY);
#endif
