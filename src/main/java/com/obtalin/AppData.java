/*
 * Holds one shared AppData with client data, version, token and user config objects. The fields
 * are final, so callers change their contents, as initApp does with versionInfo and logoutUser
 * does with tokenInfo.
 */
package com.obtalin;

import com.obtalin.model.ClientDataInfo;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserConfig;
import com.obtalin.model.VersionInfo;

public class AppData {
    public static final AppData instance = new AppData();

    public final ClientDataInfo clientData = new ClientDataInfo();
    public final VersionInfo versionInfo = new VersionInfo();
    public final TokenInfo tokenInfo = new TokenInfo();
    public final UserConfig userConfig = new UserConfig();

    public static AppData getInstance() {
        return instance;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }
}
