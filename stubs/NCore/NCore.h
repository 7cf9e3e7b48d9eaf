/*
 * Stand-in for the maker's native NCore runtime, which cannot be had: the contract between the
 * Java classes (com.pelnenor.*) and this stand-in, included by every stand-in file.
 *
 * Results: every function returns an int; 0 or more is success, a negative value is one of the
 * error codes below (com.pelnenor.lang.NResult maps each to a Java exception).
 * Java boolean results and out-parameters are 32-bit ints (NBool); a boolean argument is only
 * good in its low byte (NBoolArg), since JNA's direct mapping leaves the rest of the register as
 * it was. NativeSize is size_t.
 * Objects: every object starts with an NObject header (reference count, type, owner). Types are
 * objects too, static and never freed, with a name and a base type.
 * Strings (HNString) are NUL-terminated UTF-8; the ones handed out are freed with NFree.
 * Durations (time stamps, lengths, positions) are in 100-nanosecond units (N_TICKS_PER_SECOND).
 */
#ifndef N_CORE_H_INCLUDED
#define N_CORE_H_INCLUDED

#include <stddef.h>
#include <stdint.h>

#define N_OK 0
#define N_E_FAILED -1
#define N_E_ARGUMENT -2
#define N_E_ARGUMENT_NULL -3
#define N_E_ARGUMENT_OUT_OF_RANGE -4
#define N_E_INDEX_OUT_OF_RANGE -5
#define N_E_INVALID_OPERATION -6
#define N_E_NOT_SUPPORTED -7
#define N_E_BAD_FORMAT -8
#define N_E_OUT_OF_MEMORY -9
#define N_E_OVERFLOW -10
#define N_E_IO -11
#define N_E_FILE_NOT_FOUND -12
#define N_E_END_OF_STREAM -13

#define N_TICKS_PER_SECOND 10000000LL

typedef int NResult;
typedef int32_t NBool;
typedef uint8_t NBoolArg;
typedef char *HNString;

typedef struct NType_ NType;
typedef struct NObject_ NObject, *HNObject;

struct NObject_ {
	int refCount; /* negative: a static object that is never freed */
	const NType *type;
	HNObject owner; /* not counted: an owner drops its children before it goes */
};

/* Frees what an object of exactly this type (not its base types) holds; NULL if nothing. */
typedef void (*NDisposeProc)(HNObject hObject);

struct NType_ {
	NObject header;
	const char *name;
	const NType *baseType;
	NDisposeProc dispose;
};

extern NType NTypeNType, NObjectNType, NModuleNType, NBufferNType, NArrayNType, NStreamNType;

/* Defines a static type object and the ...TypeOf function that hands it out. */
#define N_DEFINE_TYPE(var, typeOfName, name, base, dispose) \
	NType var = { { -1, &NTypeNType, NULL }, name, base, dispose }; \
	NResult typeOfName(HNObject *rhValue) { return NTypeGet(&var, rhValue); }

NResult NTypeGet(NType *type, HNObject *rhValue);
NBool NTypeIsA(const NType *type, const NType *baseType);

/* A new object of the given type and size (zeroed), with one reference. NULL without memory. */
void *NObjectCreate(const NType *type, size_t size);
HNObject NObjectRef(HNObject hObject);
void NObjectUnref(HNObject hObject);
NBool NObjectIsA(HNObject hObject, const NType *type);

/* The runtime's free, for strings and arrays handed out. */
void NFree(void *ptr);
/* A copy of the text, or of the formatted text, that the caller frees with NFree. */
NResult NStringCreate(const char *value, HNString *rhValue);
NResult NStringFormat(HNString *rhValue, const char *format, ...) __attribute__((format(printf, 2, 3)));
/* For the ToStringN functions: NULL or "" takes the default text, "X" (or "x") the value in hex. */
NResult NFormatCheck(HNString hFormat, NBool *pHex, NBool *pLower);

/* A memory buffer: its own bytes, or bytes that another object (holder) keeps alive. */
typedef struct NBuffer_ {
	NObject header;
	uint8_t *data;
	size_t size;
	HNObject holder;
} NBuffer, *HNBuffer;

NResult NBufferCreate(size_t size, HNObject *rhValue);
NResult NBufferCreateCopy(const void *data, size_t size, HNObject *rhValue);
NResult NBufferCreateWrapper(void *data, size_t size, HNObject holder, HNObject *rhValue);
/* Checks that hBuffer is an NBuffer and gives its bytes. */
NResult NBufferGet(HNObject hBuffer, uint8_t **pData, size_t *pSize);

/* A typed array of values; element types as in NArrayElementType. */
typedef enum { N_AET_BYTE = 1, N_AET_SHORT, N_AET_INT, N_AET_LONG, N_AET_FLOAT, N_AET_DOUBLE } NArrayElementType;
typedef struct NArray_ {
	NObject header;
	int elementType;
	int count;
	void *data;
} NArray;

NResult NArrayCreate(int elementType, const void *data, int count, HNObject *rhValue);
size_t NArrayElementSize(int elementType);

/* A stream over the caller's read or write procedure (a Java stream or channel). A read gives the
 * bytes read in *pRead, 0 at the end of the stream. */
typedef NResult (*NStreamReadProc)(void *buffer, size_t size, size_t *pRead);
typedef NResult (*NStreamWriteProc)(const void *buffer, size_t size);
typedef struct NStream_ {
	NObject header;
	NStreamReadProc read;
	NStreamWriteProc write;
} NStream;

/* Reads a stream to its end into memory that the caller frees with NFree. */
NResult NStreamReadAll(HNObject hStream, uint8_t **pData, size_t *pSize);
NResult NStreamWriteAll(HNObject hStream, const void *data, size_t size);
/* Reads a whole file into memory that the caller frees with NFree; writes a whole file. */
NResult NFileReadAll(HNString hFileName, uint8_t **pData, size_t *pSize);
NResult NFileWriteAll(HNString hFileName, const void *data, size_t size);

/* Parses consecutive objects until the bytes end, into an array of handles freed with NFree. */
typedef NResult (*NParseProc)(const uint8_t *data, size_t size, int flags, size_t *pSize, HNObject *phValue);
NResult NParseMany(NParseProc parse, const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject **rarhValues, int *rCount);

#endif
