package kr.neolab.sdk.metadata;

/**
 * Stands in for the NeoLab SDK's metadata controller: remembers the last applied page symbol.
 */
public class MetadataCtrl {
    private static MetadataCtrl instance;
    private String applied;

    public static synchronized MetadataCtrl getInstance() {
        if (instance == null) {
            instance = new MetadataCtrl();
        }
        return instance;
    }

    /** Applies the symbol with this id; returns the previously applied one. */
    public String findApplicableSymbol(String symbolId) {
        String last = applied;
        applied = symbolId;
        return last;
    }
}
