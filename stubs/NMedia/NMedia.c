/*
 * Stand-in for the maker's native NMedia runtime: the media module.
 */
#include "NCore.h"

static NObject mediaModule = { -1, &NModuleNType, NULL };

NResult NMediaModuleOf(HNObject *rhValue)
{
	if (!rhValue) return N_E_ARGUMENT_NULL;
	*rhValue = &mediaModule;
	return N_OK;
}
