package unnamed;

/**
 * The plugins of the camera screen: the chat overlay (the live chat drawn on the program) and the
 * subtitle. A plugin is added from the plugin panel, which puts its item in the right drawer, and
 * its item's switch enables it.
 */
public class PluginRegistry {

    public static class Plugin {
        private boolean added;
        private boolean enabled;

        public boolean isAdded() {
            return added;
        }

        public void setAdded(boolean added) {
            this.added = added;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private final Plugin chatOverlayPlugin = new Plugin();
    private final Plugin subtitlePlugin = new Plugin();

    public Plugin getChatOverlayPlugin() {
        return chatOverlayPlugin;
    }

    public Plugin getSubtitlePlugin() {
        return subtitlePlugin;
    }
}
