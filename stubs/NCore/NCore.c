/*
 * Stand-in for the maker's native NCore runtime: the object model (reference-counted objects with
 * a type and an owner, type objects), strings, the runtime's free, buffers and arrays.
 */
#include "NCore.h"

#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void NBufferDispose(HNObject hObject);
static void NArrayDispose(HNObject hObject);

NType NTypeNType = { { -1, &NTypeNType, NULL }, "NType", &NObjectNType, NULL };
NType NObjectNType = { { -1, &NTypeNType, NULL }, "NObject", NULL, NULL };

NResult NTypeTypeOf(HNObject *rhValue) { return NTypeGet(&NTypeNType, rhValue); }
NResult NObjectTypeOf(HNObject *rhValue) { return NTypeGet(&NObjectNType, rhValue); }
N_DEFINE_TYPE(NModuleNType, NModuleTypeOf, "NModule", &NObjectNType, NULL)
N_DEFINE_TYPE(NBufferNType, NBufferTypeOf, "NBuffer", &NObjectNType, NBufferDispose)
N_DEFINE_TYPE(NArrayNType, NArrayTypeOf, "NArray", &NObjectNType, NArrayDispose)

NResult NTypeGet(NType *type, HNObject *rhValue)
{
	if (!rhValue) return N_E_ARGUMENT_NULL;
	*rhValue = &type->header;
	return N_OK;
}

NBool NTypeIsA(const NType *type, const NType *baseType)
{
	for (; type; type = type->baseType)
		if (type == baseType) return 1;
	return 0;
}

void *NObjectCreate(const NType *type, size_t size)
{
	HNObject hObject = calloc(1, size);
	if (!hObject) return NULL;
	hObject->refCount = 1;
	hObject->type = type;
	return hObject;
}

HNObject NObjectRef(HNObject hObject)
{
	if (hObject && hObject->refCount > 0) hObject->refCount++;
	return hObject;
}

void NObjectUnref(HNObject hObject)
{
	const NType *type;
	if (!hObject || hObject->refCount < 0 || --hObject->refCount > 0) return;
	for (type = hObject->type; type; type = type->baseType)
		if (type->dispose) type->dispose(hObject);
	free(hObject);
}

NBool NObjectIsA(HNObject hObject, const NType *type)
{
	return hObject && NTypeIsA(hObject->type, type);
}

NResult NObjectGetType(HNObject hObject, HNObject *rhValue)
{
	if (!hObject || !rhValue) return N_E_ARGUMENT_NULL;
	*rhValue = (HNObject)&hObject->type->header;
	return N_OK;
}

NResult NObjectGetOwner(HNObject hObject, HNObject *rhValue)
{
	if (!hObject || !rhValue) return N_E_ARGUMENT_NULL;
	*rhValue = NObjectRef(hObject->owner);
	return N_OK;
}

NResult NTypeGetBaseType(HNObject hType, HNObject *rhValue)
{
	if (!hType || !rhValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hType, &NTypeNType)) return N_E_ARGUMENT;
	*rhValue = (HNObject)((NType *)hType)->baseType;
	return N_OK;
}

NResult NTypeGetNameN(HNObject hType, HNString *rhValue)
{
	if (!hType || !rhValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hType, &NTypeNType)) return N_E_ARGUMENT;
	return NStringCreate(((NType *)hType)->name, rhValue);
}

void NFree(void *ptr)
{
	free(ptr);
}

NResult NStringCreate(const char *value, HNString *rhValue)
{
	if (!rhValue) return N_E_ARGUMENT_NULL;
	*rhValue = NULL;
	if (!value) return N_OK;
	*rhValue = strdup(value);
	return *rhValue ? N_OK : N_E_OUT_OF_MEMORY;
}

NResult NStringFormat(HNString *rhValue, const char *format, ...)
{
	va_list args;
	int length;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	va_start(args, format);
	length = vsnprintf(NULL, 0, format, args);
	va_end(args);
	if (length < 0) return N_E_FAILED;
	*rhValue = malloc((size_t)length + 1);
	if (!*rhValue) return N_E_OUT_OF_MEMORY;
	va_start(args, format);
	vsnprintf(*rhValue, (size_t)length + 1, format, args);
	va_end(args);
	return N_OK;
}

