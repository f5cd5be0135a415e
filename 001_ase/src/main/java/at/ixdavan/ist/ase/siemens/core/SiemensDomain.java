/*
 * An integer domain that also records whether its values are categories, defaulting to CATEGORY
 * when no type is given. Its builder always hands DomainType.INT to the base Domain.
 */
package at.ixdavan.ist.ase.siemens.core;

import at.ixdavan.ist.ase.hiconfit.kb.core.Domain;
import at.ixdavan.ist.ase.hiconfit.kb.core.DomainType;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import static at.ixdavan.ist.ase.siemens.core.SiemensDomainType.CATEGORY;

/**
 * This class represents an integer domain in Siemens project
 */
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class SiemensDomain extends Domain {
    /**
     * Default used when the constructor receives a null type.
     */
    private SiemensDomainType siemensDomainType = CATEGORY;

    @Builder(builderMethodName = "siemensDomainBuilder")
    public SiemensDomain(@NonNull String name, SiemensDomainType type, List<String> values, List<Integer> chocoValues) {
        super(name, DomainType.INT, values, chocoValues);

        if (type != null) siemensDomainType = type;
    }

    public boolean isCategoryType() {
        return siemensDomainType == CATEGORY;
    }

    @Override
    public SiemensDomain clone() {
        try {
            SiemensDomain clone = (SiemensDomain) super.clone();
            // Sets the type on the copy explicitly, so the clone keeps the same category kind as
            // this domain.
            clone.siemensDomainType = siemensDomainType;
            return clone;
        } catch (Exception e) {
            // Any failure of the base clone is turned into an AssertionError.
            throw new AssertionError();
        }
    }
}
