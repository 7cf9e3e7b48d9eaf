/*
 * Stand-in for the maker's native NMedia runtime: NIST comments, the NIST_COM block of the
 * ANSI/NIST and WSQ standards. Its text is a first line "NIST_COM <n>", n counting every line of
 * the block with this one, then a "NAME VALUE" line for each item. Names are unique, non-empty and
 * hold no white space; values hold no line breaks.
 */
#include "NCore.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *name;
	char *value;
} NameValue;

typedef struct {
	NObject header;
	NameValue *items;
	int count;
} NistCom;

static void NistComDispose(HNObject hObject)
{
	NistCom *com = (NistCom *)hObject;
	int i;
	for (i = 0; i < com->count; i++) {
		free(com->items[i].name);
		free(com->items[i].value);
	}
	free(com->items);
}

N_DEFINE_TYPE(NistComNType, NistComTypeOf, "NISTCom", &NObjectNType, NistComDispose)

#define HEADER "NIST_COM"

static NResult Get(HNObject handle, NistCom **pCom)
{
	if (!handle) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(handle, &NistComNType)) return N_E_ARGUMENT;
	*pCom = (NistCom *)handle;
	return N_OK;
}

static int IndexOf(NistCom *com, const char *name, int except)
{
	int i;
	for (i = 0; i < com->count; i++)
		if (i != except && !strcmp(com->items[i].name, name)) return i;
	return -1;
}

/* Checks a pair for the item at index (-1 for a new one). */
static NResult CheckPair(NistCom *com, const char *name, const char *value, int index)
{
	if (!name || !value) return N_E_ARGUMENT_NULL;
	if (!*name || name[strcspn(name, " \t\r\n")] || value[strcspn(value, "\r\n")] || !strcmp(name, HEADER)) return N_E_ARGUMENT;
	return IndexOf(com, name, index) == -1 ? N_OK : N_E_INVALID_OPERATION;
}

/* Inserts a copy of the pair at index, after checking it. */
static NResult Insert(NistCom *com, int index, const char *name, const char *value)
{
	NameValue *items, pair;
	NResult result = CheckPair(com, name, value, -1);
	if (result < 0) return result;
	if (index < 0 || index > com->count) return N_E_INDEX_OUT_OF_RANGE;
	items = realloc(com->items, sizeof(NameValue) * (size_t)(com->count + 1));
	if (!items) return N_E_OUT_OF_MEMORY;
	com->items = items;
	pair.name = strdup(name);
	pair.value = strdup(value);
	if (!pair.name || !pair.value) {
		free(pair.name);
		free(pair.value);
		return N_E_OUT_OF_MEMORY;
	}
	memmove(items + index + 1, items + index, sizeof(NameValue) * (size_t)(com->count - index));
	items[index] = pair;
	com->count++;
	return N_OK;
}

NResult NistComCreate(int flags, HNObject *rhValue)
{
	NistCom *com;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	com = NObjectCreate(&NistComNType, sizeof(NistCom));
	if (!com) return N_E_OUT_OF_MEMORY;
	*rhValue = &com->header;
	return N_OK;
}

/* The length of the line at p (to its line break or to end), and where the next one starts. */
static size_t Line(const char *p, const char *end, const char **pNext)
{
	const char *nl = memchr(p, '\n', (size_t)(end - p));
	size_t length = (size_t)((nl ? nl : end) - p);
	*pNext = nl ? nl + 1 : end;
	return length && p[length - 1] == '\r' ? length - 1 : length;
}

NResult NistComCreateFromMemory(const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject *rhValue)
{
	const char *p = (const char *)buffer, *end = p + size, *next;
	char *line, *space;
	int lines = 0, i;
	size_t length;
	NistCom *com;
	NResult result = N_OK;
	if (!rSize || !rhValue || (!buffer && size)) return N_E_ARGUMENT_NULL;
	length = Line(p, end, &next);
	if (!(line = strndup(p, length))) return N_E_OUT_OF_MEMORY;
	if (strncmp(line, HEADER " ", 9) || sscanf(line + 9, "%d", &lines) != 1 || lines < 1) result = N_E_BAD_FORMAT;
	free(line);
	if (result >= 0) result = NistComCreate(flags, rhValue);
	if (result < 0) return result;
	com = (NistCom *)*rhValue;
	for (i = 1; i < lines && result >= 0; i++) {
		p = next;
		length = Line(p, end, &next);
		if (p == end) result = N_E_BAD_FORMAT;
		else if (!(line = strndup(p, length))) result = N_E_OUT_OF_MEMORY;
		else {
			space = strchr(line, ' ');
			if (space) *space = 0;
			result = Insert(com, com->count, line, space ? space + 1 : "");
			free(line);
			if (result == N_E_ARGUMENT || result == N_E_INVALID_OPERATION) result = N_E_BAD_FORMAT;
		}
	}
	if (result < 0) {
		NObjectUnref(*rhValue);
		return result;
	}
	*rSize = (size_t)(next - (const char *)buffer);
	return N_OK;
}

NResult NistComCreateFromMemoryN(HNObject hBuffer, int flags, size_t *rSize, HNObject *rhValue)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : NistComCreateFromMemory(data, size, flags, rSize, rhValue);
}

