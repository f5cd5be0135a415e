/*
 * Builds a SiemensDomain from one CSV record laid out as a type marker, the domain name, then the
 * domain values.
 */
package at.ixdavan.ist.ase.siemens.core;

import java.util.Arrays;
import java.util.stream.Collectors;

import static at.ixdavan.ist.ase.siemens.core.SiemensDomainType.NON_CATEGORY;

public class SiemensDomainBuilder {
    public static SiemensDomain fromCSV(String[] items) {
        SiemensDomain newDomain;
        // Only the literal "CATEGORY" gives a category domain, which gets no choco values. Any
        // other marker gives NON_CATEGORY, and every value must parse as an integer or parseInt
        // throws. For example, ["X", "temp", "20", "40"] gives the values "20", "40" and the choco
        // values 20, 40.
        if (items[0].equals("CATEGORY")) {
            newDomain = SiemensDomain.siemensDomainBuilder()
                    .name(items[1])
                    .values(Arrays.asList(items).subList(2, items.length))
                    .build();
        } else {
            newDomain = SiemensDomain.siemensDomainBuilder()
                    .name(items[1])
                    .type(NON_CATEGORY)
                    .values(Arrays.asList(items).subList(2, items.length))
                    .chocoValues(Arrays.asList(items).subList(2, items.length)
                            .stream().map(Integer::parseInt).collect(Collectors.toList()))
                    .build();
        }
        return newDomain;
    }
}
