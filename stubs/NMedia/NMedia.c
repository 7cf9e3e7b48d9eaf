/*
 * Stand-in for the maker's native NMedia runtime: the media module and the image type.
 */
#include "NCore.h"

static NObject mediaModule = { -1, &NModuleNType, NULL };

NResult NMediaModuleOf(HNObject *rhValue)
{
	if (!rhValue) return N_E_ARGUMENT_NULL;
	*rhValue = &mediaModule;
	return N_OK;
}

N_DEFINE_TYPE(NImageNType, NImageTypeOf, "NImage", &NObjectNType, NULL)