/* Parses bytes read whole from a file or a stream. */
static NResult CreateFromRead(NResult result, uint8_t *data, size_t size, int flags, HNObject *rhValue)
{
	size_t used;
	if (result < 0) return result;
	result = NistComCreateFromMemory(data, size, flags, &used, rhValue);
	free(data);
	return result;
}

NResult NistComCreateFromFileN(HNString hFileName, int flags, HNObject *rhValue)
{
	uint8_t *data = NULL;
	size_t size = 0;
	return CreateFromRead(NFileReadAll(hFileName, &data, &size), data, size, flags, rhValue);
}

NResult NistComCreateFromStream(HNObject hStream, int flags, HNObject *rhValue)
{
	uint8_t *data = NULL;
	size_t size = 0;
	return CreateFromRead(NStreamReadAll(hStream, &data, &size), data, size, flags, rhValue);
}

NResult NistComSaveToFileN(HNObject handle, HNString hFileName, int flags)
{
	NistCom *com;
	char *text = NULL, *grown;
	size_t size;
	int i;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (!hFileName) return N_E_ARGUMENT_NULL;
	result = NStringFormat(&text, HEADER " %d\n", com->count + 1);
	for (i = 0; i < com->count && result >= 0; i++) {
		size = strlen(text);
		grown = realloc(text, size + strlen(com->items[i].name) + strlen(com->items[i].value) + 3);
		if (!grown) result = N_E_OUT_OF_MEMORY;
		else {
			text = grown;
			sprintf(text + size, "%s %s\n", com->items[i].name, com->items[i].value);
		}
	}
	if (result >= 0) result = NFileWriteAll(hFileName, text, strlen(text));
	free(text);
	return result;
}

/* ===== Items: a pair is two string pointers (NNameStringPairData) ===== */

NResult NistComGetItemCount(HNObject handle, int *rValue)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	if (result >= 0 && !rValue) result = N_E_ARGUMENT_NULL;
	if (result >= 0) *rValue = com->count;
	return result;
}

NResult NistComGetItem(HNObject handle, int index, char **value)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (!value) return N_E_ARGUMENT_NULL;
	if (index < 0 || index >= com->count) return N_E_INDEX_OUT_OF_RANGE;
	result = NStringCreate(com->items[index].name, &value[0]);
	if (result >= 0) result = NStringCreate(com->items[index].value, &value[1]);
	return result;
}

NResult NistComSetItem(HNObject handle, int index, char **value)
{
	NistCom *com;
	char *name, *text;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (!value) return N_E_ARGUMENT_NULL;
	if (index < 0 || index >= com->count) return N_E_INDEX_OUT_OF_RANGE;
	result = CheckPair(com, value[0], value[1], index);
	if (result < 0) return result;
	name = strdup(value[0]);
	text = strdup(value[1]);
	if (!name || !text) {
		free(name);
		free(text);
		return N_E_OUT_OF_MEMORY;
	}
	free(com->items[index].name);
	free(com->items[index].value);
	com->items[index].name = name;
	com->items[index].value = text;
	return N_OK;
}

NResult NistComInsertItem(HNObject handle, int index, char **value)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (!value) return N_E_ARGUMENT_NULL;
	return Insert(com, index, value[0], value[1]);
}

NResult NistComAddItem(HNObject handle, char **value)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	return result < 0 ? result : NistComInsertItem(handle, com->count, value);
}

NResult NistComRemoveItemAt(HNObject handle, int index)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (index < 0 || index >= com->count) return N_E_INDEX_OUT_OF_RANGE;
	free(com->items[index].name);
	free(com->items[index].value);
	com->count--;
	memmove(com->items + index, com->items + index + 1, sizeof(NameValue) * (size_t)(com->count - index));
	return N_OK;
}

NResult NistComClearItems(HNObject handle)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	while (result >= 0 && com->count) result = NistComRemoveItemAt(handle, com->count - 1);
	return result;
}

/* The value of the item with the name, or NULL. */
NResult NistComGetValueN(HNObject handle, HNString key, HNString *rhValue)
{
	NistCom *com;
	int index;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (!key || !rhValue) return N_E_ARGUMENT_NULL;
	index = IndexOf(com, key, -1);
	return NStringCreate(index == -1 ? NULL : com->items[index].value, rhValue);
}

/* Replaces the value of the item with the name, or adds the item. */
NResult NistComSetValueN(HNObject handle, HNString key, HNString value)
{
	NistCom *com;
	char *pair[2];
	int index;
	NResult result = Get(handle, &com);
	if (result < 0) return result;
	if (!key) return N_E_ARGUMENT_NULL;
	index = IndexOf(com, key, -1);
	pair[0] = key;
	pair[1] = value;
	return index == -1 ? Insert(com, com->count, key, value) : NistComSetItem(handle, index, pair);
}

/* Adds an item; a name that is there already is refused. */
NResult NistComAddValueN(HNObject handle, HNString key, HNString value)
{
	NistCom *com;
	NResult result = Get(handle, &com);
	return result < 0 ? result : Insert(com, com->count, key, value);
}
