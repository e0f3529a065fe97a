package com.torrelia.auth

import com.ct.nhld.SDKConfig

/**
 * The SDKConfig that QuickGameManager.setSdkConfig sets.
 */
object GlobalConfigHolder {
    var config: SDKConfig = SDKConfig()
}
