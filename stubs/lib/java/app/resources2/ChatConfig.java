// Stand-in for the chat SDK's configuration, which no registry here serves; see ChatSdk.
package app.resources2;

import java.util.HashMap;

/**
 * The set-up handed to ChatSdk.init. With no chat service to reach, only the theme is used.
 */
public class ChatConfig {
    private String accessToken;
    private boolean autoLogin;
    private String appId;
    private HashMap<String, Object> customParams;
    private String environment;
    private String providerAuthority;
    private String deviceToken;
    private ChatTheme theme;

    ChatTheme getTheme() {
        return theme;
    }

    public static class Builder {
        private final ChatConfig config = new ChatConfig();

        public Builder setAccessToken(String accessToken) { config.accessToken = accessToken; return this; }
        public Builder setAutoLogin(boolean autoLogin) { config.autoLogin = autoLogin; return this; }
        public Builder setAppId(String appId) { config.appId = appId; return this; }
        public Builder setCustomParams(HashMap<String, Object> customParams) { config.customParams = customParams; return this; }
        public Builder setEnvironment(String environment) { config.environment = environment; return this; }
        public Builder setProviderAuthority(String providerAuthority) { config.providerAuthority = providerAuthority; return this; }
        public Builder setDeviceToken(String deviceToken) { config.deviceToken = deviceToken; return this; }
        public Builder setTheme(ChatTheme theme) { config.theme = theme; return this; }

        public ChatConfig build() {
            return config;
        }
    }
}
