package com.zennolix.fingerprintpassword.fingerprintapplock.device.rom;

import com.zennolix.fingerprintpassword.fingerprintapplock.device.RecentsSupport;

/**
 * Huawei (EMUI): the app is locked by pulling its card down in Recents, which the guide screen
 * tells in its own words.
 */
public class HuaweiRecents extends RecentsSupport {
}
