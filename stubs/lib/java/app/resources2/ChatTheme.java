// Stand-in for the chat SDK's colour theme, which no registry here serves; see ChatSdk.
package app.resources2;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Colours by name, as "#rrggbb". The plain chat screen uses the background and text colours.
 */
public class ChatTheme {
    private final HashMap<String, String> colors;

    private ChatTheme(HashMap<String, String> colors) {
        this.colors = colors;
    }

    int color(String name, int fallback) {
        String value = colors.get(name);
        return value != null ? Color.parseColor(value) : fallback;
    }

    public static class Builder {
        private final HashMap<String, String> colors = new HashMap<>();

        private Builder set(String name, String color) {
            colors.put(name, color);
            return this;
        }

        public Builder setBackgroundColor(String color) { return set("background", color); }
        public Builder setTextColor(String color) { return set("text", color); }
        public Builder setHeaderColor(String color) { return set("header", color); }
        public Builder setDividerColor(String color) { return set("divider", color); }
        public Builder setTitleColor(String color) { return set("title", color); }
        public Builder setAccentColor(String color) { return set("accent", color); }
        public Builder setAccentTextColor(String color) { return set("accentText", color); }
        public Builder setHintColor(String color) { return set("hint", color); }
        public Builder setSubHintColor(String color) { return set("subHint", color); }
        public Builder setIconTintColor(String color) { return set("iconTint", color); }
        public Builder setBorderColor(String color) { return set("border", color); }
        public Builder setSurfaceColor(String color) { return set("surface", color); }
        public Builder setStrokeColor(String color) { return set("stroke", color); }
        public Builder setSecondaryTextColor(String color) { return set("secondaryText", color); }
        public Builder setLinkColor(String color) { return set("link", color); }
        public Builder setLinkPressedColor(String color) { return set("linkPressed", color); }
        public Builder setBubbleTextColor(String color) { return set("bubbleText", color); }
        public Builder setBubbleStrokeColor(String color) { return set("bubbleStroke", color); }
        public Builder setBubbleBackgroundColor(String color) { return set("bubbleBackground", color); }
        public Builder setCardColor(String color) { return set("card", color); }
        public Builder setButtonColor(String color) { return set("button", color); }
        public Builder setButtonTextColor(String color) { return set("buttonText", color); }
        public Builder setButtonPressedColor(String color) { return set("buttonPressed", color); }

        public ChatTheme build() {
            return new ChatTheme(new HashMap<>(colors));
        }
    }
}
