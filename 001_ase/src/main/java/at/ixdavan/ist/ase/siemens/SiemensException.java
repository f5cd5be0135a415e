package at.ixdavan.ist.ase.siemens;

/**
 * A Siemens knowledge base or configuration file that cannot be read.
 */
public class SiemensException extends Exception {
    /**
     * Message only; causes are folded into the text.
     */
    public SiemensException(String message) {
        super(message);
    }
}
