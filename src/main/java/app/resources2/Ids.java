package app.resources2;

/**
 * Only fugu_retry is a compile-time constant; the others cannot be switch case labels.
 */
public final class Ids {
    public static final int fugu_chat_menu;
    public static final int fugu_empty_menu;
    public static final int fugu_retry = 2131623942;
    public static final int hippo_done;
    public static final int hippo_home;

    // Assigned here rather than inline so callers read them at runtime instead of inlining them.
    static {
        fugu_chat_menu = 2131623940;
        fugu_empty_menu = 2131623941;
        hippo_done = 2131623943;
        hippo_home = 2131623944;
    }
}
