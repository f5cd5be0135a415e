/*
 * Marks whether a domain's values are categories or not.
 */
package at.ixdavan.ist.ase.siemens.core;

public enum SiemensDomainType {
    CATEGORY,
    NON_CATEGORY
}
