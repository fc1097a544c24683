/*
 * Declares the one extra call an international channel exposes: setting the SDK's display language
 * from DDSdk.Languages.
 */
package com.wellaza.sdk.core;

import com.wellaza.sdk.core.openApi.DDSdk;

/**
 * What an international channel offers beyond the common API. Channels without it return null
 * from DDSdk.ddOpenInternationalApi().
 */
public interface InternationlApi {
    void setSDKLanguage(DDSdk.Languages language);
}