NResult NFormatCheck(HNString hFormat, NBool *pHex, NBool *pLower)
{
	*pHex = hFormat && hFormat[0];
	*pLower = hFormat && !strcmp(hFormat, "x");
	if (*pHex && strcmp(hFormat, "X") && !*pLower) return N_E_ARGUMENT;
	return N_OK;
}

static void NBufferDispose(HNObject hObject)
{
	NBuffer *buffer = (NBuffer *)hObject;
	if (buffer->holder) NObjectUnref(buffer->holder);
	else free(buffer->data);
}

NResult NBufferCreateWrapper(void *data, size_t size, HNObject holder, HNObject *rhValue)
{
	NBuffer *buffer;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	buffer = NObjectCreate(&NBufferNType, sizeof(NBuffer));
	if (!buffer) return N_E_OUT_OF_MEMORY;
	buffer->data = data;
	buffer->size = size;
	buffer->holder = NObjectRef(holder);
	*rhValue = &buffer->header;
	return N_OK;
}

NResult NBufferCreate(size_t size, HNObject *rhValue)
{
	uint8_t *data = calloc(1, size ? size : 1);
	NResult result;
	if (!data) return N_E_OUT_OF_MEMORY;
	result = NBufferCreateWrapper(data, size, NULL, rhValue);
	if (result < 0) free(data);
	return result;
}

NResult NBufferCreateCopy(const void *data, size_t size, HNObject *rhValue)
{
	NResult result;
	if (!data && size) return N_E_ARGUMENT_NULL;
	result = NBufferCreate(size, rhValue);
	if (result >= 0 && size) memcpy(((NBuffer *)*rhValue)->data, data, size);
	return result;
}

NResult NBufferGet(HNObject hBuffer, uint8_t **pData, size_t *pSize)
{
	if (!hBuffer) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hBuffer, &NBufferNType)) return N_E_ARGUMENT;
	*pData = ((NBuffer *)hBuffer)->data;
	*pSize = ((NBuffer *)hBuffer)->size;
	return N_OK;
}

NResult NBufferGetSize(HNObject hBuffer, size_t *pValue)
{
	uint8_t *data;
	if (!pValue) return N_E_ARGUMENT_NULL;
	return NBufferGet(hBuffer, &data, pValue);
}

NResult NBufferCopyTo(HNObject hBuffer, void *dst, size_t dstSize)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	if (result < 0) return result;
	if (!dst && size) return N_E_ARGUMENT_NULL;
	if (dstSize < size) return N_E_ARGUMENT;
	if (size) memcpy(dst, data, size);
	return (int)size;
}

size_t NArrayElementSize(int elementType)
{
	static const size_t sizes[] = { 0, 1, 2, 4, 8, 4, 8 };
	return elementType >= N_AET_BYTE && elementType <= N_AET_DOUBLE ? sizes[elementType] : 0;
}

static void NArrayDispose(HNObject hObject)
{
	free(((NArray *)hObject)->data);
}

NResult NArrayCreate(int elementType, const void *data, int count, HNObject *rhValue)
{
	size_t elementSize = NArrayElementSize(elementType);
	NArray *array;
	if (!rhValue || (!data && count > 0)) return N_E_ARGUMENT_NULL;
	if (!elementSize || count < 0) return N_E_ARGUMENT;
	array = NObjectCreate(&NArrayNType, sizeof(NArray));
	if (!array) return N_E_OUT_OF_MEMORY;
	array->data = malloc(elementSize * (size_t)count + 1);
	if (!array->data) {
		free(array);
		return N_E_OUT_OF_MEMORY;
	}
	if (count) memcpy(array->data, data, elementSize * (size_t)count);
	array->elementType = elementType;
	array->count = count;
	*rhValue = &array->header;
	return N_OK;
}

NResult NArrayGetInfo(HNObject hArray, int *pElementType, int *pCount)
{
	if (!hArray || !pElementType || !pCount) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hArray, &NArrayNType)) return N_E_ARGUMENT;
	*pElementType = ((NArray *)hArray)->elementType;
	*pCount = ((NArray *)hArray)->count;
	return N_OK;
}

NResult NArrayCopyTo(HNObject hArray, void *dst)
{
	NArray *array = (NArray *)hArray;
	if (!hArray || !dst) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hArray, &NArrayNType)) return N_E_ARGUMENT;
	memcpy(dst, array->data, NArrayElementSize(array->elementType) * (size_t)array->count);
	return N_OK;
}

