package at.ixdavan.ist.ase.hiconfit.kb.core;

/**
 * The kind of choco variable a domain is expressed with.
 */
public enum DomainType {
    /**
     * An int variable over the domain's choco values.
     */
    INT,
    /**
     * A choco boolean variable, 0 or 1, whatever choco values the domain lists.
     */
    BOOL
}
