package at.ixdavan.ist.ase.hiconfit.fm.parser;

/**
 * A feature model file that cannot be parsed.
 */
public class FeatureModelParserException extends Exception {
    /**
     * The cause may be null, as for an unsupported file name.
     */
    public FeatureModelParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