NResult NParseMany(NParseProc parse, const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject **rarhValues, int *rCount)
{
	HNObject *items = NULL, *grown;
	size_t offset = 0, itemSize;
	int count = 0, i;
	NResult result = N_OK;
	if (!rSize || !rarhValues || !rCount || (!buffer && size)) return N_E_ARGUMENT_NULL;
	while (offset < size && result >= 0) {
		grown = realloc(items, sizeof(HNObject) * (size_t)(count + 1));
		if (!grown) {
			result = N_E_OUT_OF_MEMORY;
			break;
		}
		items = grown;
		result = parse(buffer + offset, size - offset, flags, &itemSize, &items[count]);
		if (result >= 0) {
			count++;
			offset += itemSize;
		}
	}
	if (result < 0) {
		for (i = 0; i < count; i++) NObjectUnref(items[i]);
		free(items);
		return result;
	}
	*rSize = offset;
	*rarhValues = items;
	*rCount = count;
	return N_OK;
}

N_DEFINE_TYPE(NStreamNType, NStreamTypeOf, "NStream", &NObjectNType, NULL)

NResult NStreamCreate(NStreamReadProc read, NStreamWriteProc write, HNObject *rhValue)
{
	NStream *stream;
	if (!rhValue || (!read && !write)) return N_E_ARGUMENT_NULL;
	stream = NObjectCreate(&NStreamNType, sizeof(NStream));
	if (!stream) return N_E_OUT_OF_MEMORY;
	stream->read = read;
	stream->write = write;
	*rhValue = &stream->header;
	return N_OK;
}

NResult NStreamReadAll(HNObject hStream, uint8_t **pData, size_t *pSize)
{
	NStream *stream = (NStream *)hStream;
	size_t size = 0, capacity = 4096, read;
	uint8_t *data = NULL, *grown;
	NResult result = N_OK;
	if (!hStream) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hStream, &NStreamNType)) return N_E_ARGUMENT;
	if (!stream->read) return N_E_NOT_SUPPORTED;
	do {
		if (!data || size == capacity) {
			grown = realloc(data, capacity *= 2);
			if (!grown) {
				result = N_E_OUT_OF_MEMORY;
				break;
			}
			data = grown;
		}
		read = 0;
		result = stream->read(data + size, capacity - size, &read);
		if (read > capacity - size) result = N_E_IO;
		size += read;
	} while (result >= 0 && read);
	if (result < 0) {
		free(data);
		return result;
	}
	*pData = data;
	*pSize = size;
	return N_OK;
}

NResult NStreamWriteAll(HNObject hStream, const void *data, size_t size)
{
	NStream *stream = (NStream *)hStream;
	if (!hStream) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hStream, &NStreamNType)) return N_E_ARGUMENT;
	if (!stream->write) return N_E_NOT_SUPPORTED;
	return stream->write(data, size);
}

static NResult FileError(void)
{
	return errno == ENOENT || errno == ENOTDIR ? N_E_FILE_NOT_FOUND : N_E_IO;
}

NResult NFileReadAll(HNString hFileName, uint8_t **pData, size_t *pSize)
{
	FILE *file;
	uint8_t *data = NULL, *grown;
	size_t size = 0, capacity = 0, read;
	if (!hFileName || !pData || !pSize) return N_E_ARGUMENT_NULL;
	file = fopen(hFileName, "rb");
	if (!file) return FileError();
	do {
		if (size == capacity) {
			grown = realloc(data, capacity = capacity ? capacity * 2 : 65536);
			if (!grown) {
				free(data);
				fclose(file);
				return N_E_OUT_OF_MEMORY;
			}
			data = grown;
		}
		size += read = fread(data + size, 1, capacity - size, file);
	} while (read);
	if (ferror(file)) {
		free(data);
		fclose(file);
		return N_E_IO;
	}
	fclose(file);
	*pData = data;
	*pSize = size;
	return N_OK;
}

NResult NFileWriteAll(HNString hFileName, const void *data, size_t size)
{
	FILE *file;
	NResult result = N_OK;
	if (!hFileName) return N_E_ARGUMENT_NULL;
	file = fopen(hFileName, "wb");
	if (!file) return FileError();
	if (fwrite(data, 1, size, file) != size) result = N_E_IO;
	if (fclose(file)) result = N_E_IO;
	return result;
}
